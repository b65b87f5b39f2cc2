package com.ralvetor.mobile_performance.service;

import android.content.Context;

/**
 * What this variant of the agent does: embedded in the app, off until the app enables it.
 */
public class variantHelper {
    public static void variantHelperInit(Context c) {
        // This variant's answers are fixed, so nothing is read from the context.
    }

    public static boolean getEnabledDefault() {
        return false;
    }

    public static boolean isEmbedded() {
        return false;
    }

    public static String getCIQPackageName() {
        return "com.ralvetor.mobile_performance";
    }

    public static boolean disablePaxos() {
        return false;
    }

    public static String getMessageButtonText() {
        return "Open";
    }
}
