/*
 * Answers integer properties 2 and 3 as 1 or 0 from two flags that subclasses set. Any other id,
 * and every string property, throws UnknownPropertyException, so a subclass can handle its own ids
 * and fall back here.
 */
package com.ralvetor.mobile_performance.service.network;

/**
 * The properties every network has: 2 is roaming and 3 would bill, each 1 or 0.
 */
public abstract class BaseNetworkInfo implements INetworkInfo {
    private boolean mRoaming = false;
    private boolean mWouldBill = false;

    protected void setRoaming(boolean roaming) {
        mRoaming = roaming;
    }

    protected void setWouldBill(boolean wouldBill) {
        mWouldBill = wouldBill;
    }

    public int getIntProperty(int propertyID) throws UnknownPropertyException, UnsupportedPropertyException {
        switch (propertyID) {
            case 2:
                return mRoaming ? 1 : 0;
            case 3:
                return mWouldBill ? 1 : 0;
            default:
                throw new UnknownPropertyException();
        }
    }

    public String getStringProperty(int propertyID) throws UnknownPropertyException, UnsupportedPropertyException {
        throw new UnknownPropertyException();
    }
}
