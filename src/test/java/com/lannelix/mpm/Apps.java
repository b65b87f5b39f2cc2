package com.lannelix.mpm;

import com.garvatec.core.util.EMMasterUtil;
import com.lannelix.rewards.RewardsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Sets the app up as a fresh install that talks to the rewards server stand-in.
 */
public class Apps {

    /** Starts the server on a free loopback port and points the app's setting at it. */
    public static String pointAt(RewardsServer server) throws IOException {
        String baseUrl = server.start(0);
        EMMasterUtil.setKeyValue(RuntimeEnvironment.getApplication(), "CONFIG_BASE_URL", baseUrl);
        EMMasterUtil.setKeyValue(RuntimeEnvironment.getApplication(), "KEY_CONFIG_CURRENT_PROFILE", "PROFILE_MPM_DEMO");
        return baseUrl;
    }

    public static EMActivity launch(Device device) {
        EMActivity activity = Robolectric.buildActivity(EMActivity.class).setup().get();
        device.run();
        return activity;
    }
}
