/*
 * Forwards each result that reaches this ResultReceiver to the Receiver given to the constructor
 * or to setReceiver, and drops results while no Receiver is set. A later setReceiver call replaces
 * the earlier one. The base class delivers onReceiveResult on the given Handler's thread when a
 * Handler is given.
 */
package com.garvatec.core.rest;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Hands the results of EMRestService on to the receiver that is set.
 */
public class EMResultReceiver extends ResultReceiver {
    private Receiver mReceiver;

    public EMResultReceiver(Handler handler) {
        super(handler);
    }

    public EMResultReceiver(Handler handler, Receiver receiver) {
        super(handler);
        mReceiver = receiver;
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
