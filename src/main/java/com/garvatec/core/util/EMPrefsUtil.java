/*
 * Thin static wrappers over one SharedPreferences file for reading and writing string, int and
 * boolean values by key. The getters supply fixed defaults when a key is missing. The setters
 * write through commit, so the value is stored by the time the call returns.
 */
package com.garvatec.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * All values are stored in the one "APP_DATA" file, opened with MODE_PRIVATE.
 */
class EMPrefsUtil extends EMAppUtil{

    //Setting prefs methods
    public static SharedPreferences getSharedPrefs(final Context aContext) {
        return aContext.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(final Context aContext) {
        return getSharedPrefs(aContext).edit();
    }

    public static String getStringValue(final Context aContext, final String aKeyName) {
        // A missing key reads as an empty string.
        return getSharedPrefs(aContext).getString(aKeyName, "");
    }

    public static int getIntValue(final Context aContext, final String aKeyName) {
        // A missing key reads as -1, so a stored -1 cannot be told apart from an unset key.
        return getSharedPrefs(aContext).getInt(aKeyName, -1);
    }

    public static boolean getBoolValue(final Context aContext, final String aKeyName) {
        // A missing key reads as false, the same as a stored false.
        return getSharedPrefs(aContext).getBoolean(aKeyName, false);
    }

    public static void setStringValue(final Context aContext, final String aKeyName, final String aKeyValue) {
        final SharedPreferences.Editor pref = getEditor(aContext);
        pref.putString(aKeyName, aKeyValue);
        // commit blocks until the write finishes and returns a success flag that these setters do
        // not pass on.
        pref.commit();
    }

    public static void setIntValue(final Context aContext, final String aKeyName, final int aKeyValue) {
        final SharedPreferences.Editor pref = getEditor(aContext);
        pref.putInt(aKeyName, aKeyValue);
        pref.commit();
    }

    public static void setBoolValue(final Context aContext, final String aKeyName, final boolean aKeyValue) {
        final SharedPreferences.Editor pref = getEditor(aContext);
        pref.putBoolean(aKeyName, aKeyValue);
        pref.commit();
    }

    public static String getKeyValue(final Context aContext, final String aKeyName) {
        return getStringValue(aContext, aKeyName);
    }

    public static void setKeyValue(final Context aContext, final String aKeyName, final String aKeyValue) {
        setStringValue(aContext, aKeyName, aKeyValue);
    }

    public static String getKeyValue(final Context aContext, final String aKey, final String aDefaultValue) {
        String valueToReturn = getKeyValue(aContext, aKey);
        // An empty stored string is treated like a missing key and both give aDefaultValue; for
        // example, a key set to "" with default x returns x.
        if (TextUtils.isEmpty(valueToReturn)) {
            valueToReturn = aDefaultValue;
        }
        return valueToReturn;
    }

    public static String getStringValue(final Context aContext, final String aKeyName, final String aDefaultValue) {
        return getKeyValue(aContext, aKeyName, aDefaultValue);
    }
}
