package com.ralvetor.mobile_performance.stdmetrics.html5survey;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where each cached survey url was extracted, kept across restarts.
 */
public class Html5ResourceDb {
    private final SharedPreferences mDirectories;

    public Html5ResourceDb(Context context) {
        mDirectories = context.getSharedPreferences("html5_resources", Context.MODE_PRIVATE);
    }

    /** null when the url was never cached. */
    public String getDirectory(String url) {
        return mDirectories.getString(url, null);
    }

    public void setDirectory(String url, String directory) {
        mDirectories.edit().putString(url, directory).commit();
    }

    public void removeAllDirectories() {
        mDirectories.edit().clear().commit();
    }
}
