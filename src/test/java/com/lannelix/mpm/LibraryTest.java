/*
 * Robolectric tests that call the core library's views, utilities and REST helpers directly, each
 * once, the way a host app would. Most tests then read the server's request log through last() to
 * check the parameters that were sent. Tests use Apps.launch when the call under test registers
 * the device itself or needs an unregistered device, and Apps.register when the call needs an
 * account.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTTransaction;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMAgeGenderSurvey;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMEnterEmailView;
import com.garvatec.core.view.EMMobileInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The core's library calls, each run once as a host app would make it.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends AppWithServer {


    /**
     * Scans from the end, so the newest request with that method wins. When none exists it throws
     * an AssertionError that names the method, which fails the test. Only the first device on the
     * server is read.
     */
    private Map<String, String> last(String method) {
        List<Map<String, String>> log = server.devices().get(0).log;
        for (int i = log.size() - 1; i >= 0; i--) {
            if (method.equals(log.get(i).get("method"))) {
                return log.get(i);
            }
        }
        throw new AssertionError("no " + method);
    }

    @Test
    public void theMobileInfoViewRegistersWithTheChosenOperatorAndPhone() {
        // Uses launch rather than register, because finishing this view is what registers the
        // device.
        EMActivity activity = Apps.launch(device);
        new EMMobileInfoView(activity, activity, activity.getUserDevice().getCommonOperatorName(),
                activity.getUserDevice().getRegion(), null).show();
        // The calling code shown comes from the device's region.
        assertEquals("+1", ((android.widget.TextView) activity.findViewById(R.id.calling_code)).getText().toString());
        ((EditText) activity.findViewById(R.id.phone_number)).setText("5551234567");
        // Finish is refused until an operator is chosen. After choosing one, the register request
        // carries the typed number and the name of the chosen operator.
        activity.findViewById(R.id.button_finish).performClick();
        assertEquals(activity.getString(R.string.please_choose_mobile_op), Apps.dialog());

        ((Spinner) activity.findViewById(R.id.operator_spinner)).setSelection(1);
        device.run();
        activity.findViewById(R.id.button_finish).performClick();
        device.run();
        Map<String, String> register = last("register");
        assertEquals("5551234567", register.get("phone_number"));
        assertEquals("Verizon Wireless", register.get("selected_operator_name"));
    }

    @Test
    public void theEnterEmailViewRedeemsTheRetailersFirstProduct() {
        EMActivity activity = Apps.register(device);
        // The email view redeems the first product of the current retailer, so a retailer must be
        // set before it is shown.
        activity.setCurrentRetailer(activity.getUserDevice().getCatalog().get(0));
        new EMEnterEmailView(activity, null, activity).show();
        ((EditText) activity.findViewById(R.id.email)).setText("ann@example.com");
        activity.findViewById(R.id.buttonNext).performClick();
        device.run();
        Map<String, String> redeem = last("redeem");
        assertEquals("AMZ-5", redeem.get("retailer_product_id"));
        assertEquals("ann@example.com", redeem.get("email"));
    }

    @Test
    public void theAgeGenderSurveyAsksThenSendsItsAnswersForOtherAppEligibility() {
        EMActivity activity = Apps.register(device);
        // Shows the message as a toast and then asks, in a dialog, whether to take the survey. The
        // positive button opens the survey.
        EMAgeGenderSurvey.showMessageThenSurvey(activity, "No offers for you yet");
        assertEquals("No offers for you yet", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.dont_qualify_take_survey_text), Apps.dialog());
        Apps.press(DialogInterface.BUTTON_POSITIVE);

        ((Spinner) activity.findViewById(R.id.form_spinner)).setSelection(1);
        device.run();
        Apps.click(activity, R.id.form_button);
        ((Spinner) activity.findViewById(R.id.form_spinner)).setSelection(3);
        device.run();
        Apps.click(activity, R.id.form_button);
        // The confirm step lists the answers chosen at spinner positions 1 and 3.
        List<String> confirm = Apps.texts(activity);
        assertTrue(confirm.contains("female"));
        assertTrue(confirm.contains("35 - 55"));

        // No other app takes these answers, and the user is told so.
        Apps.click(activity, R.id.form_button);
        device.run();
        // The answers go out as JSON in form_json, and the empty result produces the no-apps
        // dialog.
        assertTrue(last("other_app_eligibility").get("form_json").contains("\"value\":\"35 - 55\""));
        assertEquals(activity.getString(R.string.no_apps_for_u), Apps.dialog());
    }

    @Test
    public void theOtherAppsDialogOffersTheAppsInThePlayStore() {
        EMActivity activity = Apps.launch(device);
        EMMasterUtil.testShowOtherAppsDialog(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists three apps, and tapping one opens its store page.
        assertEquals(3, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog.getListView()).performItemClick(1);
        assertEquals("market://details?id=com.lannelix.survey", shadowOf(activity).getNextStartedActivity().getDataString());

        // Without an app store the user is told so.
        shadowOf(activity.getApplication()).checkActivities(true);
        EMMasterUtil.testShowOtherAppsDialog(activity);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertEquals(activity.getString(R.string.no_app_store), Apps.dialog());
    }

    @Test
    public void anEmptyReplyAndAFormThatCannotShowLeaveTheUserAMessage() {
        EMActivity activity = Apps.launch(device);
        // A sync result whose RESULT is empty shows the generic error dialog.
        Bundle empty = new Bundle();
        empty.putString("METHOD", "sync");
        empty.putString("RESULT", "");
        activity.onReceiveResult(2, empty);
        assertEquals(activity.getString(R.string.we_have_encountered_an_error), Apps.dialog());

        // The stack is cleared first, so a form that cannot be shown falls back to the register
        // view, as the buttonRegister check shows.
        activity.getViewStack().clearStack();
        activity.showFormView(new EMTForm());
        assertEquals(activity.getString(R.string.unable_to_show_form), Apps.dialog());
        assertNotNull(activity.findViewById(R.id.buttonRegister));
    }

    @Test
    public void aDeviceBeforeItsFirstSyncOrOutsideTheRegionsAnswersWithoutData() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A SIM from an unsupported country on an unsynced device gives null operators and no
        // invite. Transaction type names still resolve without data.
        shadowOf(phone).setSimCountryIso("gb");
        EMCoreUserDevice userDevice = Apps.launch(device).getUserDevice();
        assertNull(userDevice.getOperators());
        assertFalse(userDevice.isInviteAvailable());
        EMTTransaction reload = new EMTTransaction();
        reload.transTypeName = "PRODUCT";
        assertEquals("Mobile Reload", userDevice.getTransTypeString(reload));
    }

    @Test
    public void theRestCallsSendDataMessagesAndFacebookDataButNoAdvertisingIdWithoutPlayServices() {
        EMActivity activity = Apps.register(device);
        // Records the request count first. setAdvertisingId must send nothing when Google Play
        // services are missing, so the count stays the same.
        int requests = server.requests;
        EMRestMethods.setAdvertisingId(activity.getUserDevice());
        device.run();
        assertEquals(requests, server.requests);

        // Allocates 9 bytes: 4 for the ASCII tag "TEST", 4 for the int 1 and 1 for the final byte.
        // The server counts one metric under that tag.
        ByteBuffer record = ByteBuffer.allocate(9);
        record.put("TEST".getBytes(StandardCharsets.US_ASCII)).putInt(1).put((byte) 7);
        EMRestMethods.uploadBinaryData(activity.getUserDevice(), record.array());
        // The non-ASCII text must arrive unchanged on the server.
        EMRestMethods.logClientMessage(activity.getUserDevice(), "Café Zoë says hello");
        EMRestMethods.saveFacebookData(activity.getUserDevice(), activity, "fb-42", "Ann", "Lee", "female",
                "ann@example.com", "01/02/1990", 1.5, 2.5, null, "Austin", "TX", "78701", "US", null);
        device.run();
        assertEquals(Integer.valueOf(1), server.devices().get(0).metricCounts.get("TEST"));
        assertEquals("Café Zoë says hello", last("log_client_message").get("message"));
        // The server receives the Facebook fields along with the device's token.
        Map<String, String> facebook = last("process_facebook_data");
        assertEquals("fb-42", facebook.get("facebook_user_id"));
        assertEquals("Austin", facebook.get("city"));
        assertNotNull(facebook.get("token"));
    }
}
