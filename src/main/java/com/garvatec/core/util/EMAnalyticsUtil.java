/*
 * Reports the install to Tapjoy and logs named events to Facebook App Events under the app's
 * Facebook id.
 */
package com.garvatec.core.util;

import android.content.Context;

import com.facebook.AppEventsLogger;
import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.tapjoy.TapjoyConnect;

/**
 * Install and event reporting to Tapjoy and Facebook.
 */
public class EMAnalyticsUtil {
    /**
     * Hands the install to Tapjoy once per install.
     */
    public static void reportInstallTapjoy(Context aContext) {
        // The INSTALL_REPORTED flag is set after the connect request, so once it reads true no
        // further request is made.
        if (!EMMasterUtil.getBoolValue(aContext, EMCoreConstant.INSTALL_REPORTED)) {
            TapjoyConnect.requestTapjoyConnect(aContext.getApplicationContext(), EMCoreConstant.TAPJOY_APP_ID, EMCoreConstant.TAPJOY_SECRET);
            EMMasterUtil.setBoolValue(aContext, EMCoreConstant.INSTALL_REPORTED, true);
        }
    }

    public static void logEventToFB(Context aContext, String aEventName) {
        // A new logger is made for each event, with the Facebook app id read from resources.
        AppEventsLogger.newLogger(aContext, aContext.getString(R.string.facebook_app_id)).logEvent(aEventName);
    }
}
