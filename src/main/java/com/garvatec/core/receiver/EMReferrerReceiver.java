package com.garvatec.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.util.EMMasterUtil;

/**
 * Keeps the install referrer that the Play Store broadcasts, so that register can send it.
 */
public class EMReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            EMMasterUtil.setStringValue(context, EMCoreConstant.REFERRER, referrer);
        }
    }

    public static String getReferrer(Context context) {
        return EMMasterUtil.getStringValue(context, EMCoreConstant.REFERRER);
    }
}
