package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.CheckBox;
import android.widget.TextView;

import com.lannelix.rewards.RewardsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private RewardsServer server;
    private Device device;
    private EMActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new RewardsServer("stubs/server/rewards-seed.json");
        Apps.pointAt(server);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        device = new Device();
        activity = Apps.launch(device);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerShowsTheMainViewAndStartsTheMeter() {
        ((CheckBox) activity.findViewById(R.id.tos)).setChecked(true);
        activity.findViewById(R.id.buttonRegister).performClick();
        device.run();
        System.out.println("DIALOG " + (ShadowAlertDialog.getLatestAlertDialog() == null ? null : ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText()));
        assertNotNull(activity.findViewById(R.id.balance_in_currency));
        assertEquals("RUNNING", ((TextView) activity.findViewById(R.id.active_status)).getText().toString());
        android.app.AlarmManager am = (android.app.AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : org.robolectric.Shadows.shadowOf(am).getScheduledAlarms()) System.out.println("ALARM " + a.type + " " + (a.triggerAtTime - org.robolectric.shadows.ShadowSystem.currentTimeMillis()) + " " + a.operation);
        device.advance(Duration.ofSeconds(6));
        System.out.println("IQ " + device.service(com.ralvetor.mobile_performance.service.IQService.class));
        activity.findViewById(R.id.sync_button).performClick();
        device.run();
        System.out.println("DEVICES " + server.devices().get(0).metricCounts + " " + server.devices().get(0).log.size());
    }
}
