package com.lannelix.mpm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Broadcast receiver that restarts the sync alarm whenever it receives a broadcast.
 * <p/>
 * After an app update it also restarts the data collector so that metrics can still be collected in
 * the background.
 */
public class EMStartTimerReceiver extends BroadcastReceiver {
    private static final String TAG = "EMStartTimerReceiver";

    /**
     * Sync runs one day after the last recorded sync.
     */
    private static final long TIME_PERIOD_SYNC = AlarmManager.INTERVAL_DAY;

    private static final String KEY_LAST_SYNC_TIME = "last_sync_time";

    private static final int REQUEST_CODE_SYNC = 17;

    public EMStartTimerReceiver() {
    }

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        // Only an app update restarts the collector; every broadcast, including this one,
        // reschedules the sync alarm.
        if (aIntent.getAction() != null && aIntent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            restartMeterIfShould(aContext);
        }
        restartAlarmTimer(aContext);
    }

    /**
     * Only restart the data collector if the user has it enabled. i.e. If the user wants the app to
     * collect metrics continuously in the background, then we want that behavior to continue after
     * the app is updated.
     */
    private static void restartMeterIfShould(Context aContext) {
        boolean meterShouldBeOn = EMActivity.getAgentEnabled(aContext);
        if (meterShouldBeOn) {
            EMActivity.startAgent(aContext);
        }
    }

    /**
     * Cancel any pending sync alarm and set a one-shot alarm one sync period after the last sync
     * time.
     */
    private static void restartAlarmTimer(Context aContext) {
        // With no stored sync time the default is now, so the first alarm fires a day later. If
        // the last sync was more than a day ago the time is already past and the alarm fires right
        // away.
        long timeToRun = getLastSyncTime(aContext) + TIME_PERIOD_SYNC;
        PendingIntent pendingIntent = getSyncPendingIntent(aContext);
        AlarmManager alarmManager = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves at most one pending sync alarm for this request code and intent.
        alarmManager.cancel(pendingIntent);
        // RTC does not wake the device; the alarm is delivered when the device next wakes.
        alarmManager.set(AlarmManager.RTC, timeToRun, pendingIntent);
    }

    /**
     * @return the {@link PendingIntent} to run the {@link EMSyncService}
     */
    private static PendingIntent getSyncPendingIntent(Context aContext) {
        Intent intent = new Intent(aContext, EMSyncService.class);
        return PendingIntent.getService(aContext, REQUEST_CODE_SYNC, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Call from {@link EMSyncService} to update the last sync time and restart the timer using the
     * updated preference
     */
    public static void updateLastSyncTime(Context aContext) {
        // The time is saved before rescheduling so the next alarm lands a full day from now.
        setLastSyncTime(aContext, System.currentTimeMillis());
        restartAlarmTimer(aContext);
    }

    private static long getLastSyncTime(Context aContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(aContext);
        return prefs.getLong(KEY_LAST_SYNC_TIME, System.currentTimeMillis());
    }

    private static void setLastSyncTime(Context aContext, long aTime) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(aContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_LAST_SYNC_TIME, aTime);
        // commit is synchronous, so the following restartAlarmTimer reads the new value.
        editor.commit();
    }
}
