/*
 * Sorts telephony network subtypes and the device's radio into the GSM and CDMA families. The two
 * subtype checks take a plain int, such as a connection's subtype, and need no context. The two
 * radio checks ask the telephony system service for the phone type on every call.
 */
package com.ralvetor.mobile_performance.stdmetrics;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtil {

    public static boolean isNetworkTypeGSM(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            // LTE is counted in the GSM family, so an LTE subtype gives true here and false from
            // isNetworkTypeCDMA.
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isNetworkTypeCDMA(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            // A subtype in neither list, such as NETWORK_TYPE_UNKNOWN, is false in both checks.
            default:
                return false;
        }
    }

    public static boolean isRadioGSM(Context context) {
        return phoneType(context) == TelephonyManager.PHONE_TYPE_GSM;
    }

    public static boolean isRadioCDMA(Context context) {
        return phoneType(context) == TelephonyManager.PHONE_TYPE_CDMA;
    }

    /**
     * Nothing is cached, so each call returns the phone type the system reports at that moment.
     */
    private static int phoneType(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
    }
}
