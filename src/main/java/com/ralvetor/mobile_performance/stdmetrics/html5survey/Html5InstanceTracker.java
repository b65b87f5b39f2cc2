/*
 * Hands out numbered tokens for cached surveys and keeps each token's directory in private shared
 * preferences, so the tokens outlive a restart. One process-wide instance holds the preferences.
 * newInstance reserves the next token, Html5Instance later looks the token up through location and
 * delete, and getSurveyIntent turns it into a view intent. The synchronized methods serialise the
 * read-then-write of the counter.
 */
package com.ralvetor.mobile_performance.stdmetrics.html5survey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;

/**
 * The survey instances handed out, each with a token, kept across restarts.
 */
public class Html5InstanceTracker {
    static final String PREFERENCES = "html5_instances";
    /**
     * The counter's key; token keys are decimal strings, so they never clash with this name.
     */
    private static final String NEXT_TOKEN = "next_token";
    private static Html5InstanceTracker sInstance = null;
    private final SharedPreferences mInstances;

    private Html5InstanceTracker(Context context) {
        mInstances = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context fixes the preferences for the life of the process; contexts
     * passed later are ignored.
     */
    public static synchronized Html5InstanceTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Html5InstanceTracker(context);
        }
        return sInstance;
    }

    /** A new instance of the survey cached at location; -2 when it isn't cached. */
    public synchronized long newInstance(String location, String url) {
        if (location == null) {
            return -2L;
        }
        // Starts at 1 on an empty store, so tokens run 1, 2, 3 and can never equal -2. The next
        // counter value and the location go out in a single commit.
        long token = mInstances.getLong(NEXT_TOKEN, 1);
        mInstances.edit().putLong(NEXT_TOKEN, token + 1).putString(String.valueOf(token), location).commit();
        return token;
    }

    /** Opens the instance's index.html. */
    public Intent getSurveyIntent(long token) {
        // Builds a file URI to index.html inside the directory stored for the token.
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(location(token), "index.html")));
    }

    public synchronized void deleteEverything() {
        // This also clears the counter, so tokens start again at 1 afterwards.
        mInstances.edit().clear().commit();
    }

    synchronized String location(long token) {
        return mInstances.getString(String.valueOf(token), null);
    }

    /**
     * Only the token's location is removed and the counter stays, so the token is not handed out
     * again.
     */
    synchronized void delete(long token) {
        mInstances.edit().remove(String.valueOf(token)).commit();
    }
}
