package com.ralvetor.mobile_performance.stdmetrics.html5survey;

import android.content.Context;

import java.io.File;

/**
 * One handed-out survey instance.
 */
public class Html5Instance {
    private final Html5InstanceTracker mTracker;
    private final long mToken;

    public Html5Instance(Context context, long token) {
        mTracker = Html5InstanceTracker.getInstance(context);
        mToken = token;
    }

    /** Whether the instance's survey files are there to be shown. */
    public boolean checkChance() {
        String location = mTracker.location(mToken);
        return location != null && new File(location, "index.html").isFile();
    }

    public void deleteInstanceData() {
        mTracker.delete(mToken);
    }
}
