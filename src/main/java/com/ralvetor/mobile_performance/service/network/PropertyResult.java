package com.ralvetor.mobile_performance.service.network;

/**
 * A property's value for the native core; errorCode is 0 on success.
 */
public class PropertyResult {
    public int errorCode;
    public int intValue;
    public String strValue;
}
