package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lannelix.rewards.RewardsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private final RewardsServer server;

    public RegisterTest() throws Exception {
        server = new RewardsServer("stubs/server/rewards-seed.json");
        Apps.pointAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerShowsTheMainViewAndStartsTheMeter() {
        EMActivity activity = Apps.register(new Device());

        assertEquals(1, server.devices().size());
        assertEquals(3, activity.getSupportActionBar().getTabCount());
        assertEquals("0", ((TextView) activity.findViewById(R.id.balance_in_currency)).getText().toString());
        assertEquals("RUNNING", ((TextView) activity.findViewById(R.id.active_status)).getText().toString());
        assertEquals(true, server.devices().get(0).meterRunning);
    }
}
