/*
 * Mobile network for GSM subtypes. addNetworkInfos wraps the platform NetworkInfo and adds it to
 * the list, and networkType maps three TelephonyManager subtypes to PortingNetwork codes.
 */
package com.ralvetor.mobile_performance.service.network.impl;

import android.content.Context;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ralvetor.mobile_performance.service.network.INetworkInfo;
import com.ralvetor.mobile_performance.service.network.PortingNetwork;

import java.util.List;

public class GSMNetworkInfoImpl extends MobileNetworkInfo {

    GSMNetworkInfoImpl(NetworkInfo info) {
        super(info);
    }

    public static void addNetworkInfos(Context context, List<INetworkInfo> list, NetworkInfo info) {
        list.add(new GSMNetworkInfoImpl(info));
    }

    @Override
    int networkType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return PortingNetwork.NETWORK_TYPE_GPRS;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return PortingNetwork.NETWORK_TYPE_EDGE;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return PortingNetwork.NETWORK_TYPE_UMTS;
            // Any other subtype reads as unknown; an HSDPA connection, for one, gives
            // NETWORK_TYPE_UNKNOWN.
            default:
                return PortingNetwork.NETWORK_TYPE_UNKNOWN;
        }
    }
}
