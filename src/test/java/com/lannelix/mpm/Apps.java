package com.lannelix.mpm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvatec.core.util.EMMasterUtil;
import com.lannelix.rewards.RewardsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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

    /** The message of the dialog showing last, or null. */
    public static String dialog() {
        AlertDialog dialog = showing();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the dialog showing last. */
    public static void press(int whichButton) {
        showing().getButton(whichButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog showing() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Clicks a view of the activity's screen, as a user can only once it is shown. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.isShown()) {
            throw new AssertionError(activity.getResources().getResourceEntryName(id) + " is not shown");
        }
        view.performClick();
    }

    /** The texts on the activity's screen, in order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
