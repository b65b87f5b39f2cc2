/*
 * Wi-Fi network entry: addNetworkInfos builds one instance, gives it the context through
 * setContext and adds it to the list.
 */
package com.ralvetor.mobile_performance.service.network.impl;

import android.content.Context;
import android.net.NetworkInfo;

import com.ralvetor.mobile_performance.service.network.INetworkInfo;
import com.ralvetor.mobile_performance.service.network.WiFiNetworkInfo;

import java.util.List;

public class WiFiNetworkInfoImpl extends WiFiNetworkInfo {

    public static void addNetworkInfos(Context context, List<INetworkInfo> list, NetworkInfo info) {
        WiFiNetworkInfoImpl wifi = new WiFiNetworkInfoImpl();
        wifi.setContext(context);
        list.add(wifi);
    }

    @Override
    public String toString() {
        return "WiFi";
    }
}
