package com.garvatec.core.util;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.AppEventsConstants;
import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.user_device.EMCoreUserDevice;

/**
 * The public face of the utility chain.
 */
public class EMMasterUtil extends EMFormatUtil {
    /**
     * Reports the registration as a Facebook app event, once per install.
     */
    public static void reportRegistrationMeter(final Activity aActivity, final EMCoreUserDevice aUserDevice) {
        if (aUserDevice != null && !TextUtils.isEmpty(aUserDevice.getUserDeviceId())
                && !getBoolValue(aActivity, EMCoreConstant.REGISTRATION_REPORTED)) {
            EMAnalyticsUtil.logEventToFB(aActivity, AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
            setBoolValue(aActivity, EMCoreConstant.REGISTRATION_REPORTED, true);
        }
    }
}
