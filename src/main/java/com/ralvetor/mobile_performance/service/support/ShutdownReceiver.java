/*
 * Lets the service shut down cleanly, either on an explicit request broadcast or when the device
 * reports a reboot or power-off. Two broadcast receivers, both calling IQService.cleanShutdown,
 * are created up front. They are registered or unregistered together under a lock and a flag, so
 * repeated calls to either method do nothing. getShutdownIntent gives callers the matching request
 * intent.
 */
package com.ralvetor.mobile_performance.service.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.service.IQService;

/**
 * Responsible for managing the Agent shutdown
 */
public class ShutdownReceiver implements IServiceReceiver {
    private static final String SHUTDOWNACTION = "com.ralvetor.mobile_performance.ShutdownAlert";

    private IQService mIQService = null;
    private static final String idString = "ShutdownReceiver";
    /**
     * A single request intent is built lazily and shared by all callers. Its package comes from
     * the first context passed to getShutdownIntent.
     */
    private static Intent sStopIntent = null;
    private static Object STOPINTENTLOCK = new Object();

    private BroadcastReceiver mShutdownRequestReceiver = null;
    private BroadcastReceiver mShutdownNotificationReceiver = null;
    private volatile boolean isRegistered = false;

    /**
     * A per-instance lock, so the check and update of isRegistered cannot interleave between
     * threads calling register and unregister.
     */
    private Object REGISTRATIONLOCK = new Object();

    public ShutdownReceiver(IQService s) {
        mIQService = s;

        mShutdownRequestReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("IQAgent", "Shutdown request");
                mIQService.cleanShutdown();
            }
        };

        mShutdownNotificationReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("IQAgent", "Shutdown Notification");
                mIQService.cleanShutdown();
            }
        };
    }

    public static Intent getShutdownIntent(Context c) {
        synchronized (STOPINTENTLOCK) {
            if (sStopIntent == null) {
                sStopIntent = new Intent(SHUTDOWNACTION);
                sStopIntent.setPackage(c.getPackageName());
            }
        }

        return sStopIntent;
    }

    @Override
    public void registerReceiver() {
        synchronized (REGISTRATIONLOCK) {
            if (!isRegistered) {
                IntentFilter requestFilter = new IntentFilter();
                requestFilter.addAction(SHUTDOWNACTION);
                // This receiver requires the sender to hold the IPC permission, so only apps
                // granted it can trigger a shutdown this way.
                mIQService
                        .registerReceiver(mShutdownRequestReceiver, requestFilter,
                                "com.ralvetor.mobile_performance.permission.IPC", null);

                IntentFilter notificationFilter = new IntentFilter();
                // Device reboot and power-off broadcasts, including the two quick-boot power-off
                // actions, go to the notification receiver, which is registered without a
                // permission.
                notificationFilter.addAction(Intent.ACTION_REBOOT);
                notificationFilter.addAction(Intent.ACTION_SHUTDOWN);
                notificationFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
                notificationFilter.addAction("com.htc.intent.action.QUICKBOOT_POWEROFF");
                mIQService.registerReceiver(mShutdownNotificationReceiver,
                        notificationFilter);
                isRegistered = true;
            }
        }
    }

    @Override
    public void unregister() {
        synchronized (REGISTRATIONLOCK) {
            // The flag prevents a second unregister, which Android rejects with
            // IllegalArgumentException for a receiver that is no longer registered.
            if (isRegistered) {
                mIQService.unregisterReceiver(mShutdownRequestReceiver);
                mIQService.unregisterReceiver(mShutdownNotificationReceiver);
                isRegistered = false;
            }
        }
    }

    @Override
    public String identity() {
        return idString;
    }
}
