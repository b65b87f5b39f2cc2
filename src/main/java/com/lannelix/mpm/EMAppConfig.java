/*
 * Picks per-country settings: the default profile file, the reward mode and the server user name.
 * With this flavor's universal profile set, getDefaultProfile returns that profile for every
 * country, and the per-country files apply only if it is empty.
 */
package com.lannelix.mpm;

import android.text.TextUtils;

import com.garvatec.core.model.EMRewardMode;

import java.util.Locale;

public class EMAppConfig {

    public static String getDefaultProfile(String countryCode) {
        String defaultProfile = EMConstantFlavor.CIQ_DEFAULT_PROFILE_UNIVERSAL;

        // if there's no universal profile, check per country, otherwise return default
        if (!TextUtils.isEmpty(EMConstantFlavor.CIQ_DEFAULT_PROFILE_UNIVERSAL)) {
            defaultProfile = EMConstantFlavor.CIQ_DEFAULT_PROFILE_UNIVERSAL;
        } else if (countryCode.equals(Locale.US.getCountry())) {
            defaultProfile = EMConstant.CIQ_PROFILE_FILENAME_USA;
        } else if (countryCode.toUpperCase().equals("ID")) {
            defaultProfile = EMConstant.CIQ_PROFILE_FILENAME_IDN;
        } else if (countryCode.toUpperCase().equals("QA")) {
            defaultProfile = EMConstant.CIQ_PROFILE_FILENAME_QAT;
        } else if (countryCode.toUpperCase().equals("ZA")) {
            defaultProfile = EMConstant.CIQ_PROFILE_FILENAME_ZAF;
        } else {
            defaultProfile = EMConstant.CIQ_PROFILE_FILENAME_DEFAULT;
        }

        return defaultProfile;
    }

    public static int getEMRewardMode(String countryCode) {
        // The country code is ignored, and the gift-card mode is always returned.
        return EMRewardMode.REWARD_MODE_GC;
    }

    public static String getUserName(String countryCode) {
        String userName = "PanelMPM";

        // A null or empty code returns "PanelMPM" before any upper-casing, which avoids a null
        // dereference.
        if (TextUtils.isEmpty(countryCode)) {
            return userName;
        }

        if (countryCode.toUpperCase().equals("QA")) {
            userName = "PanelMPM_QAT";
        } else if (countryCode.toUpperCase().equals("ID")) {
            userName = "PanelMPM_IDN";
        } else if (countryCode.toUpperCase().equals("ZA")) {
            userName = "PanelMPM_ZAF";
        } else {
            userName = "PanelMPM";
        }

        return userName;
    }

}
