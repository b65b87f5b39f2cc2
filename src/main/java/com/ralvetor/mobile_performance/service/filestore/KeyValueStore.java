/*
 * Properties table loaded from and saved to one file in the app's files directory. readData
 * replaces the table from disk, getValue and setKeyValue touch memory only, and flush writes the
 * whole table back. A change is lost unless flush runs before the next readData.
 */
package com.ralvetor.mobile_performance.service.filestore;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Key/value pairs kept in one file of the files directory.
 */
class KeyValueStore {
    private final File mFile;
    private final Properties mValues = new Properties();

    KeyValueStore(Context context, String fileName) {
        mFile = new File(context.getFilesDir(), fileName);
    }

    public void readData() {
        mValues.clear();
        // A missing file leaves the table empty.
        if (mFile.exists()) {
            try {
                InputStream in = new FileInputStream(mFile);
                try {
                    mValues.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // A file that fails partway through loading counts as empty rather than half-read.
                mValues.clear();
            }
        }
    }

    /** null when the key is absent. */
    public String getValue(String key) {
        return mValues.getProperty(key);
    }

    public void setKeyValue(String key, String value) {
        mValues.setProperty(key, value);
    }

    public void flush() {
        try {
            OutputStream out = new FileOutputStream(mFile);
            try {
                // store rewrites the whole file, and Properties still writes a timestamp comment
                // line even with a null comment.
                mValues.store(out, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write is only logged; the values stay in memory.
            android.util.Log.d("IQAgent", "store not written: " + mFile, e);
        }
    }
}
