/*
 * Mobile network for CDMA subtypes. addNetworkInfos wraps the platform NetworkInfo and adds it to
 * the list, and networkType maps four TelephonyManager subtypes to PortingNetwork codes.
 */
package com.ralvetor.mobile_performance.service.network.impl;

import android.content.Context;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ralvetor.mobile_performance.service.network.INetworkInfo;
import com.ralvetor.mobile_performance.service.network.PortingNetwork;

import java.util.List;

public class CDMANetworkInfoImpl extends MobileNetworkInfo {

    CDMANetworkInfoImpl(NetworkInfo info) {
        super(info);
    }

    public static void addNetworkInfos(Context context, List<INetworkInfo> list, NetworkInfo info) {
        list.add(new CDMANetworkInfoImpl(info));
    }

    @Override
    int networkType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return PortingNetwork.NETWORK_TYPE_CDMA;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return PortingNetwork.NETWORK_TYPE_EVDO_0;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return PortingNetwork.NETWORK_TYPE_EVDO_A;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return PortingNetwork.NETWORK_TYPE_1xRTT;
            // Any other subtype reads as unknown rather than throwing; NETWORK_TYPE_EVDO_B, for
            // one, is not listed, so it gives NETWORK_TYPE_UNKNOWN.
            default:
                return PortingNetwork.NETWORK_TYPE_UNKNOWN;
        }
    }
}
