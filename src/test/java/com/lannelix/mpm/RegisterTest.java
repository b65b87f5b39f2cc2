/*
 * Robolectric tests of registration, starting from an unregistered launch. Each test ticks the
 * terms box, presses register, runs the device, and then checks either the main view with a
 * running meter or the refusal dialog. The server's device list shows whether an account was
 * created. The tests also cover refusal by country and by minimum version, validation in the
 * pre-register survey, and navigation through the terms and decline views.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatec.core.util.EMMasterUtil;
import com.lannelix.rewards.RewardsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppWithServer {


    /**
     * The terms box must be ticked before register is pressed. The run lets the register request
     * finish.
     */
    private EMActivity launchAndRegister() {
        EMActivity activity = Apps.launch(device);
        ((CheckBox) activity.findViewById(R.id.tos)).setChecked(true);
        activity.findViewById(R.id.buttonRegister).performClick();
        device.run();
        return activity;
    }

    @Test
    public void registerShowsTheMainViewAndStartsTheMeter() {
        // Of the providers' last fixes, the newest goes out with register.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS fix is an hour old (3600000 ms) and the network fix is current. The latitude
        // sent is 30.25, which proves the newest fix is used, not the GPS one.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(10.5, System.currentTimeMillis() - 3600000));
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(30.25, System.currentTimeMillis()));
        EMActivity activity = Apps.launch(device);
        ((CheckBox) activity.findViewById(R.id.tos)).setChecked(true);
        activity.findViewById(R.id.buttonRegister).performClick();
        // Before device.run the request is still pending, so the wait message is showing.
        assertEquals(activity.getString(R.string.checking_if_qualifies), ((TextView) activity.findViewById(R.id.please_wait_msg)).getText().toString());
        // The six seconds after the request finishes let the meter start before the checks run.
        device.run().advance(Duration.ofSeconds(6));

        assertEquals(1, server.devices().size());
        assertEquals(3, activity.getSupportActionBar().getTabCount());
        assertEquals("0", ((TextView) activity.findViewById(R.id.balance_in_currency)).getText().toString());
        assertEquals("RUNNING", ((TextView) activity.findViewById(R.id.active_status)).getText().toString());
        assertTrue(server.devices().get(0).meterRunning);
        // Log entry 0 is the register request.
        assertEquals("30.25", server.devices().get(0).log.get(0).get("latitude"));
    }

    /**
     * Builds a fix with a fixed longitude. Only the latitude and the time differ between
     * providers.
     */
    private static Location fix(double latitude, long time) {
        Location location = new Location("fix");
        location.setLatitude(latitude);
        location.setLongitude(-97.75);
        location.setTime(time);
        return location;
    }

    @Test
    public void anUnsupportedCountryIsRefused() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A device from an unsupported country stays on the register view, and no device is
        // created on the server.
        shadowOf(phone).setSimCountryIso("gb");
        EMActivity activity = launchAndRegister();

        assertEquals(activity.getString(R.string.not_eligible_text), Apps.dialog());
        assertNotNull(activity.findViewById(R.id.buttonRegister));
        assertEquals(0, server.devices().size());
    }

    @Test
    public void aVersionBelowTheServersMinimumIsRefused() throws Exception {
        // Stops the server, then starts a new one from a copy of the seed with minVersionCode
        // raised from 40 to 100. pointAt moves the app to the new server. The app registers under
        // 40 elsewhere and is refused under 100.
        server.stop();
        Path seed = Files.createTempFile("seed", ".json");
        Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/server/rewards-seed.json")), "UTF-8")
                .replace("\"minVersionCode\": 40", "\"minVersionCode\": 100").getBytes("UTF-8"));
        server = new RewardsServer(seed.toString());
        Apps.pointAt(server);
        EMActivity activity = launchAndRegister();

        assertEquals(activity.getString(R.string.upgrade_required), Apps.dialog());
        assertEquals(0, server.devices().size());
    }

    @Test
    public void thePreRegisterSurveySendsAgeGenderAndZipWithRegister() {
        // Setting this profile key makes the pre-register survey appear after register.
        EMMasterUtil.setKeyValue(RuntimeEnvironment.getApplication(), "KEY_CONFIG_CURRENT_PROFILE", "PROFILE_DEFAULT");
        EMActivity activity = launchAndRegister();
        Spinner age = (Spinner) activity.findViewById(R.id.spinner_age);
        Spinner gender = (Spinner) activity.findViewById(R.id.spinner_gender);
        EditText zip = (EditText) activity.findViewById(R.id.editText_zip);

        // With no gender chosen the answers are refused. Then a four-digit zip is refused. Neither
        // refusal creates a device.
        age.setSelection(20);
        zip.setText("12345");
        activity.findViewById(R.id.button_register).performClick();
        assertEquals(activity.getString(R.string.invalid_pre_reg_answers), Apps.dialog());

        gender.setSelection(1);
        zip.setText("1234");
        activity.findViewById(R.id.button_register).performClick();
        assertEquals(activity.getString(R.string.invalid_zip_code), Apps.dialog());
        assertEquals(0, server.devices().size());

        zip.setText("12345");
        // A five-digit zip is accepted. Age position 20 and gender position 1 are sent as the
        // values asserted below.
        activity.findViewById(R.id.button_register).performClick();
        device.run();
        Map<String, String> register = server.devices().get(0).log.get(0);
        assertEquals("32", register.get("age"));
        assertEquals("male", register.get("gender"));
        assertEquals("12345", register.get("home_zip_code"));
    }

    @Test
    public void declineOpensNoThanksWhoseExitEndsTheAppAndTermsOpenTheTerms() {
        EMActivity activity = Apps.launch(device);
        // The terms and decline views both return to register on back, and going back does not
        // finish the activity.
        activity.findViewById(R.id.buttonTos).performClick();
        assertTrue(Apps.texts(activity).contains(activity.getString(R.string.tos_text)));
        activity.onBackPressed();
        assertNotNull(activity.findViewById(R.id.buttonRegister));

        activity.findViewById(R.id.buttonDecline).performClick();
        assertTrue(Apps.texts(activity).contains(activity.getString(R.string.no_thanks_text)));
        activity.onBackPressed();
        assertNotNull(activity.findViewById(R.id.buttonRegister));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.buttonDecline).performClick();
        // The no-thanks view's button is the one that ends the app.
        activity.findViewById(R.id.message_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
