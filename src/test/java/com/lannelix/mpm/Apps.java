package com.lannelix.mpm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;

import com.garvatec.core.util.EMMasterUtil;
import com.lannelix.rewards.RewardsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets the app up as a fresh install that talks to the rewards server stand-in, and watches
 * broadcasts.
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

    /** Launches the app, registers with the terms ticked and lets the meter's election finish. */
    public static EMActivity register(Device device) {
        EMActivity activity = launch(device);
        ((CheckBox) activity.findViewById(R.id.tos)).setChecked(true);
        activity.findViewById(R.id.buttonRegister).performClick();
        device.run().advance(Duration.ofSeconds(6));
        return activity;
    }

    /** Records the intents of a broadcast action from now on. */
    public static List<Intent> listen(String action) {
        final List<Intent> seen = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent);
            }
        }, filter);
        return seen;
    }
}
