package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.garvatec.config.EMConfigConstants;
import com.garvatec.config.EMDebugConfigView;
import com.garvatec.core.util.EMMasterUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The debug screens, opened as the INTENT_DEBUG_CONFIG broadcast opens them in debug mode.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugTest extends AppWithServer {

    @Before
    public void setUp() {
        // Every test reads the views of this registered activity, which is the one debug mode is
        // set up on.
        activity = Apps.register(device);
        EMDebugConfigView.setupDebugMode(activity);
    }

    private String stored(String key) {
        return EMMasterUtil.getKeyValue(activity, key);
    }

    /** Picks an item of the list dialog showing last. */
    private void pick(String item) {
        // Looks for the text among the latest dialog's adapter items, clicks the match and runs
        // the device so its effects land. An item that is not offered fails the test instead of
        // being skipped.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (item.equals(dialog.getListView().getAdapter().getItem(i))) {
                shadowOf(dialog.getListView()).performItemClick(i);
                device.run();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    @Test
    public void theSettingsScreenShowsAndStoresTheBaseUrlAndUserName() {
        // The screen starts with the base URL that Apps.pointAt stored and the user name PanelMPM.
        assertEquals("Core Build (versionCode): 1", text(R.id.garvatecVersionNameTextView));
        assertEquals(baseUrl, text(R.id.baseUrlValue));
        assertEquals("PanelMPM", text(R.id.userNameValue));

        String other = baseUrl.replace("/mpm/", "/other/");
        ((EditText) activity.findViewById(R.id.baseUrlValue)).setText(other);
        // The add button stores the field's text as CONFIG_BASE_URL straight away.
        activity.findViewById(R.id.imageBaseUrlAddUrl).performClick();
        assertEquals(other, stored("CONFIG_BASE_URL"));
        activity.findViewById(R.id.imageBaseUrlList).performClick();
        // Picking the earlier URL from the list puts it back both in storage and in the field.
        pick(baseUrl);
        assertEquals(baseUrl, stored("CONFIG_BASE_URL"));
        assertEquals(baseUrl, text(R.id.baseUrlValue));

        ((EditText) activity.findViewById(R.id.userNameValue)).setText("Tester");
        activity.findViewById(R.id.imageUserNameAdd).performClick();
        assertEquals("Tester", stored("CONFIG_USERNAME"));
        activity.findViewById(R.id.imageUserNameList).performClick();
        // The user name list offers DemoMPM_QAT as a choice, and picking it updates the stored
        // value and the field.
        pick("DemoMPM_QAT");
        assertEquals("DemoMPM_QAT", stored("CONFIG_USERNAME"));
        assertEquals("DemoMPM_QAT", text(R.id.userNameValue));
    }

    @Test
    public void theProfileScreenSavesOverridesAndAPickedProfileOffersTheRestart() {
        activity.findViewById(R.id.debugProfileAdd).performClick();
        // Opening the profile screen shows the current country, US here.
        assertEquals("US", text(R.id.countryCodeValue));
        ((EditText) activity.findViewById(R.id.zipCodeValue)).setText("90210");
        activity.findViewById(R.id.zipCodeAdd).performClick();
        // Each add button stores its field under a debug key: the zip code as
        // KEY_CONFIG_ZIPCODE_DEBUG and the phone number as PHONE_NUMBER_DEBUG.
        assertEquals("90210", stored("KEY_CONFIG_ZIPCODE_DEBUG"));
        ((EditText) activity.findViewById(R.id.phoneNumberValue)).setText("5550001");
        activity.findViewById(R.id.phoneNumberAdd).performClick();
        assertEquals("5550001", stored("PHONE_NUMBER_DEBUG"));

        // A second click on the same button opens the list of profiles to pick from.
        activity.findViewById(R.id.debugProfileAdd).performClick();
        pick("PROFILE_IDN");
        assertEquals("ID", text(R.id.countryCodeValue));
        assertEquals("PROFILE_IDN", stored("KEY_CONFIG_CURRENT_PROFILE"));
        // Picking a profile changes the shown country and the stored profile at once, then opens a
        // dialog offering the restart.
        assertTrue(Apps.dialog().contains("Profile changed to PROFILE_IDN"));

        Apps.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals("ID", stored("COUNTRY_CODE_DEBUG"));
        assertEquals(baseUrl, stored("CONFIG_BASE_URL"));
        assertEquals(EMActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aProfileSetsItsCountryAndTheDemoServerDoesNotCarryIntoTheNext() {
        activity.findViewById(R.id.debugProfileAdd).performClick();
        activity.findViewById(R.id.debugProfileAdd).performClick();
        pick("PROFILE_PAK");
        assertEquals("PK", stored("COUNTRY_CODE_DEBUG"));

        activity.findViewById(R.id.debugProfileAdd).performClick();
        pick("PROFILE_MPM_DEMO");
        assertEquals(EMConfigConstants.BASEURL_MPM_DEMO, stored("CONFIG_BASE_URL"));
        activity.findViewById(R.id.debugProfileAdd).performClick();
        pick("PROFILE_DEFAULT");
        // The restart puts the app's own default base URL back.
        Robolectric.buildActivity(EMActivity.class).setup();
        assertEquals(EMConstantFlavor.BASE_URL, stored("CONFIG_BASE_URL"));
    }

    @Test
    public void deactivateSendsDebugAppAndTheAnswerOffersTheRestart() {
        activity.findViewById(R.id.button_deactivate).performClick();
        device.run();
        // The deactivate request reaches the server as activeStatus 0 before the restart dialog
        // shows.
        assertEquals("0", server.devices().get(0).activeStatus);
        assertTrue(Apps.dialog().startsWith("App will restart now!\n\n Deactivate "));
    }

    @Test
    public void theDebugNotificationCarriesTheBaseUrlsShortName() {
        EMDebugConfigView.setupNotification(activity);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        String text = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        assertTrue(text.contains("BaseUrl: (Custom -http:127.0.0.1:"));
        assertTrue(text.contains("User: PanelMPM"));
    }
}
