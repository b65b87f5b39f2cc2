package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.AppEventsLogger;
import com.tapjoy.TapjoyConnect;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppWithServer {
    private final Application app = RuntimeEnvironment.getApplication();


    /** The requests the device made with a method, oldest first. */
    private List<Map<String, String>> requests(String method) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        // The first device's log keeps its requests in arrival order, so index 0 of the result is
        // the earliest with that method.
        for (Map<String, String> request : server.devices().get(0).log) {
            if (method.equals(request.get("method"))) {
                found.add(request);
            }
        }
        return found;
    }

    private long nextSyncAlarmIn() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Returns the time left on the first RTC alarm found, or -1 when there is none. Other
        // alarm types are skipped, so only the wall-clock alarm is measured.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.type == AlarmManager.RTC) {
                return alarm.triggerAtTime - ShadowSystem.currentTimeMillis();
            }
        }
        return -1;
    }

    @Test
    public void theSyncAlarmSyncsADayLaterAsksForTheUploadAndMovesOn() {
        Apps.register(device);
        int syncs = requests("sync").size();
        // After registration the next sync is about a day away. The minute of slack covers the
        // clock time the register run used.
        assertTrue(nextSyncAlarmIn() > AlarmManager.INTERVAL_DAY - 60000);

        // One day plus one minute takes the clock past the alarm, so Device.advance fires it and
        // runs whatever it starts.
        device.advance(Duration.ofDays(1).plusMinutes(1));
        assertEquals(syncs + 1, requests("sync").size());
        // The sync is expected to log SERVICE_TRIGGERED_UPLOAD as the first metric action, upload
        // data and push the alarm a day further on.
        assertEquals("SERVICE_TRIGGERED_UPLOAD", requests("log_metric_action").get(0).get("action"));
        assertFalse(requests("upload_data").isEmpty());
        assertTrue(nextSyncAlarmIn() > AlarmManager.INTERVAL_DAY - 60000);

        // With the meter off the alarm only moves on.
        app.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit().putBoolean("AGENT_ENABLE", false).commit();
        device.advance(Duration.ofDays(1).plusMinutes(1));
        assertEquals(syncs + 1, requests("sync").size());
        assertTrue(nextSyncAlarmIn() > AlarmManager.INTERVAL_DAY - 60000);
        // After this alarm, Device holds no running sync service.
        assertNull(device.service(EMSyncService.class));
    }

    @Test
    public void anAppUpdateRestartsAnEnabledMeterAndTheSyncAlarm() {
        // The listener is registered before the broadcast, so a toggle sent during the run is
        // recorded.
        List<Intent> toggles = Apps.listen("com.ralvetor.mobile_performance.ENABLETOGGLE");
        // Only the system sends MY_PACKAGE_REPLACED; it is handed to the receiver as the system would.
        new EMStartTimerReceiver().onReceive(app, new Intent("android.intent.action.MY_PACKAGE_REPLACED"));
        device.run();
        // With AGENT_ENABLE unset, the update sends no enable toggle but still schedules the sync
        // alarm.
        assertEquals(0, toggles.size());
        assertTrue(nextSyncAlarmIn() > 0);

        app.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit().putBoolean("AGENT_ENABLE", true).commit();
        new EMStartTimerReceiver().onReceive(app, new Intent("android.intent.action.MY_PACKAGE_REPLACED"));
        device.run();
        // Once AGENT_ENABLE is true, the same update sends the toggle with GARVATEC_Enable set to
        // Yes.
        assertEquals("Yes", toggles.get(0).getStringExtra("GARVATEC_Enable"));
    }

    @Test
    public void theLoggerServicesLogSurveyAndMetricActionsOnlyAfterRegistration() {
        app.startService(new Intent(app, EMSurveyLoggerService.class).putExtra("action", "STARTED").putExtra("questionnaire_id", "q-initial"));
        device.run();
        // Before registration the survey logger sends nothing at all to the server.
        assertEquals(0, server.requests);

        Apps.register(device);
        app.startService(new Intent(app, EMSurveyLoggerService.class).putExtra("action", "STARTED").putExtra("questionnaire_id", "q-initial"));
        app.startService(new Intent(app, EMLoggerService.class).putExtra("action", "COMPLETED").putExtra("questionnaire_id", "q-demographic"));
        app.startService(new Intent(app, EMLoggerService.class).putExtra("action", "log_metric_action")
                .putExtra("metric_id", "UI38").putExtra("result", "OK"));
        // The assertions below rely on the logged requests arriving in the order their services
        // were started.
        device.run();

        List<Map<String, String>> surveys = requests("log_survey_action");
        assertEquals("q-initial", surveys.get(0).get("questionnaire_id"));
        assertEquals("STARTED", surveys.get(0).get("action"));
        // The COMPLETED action started through EMLoggerService is still logged as a survey action,
        // the second log_survey_action entry.
        assertEquals("q-demographic", surveys.get(1).get("questionnaire_id"));
        Map<String, String> metric = requests("log_metric_action").get(0);
        assertEquals("UI38", metric.get("metric_id"));
        assertEquals("OK", metric.get("result"));
    }

    @Test
    public void aCrashIsReportedWithTheAcraAndDeviceFields() {
        // ACRA starts once a process, but Robolectric makes an application a test: it is started
        // again for this one, as a fresh process would.
        ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
        // Runs the application's onCreate again after ACRA's static application is cleared, so
        // ACRA starts up for this test's application.
        app.onCreate();
        Apps.register(device);
        // The exception is reported without being thrown, and it reaches the server as a log_crash
        // request once the device has run.
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("meter broke"));
        device.run();
        Map<String, String> crash = requests("log_crash").get(0);
        assertTrue(crash.get("STACK_TRACE").contains("meter broke"));
        // The report carries the id the server gave the device and an EM_COMMON_OPERATOR_NAME
        // field, whatever its value.
        assertEquals(server.devices().get(0).id, crash.get("EM_USER_DEVICE_ID"));
        assertTrue(crash.containsKey("EM_COMMON_OPERATOR_NAME"));
    }

    @Test
    public void theInstallReferrerGoesOutWithRegister() {
        // The referrer arrives before registration and is expected on the first request the device
        // makes.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        device.run();
        Apps.register(device);
        assertEquals("utm_source=friend", server.devices().get(0).log.get(0).get("referrer"));
    }

    @Test
    public void theInstallAndTheRegistrationAreReportedOncePerInstall() throws Exception {
        // Tapjoy and Facebook state lasts across tests in this JVM, so the counts are taken first
        // and only the increase is checked.
        int connects = TapjoyConnect.getConnectedAppIds().size();
        int registrations = facebookEvents("fb_mobile_complete_registration");
        int activations = facebookEvents("fb_mobile_activate_app");
        Apps.register(device);
        Apps.launch(device);

        assertEquals(connects + 1, TapjoyConnect.getConnectedAppIds().size());
        assertEquals(registrations + 1, facebookEvents("fb_mobile_complete_registration"));
        // Register launches the app once and Apps.launch launches it a second time, so at least
        // two activations are expected, against exactly one connect and one registration.
        assertTrue(facebookEvents("fb_mobile_activate_app") >= activations + 2);
    }

    /**
     * How many of an app event the Facebook SDK holds: it keeps the events it could not send in a
     * file of the context it was first given (in this JVM, maybe an earlier test's).
     */
    private int facebookEvents(String name) throws Exception {
        // onContextStop is called so the SDK writes the events it holds to its file, and the run
        // lets any work it queued finish.
        AppEventsLogger.onContextStop();
        device.run();
        Context sdkContext = ReflectionHelpers.getStaticField(AppEventsLogger.class, "applicationContext");
        File file = new File((sdkContext == null ? app : sdkContext).getFilesDir(), "AppEventsLogger.persistedevents");
        String events = file.exists() ? new String(Files.readAllBytes(file.toPath()), "ISO-8859-1") : "";
        // Counts matches by splitting with limit -1, which keeps trailing empty parts. For
        // example, "xAyA" split on "A" gives three parts, so two events. ISO-8859-1 maps every
        // byte to one char, so any file content decodes.
        return events.split(name, -1).length - 1;
    }
}
