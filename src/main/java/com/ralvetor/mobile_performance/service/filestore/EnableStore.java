package com.ralvetor.mobile_performance.service.filestore;

import android.content.Context;

/**
 * Whether the meter is enabled, and when that was set.
 */
public class EnableStore extends KeyValueStore {

    public EnableStore(Context context) {
        super(context, "iq_enable.properties");
    }
}
