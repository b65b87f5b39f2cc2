/*
 * Builds the modal dialogs used along this utility chain: plain messages, a message that closes
 * its activity, an OK/Cancel confirmation, and a list of apps that are not yet installed. Picking
 * an app from that list opens its store page. Each dialog method first checks isValidActivity and
 * silently does nothing when it fails. showAppInGooglePlay falls back to showMessage when no app
 * can open the store link.
 */
package com.garvatec.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garvatec.core.R;
import com.garvatec.core.model.EMTApp;

import java.util.ArrayList;
import java.util.List;

class EMAlertDialogUtil extends EMActivityUtil {

//    UI Util methods
    public static void showMessage(final Activity activity, final String msg) {
        if (isValidActivity(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.meter_message))
                    .setMessage(msg)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                    .show();
        }
    }

    /**
     * Only an Activity can host a dialog, so any other context is ignored. This is why the store
     * fallback below shows nothing when it is called with a service or application context.
     */
    public static void showMessage(final Context ctxt, final String msg) {
        if (ctxt instanceof Activity) {
            showMessage((Activity) ctxt, msg);
        }
    }

    public static void showMessageClose(final Activity activity, final String msg) {
        if (isValidActivity(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.meter_message))
                    .setMessage(msg)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // The activity is checked again at click time because it may
                                    // have started finishing while the dialog was open.
                                    if (isValidActivity(activity)) {
                                        activity.finish();
                                    }
                                }
                            })
                    .show();
        }
    }

    public static void showMessage(final Activity activity, final String title, final String msg) {
        if (isValidActivity(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(msg)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                    .show();
        }
    }

    /**
     * positiveClick runs on OK, while Cancel only dismisses the dialog.
     */
    public static void showMessage(final Activity activity, final String msg, final DialogInterface.OnClickListener positiveClick) {
        if (isValidActivity(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.meter_message))
                    .setMessage(msg)
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                    .setPositiveButton(android.R.string.ok, positiveClick)
                    .show();
        }
    }

    /**
     * Feeds showOtherAppsDialog three fixed sample entries.
     */
    public static void testShowOtherAppsDialog(Activity activity) {
        EMTApp app1 = new EMTApp();
        app1.appName = "Garvatec Meter";
        app1.packageName = "com.lannelix.embeemeter";
        EMTApp app2 = new EMTApp();
        app2.appName = "Garvatec Survey";
        app2.packageName = "com.lannelix.survey";
        EMTApp app3 = new EMTApp();
        app3.appName = "Debug App";
        app3.packageName = "com.lannelix.mpm.embeemeter";
        EMTApp[] apps = {app1, app2, app3};
        showOtherAppsDialog(activity, apps);
    }

    public static void showOtherAppsDialog(final Activity activity, EMTApp[] appsAll) {
        if (isValidActivity(activity)) {
            // Filtering happens once, when the dialog opens. appNames is built in the same order
            // as appsLst, so the clicked index which maps straight back to the app. If every app
            // is already installed, the dialog shows only its title with no items.
            final List<EMTApp> appsLst = removeAppsIfInstalled(activity, appsAll);
            int length = appsLst.size();
            final String[] appNames = new String[length];
            for (int i = 0; i < length; i++) {
                appNames[i] = appsLst.get(i).appName;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.other_apps)
                    .setItems(appNames,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isValidActivity(activity)) {
                                        showAppInGooglePlay(activity, appsLst.get(which).packageName);
                                    }
                                }
                            })
                    .show();
        }
    }

    public static void testShowAppInGooglePlay(Context ctxt) {
        showAppInGooglePlay(ctxt, "com.lannelix.embeemeter");
    }

    /**
     * Keeps the input order and drops each app whose package doesPackageExist reports as present;
     * the input array is left unchanged.
     */
    private static List<EMTApp> removeAppsIfInstalled(Context ctxt, EMTApp[] appsAll) {
        List<EMTApp> appLst = new ArrayList<EMTApp>();
        for (EMTApp app : appsAll) {
            if (!doesPackageExist(ctxt, app.packageName))
                appLst.add(app);
        }
        return appLst;
    }

    public static void showAppInGooglePlay(Context ctxt, String packageName) {
        String uriString = "market://details?id=" + packageName;
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uriString));
        try {
            ctxt.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMessage(ctxt, ctxt.getString(R.string.no_app_store));
        }
    }
}
