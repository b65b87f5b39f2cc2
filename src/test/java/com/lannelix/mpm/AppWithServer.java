package com.lannelix.mpm;

import android.widget.TextView;

import com.lannelix.rewards.RewardsServer;

import org.junit.After;
import org.junit.Before;

/**
 * A test of the app against its own rewards server stand-in, on a device of its own.
 */
public abstract class AppWithServer {
    protected RewardsServer server;
    protected String baseUrl;
    protected final Device device = new Device();
    protected EMActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new RewardsServer("stubs/server/rewards-seed.json");
        baseUrl = Apps.pointAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the server knows of the device. */
    protected RewardsServer.Device meter() {
        return server.devices().get(0);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
