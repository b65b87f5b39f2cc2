package com.ralvetor.mobile_performance.service.network;

import android.content.Context;

/**
 * One network that the native core can open, close and ask about.
 */
public interface INetworkInfo {
    void open(Context context, IAsyncCompletion completion);

    void close(Context context, IAsyncCompletion completion);

    int getIntProperty(int propertyID) throws UnknownPropertyException, UnsupportedPropertyException;

    String getStringProperty(int propertyID) throws UnknownPropertyException, UnsupportedPropertyException;
}
