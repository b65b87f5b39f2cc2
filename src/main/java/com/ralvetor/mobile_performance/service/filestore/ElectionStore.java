package com.ralvetor.mobile_performance.service.filestore;

import android.content.Context;

/**
 * The election's book-keeping, such as the last run.
 */
public class ElectionStore extends KeyValueStore {

    public ElectionStore(Context context) {
        super(context, "iq_election.properties");
    }
}
