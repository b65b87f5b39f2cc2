package com.ralvetor.mobile_performance.service.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.ralvetor.mobile_performance.service.IQContext;
import com.ralvetor.mobile_performance.service.filestore.EnableStore;
import com.ralvetor.mobile_performance.service.receivers.election.Election;
import com.ralvetor.mobile_performance.service.support.ShutdownReceiver;
import com.ralvetor.mobile_performance.service.variantHelper;

/**
 * This class is used to set/reset the enable toggle
 * This class is also used to start the bully-election.
 *
 * Public Strings
 * ENABLE
 *
 */
public class EnableToggleImpl extends BroadcastReceiver {
    private static final boolean DEBUG_LOG = false;

    /**
     * This string is the key to the enable state in the EnableStore
     */
    public static final String ENABLE = "Enable";


    /**
     * Easily set/reset the state of the enable toggle
     *
     * @param es the enablestore object
     * @param state The state to save
     */
    private void storeState(EnableStore es, String state) {
        es.setKeyValue(ENABLE, state);

        Time t = new Time();
        t.setToNow();
        es.setKeyValue("Time", t.toString());
        es.flush();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Context contextWrapper = IQContext.getContextWrapper(context);

        EnableStore es = new EnableStore(contextWrapper);
        es.readData();

        String currentState = es.getValue(ENABLE);

        String requestedState = intent.getStringExtra("GARVATEC_Enable");

        if (requestedState == null) {
            requestedState = "";
        }

        //If no valid value is stored yet, store the variant's default state
        if(!("No".equals(currentState) || "Yes".equals(currentState))){
            variantHelper.variantHelperInit(contextWrapper.getApplicationContext());
            this.storeState(es, variantHelper.getEnabledDefault() ? "Yes" : "No");
        }

        AlarmManager am = (AlarmManager) contextWrapper.getSystemService(Context.ALARM_SERVICE);

        Intent stopIntent = ShutdownReceiver.getShutdownIntent(contextWrapper);

        PendingIntent stopPend = PendingIntent.getBroadcast(contextWrapper, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        if ("Yes".equals(requestedState)) {
            am.cancel(stopPend);
            this.storeState(es, "Yes");
            Election.startElection(IQContext.getContextWrapper(contextWrapper.getApplicationContext()));
        }

        if ("No".equals(requestedState)) {
            this.storeState(es, "No");
            am.set(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + 2000,
                        stopPend);

            Election.startElection(IQContext.getContextWrapper(contextWrapper.getApplicationContext()));
        }

        Intent i = new Intent();
        i.setAction("com.ralvetor.mobile_performance.ENABLECURRENTSTATUS");
        i.putExtra("Enable", es.getValue(ENABLE));
        contextWrapper.sendBroadcast(i);
    }

}
