/*
 * Package-private checks on the device and its packages. It tells whether a package is installed,
 * whether a network is connected, whether the device looks rooted, and how many packages are
 * installed.
 */
package com.garvatec.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;

/**
 * Device and package checks, the base of the EMMasterUtil chain.
 */
class EMAppUtil {

    public static boolean doesPackageExist(final Context aContext, final String aPackageName) {
        try {
            aContext.getPackageManager().getPackageInfo(aPackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInternetConnected(final Context aContext) {
        ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as not connected.
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        // A build signed with test keys counts as rooted before any su path is checked, and a
        // single existing path below is enough.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/bin/su", "/data/local/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static int getNumApps(final Context aContext) {
        return aContext.getPackageManager().getInstalledPackages(0).size();
    }
}
