/*
 * Base for mobile networks built from one platform NetworkInfo. Roaming is read once at
 * construction, while open asks isConnected at each call. Property 1 goes through the subclass's
 * subtype mapping, and other ids fall back to BaseNetworkInfo.
 */
package com.ralvetor.mobile_performance.service.network.impl;

import android.content.Context;
import android.net.NetworkInfo;

import com.ralvetor.mobile_performance.service.network.BaseNetworkInfo;
import com.ralvetor.mobile_performance.service.network.IAsyncCompletion;
import com.ralvetor.mobile_performance.service.network.PortingNetwork;
import com.ralvetor.mobile_performance.service.network.UnknownPropertyException;
import com.ralvetor.mobile_performance.service.network.UnsupportedPropertyException;

/**
 * A mobile data network: it opens while connected, roams as the platform says and bills; int
 * property 1 is its PortingNetwork.NETWORK_TYPE_*.
 */
abstract class MobileNetworkInfo extends BaseNetworkInfo {
    private final NetworkInfo mInfo;

    MobileNetworkInfo(NetworkInfo info) {
        mInfo = info;
        // Read only here, so a later roaming change shows only in a new instance.
        setRoaming(info.isRoaming());
        setWouldBill(true);
    }

    /** The PortingNetwork.NETWORK_TYPE_* of a TelephonyManager subtype. */
    abstract int networkType(int subtype);

    public void open(Context context, IAsyncCompletion completion) {
        // Completes or fails at once on the caller's thread, with no asynchronous wait.
        if (mInfo.isConnected()) {
            completion.onCompletion();
        } else {
            completion.onError(PortingNetwork.IQ_PORTING_NET_UNAVAILABLE);
        }
    }

    public void close(Context context, IAsyncCompletion completion) {
        completion.onCompletion();
    }

    @Override
    public int getIntProperty(int propertyID) throws UnknownPropertyException, UnsupportedPropertyException {
        // On an EDGE connection in GSMNetworkInfoImpl, id 1 gives NETWORK_TYPE_EDGE, and id 2
        // falls through to the roaming flag.
        return propertyID == 1 ? networkType(mInfo.getSubtype()) : super.getIntProperty(propertyID);
    }

    @Override
    public String toString() {
        // Names the concrete subclass and the platform subtype name, such as "GSMNetworkInfoImpl
        // EDGE".
        return getClass().getSimpleName() + " " + mInfo.getSubtypeName();
    }
}
