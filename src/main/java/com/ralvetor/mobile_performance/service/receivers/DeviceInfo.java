/*
 * Reads the enable store fresh on each call; the value must be exactly "Yes", so a missing file or
 * key gives false.
 */
package com.ralvetor.mobile_performance.service.receivers;

import android.content.Context;

import com.ralvetor.mobile_performance.service.filestore.EnableStore;

public class DeviceInfo {

    /** The meter runs only while it is enabled. */
    public static boolean shouldRun(Context context) {
        EnableStore es = new EnableStore(context);
        es.readData();
        return "Yes".equals(es.getValue(EnableToggleImpl.ENABLE));
    }
}
