/*
 * Connects a Google Play services client with the location API so callers can read the fused
 * provider's last known location. The constructor builds the client, registers this object for
 * connection success, suspension and failure, and starts connecting at once. getLastKnownLocation
 * queries the fused API through that client, and disconnect closes the connection. Each callback
 * only logs when EMCoreConstant.DEBUG is set. No location updates are requested here, so
 * onLocationChanged only runs if some other code registers this listener.
 */
package com.garvatec.core.google_apis;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.garvatec.constants.EMCoreConstant;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

public class EMLocationHandler implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "EMLocationHandler";

    private GoogleApiClient mGoogleApiClient = null;

    public EMLocationHandler(Context aContext) {
        this.mGoogleApiClient = new GoogleApiClient.Builder(aContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // connect returns at once; the outcome arrives later through onConnected or
        // onConnectionFailed.
        this.mGoogleApiClient.connect();
    }

    public synchronized Location getLastKnownLocation() {
        // Synchronized on this handler, so concurrent callers query the fused API one at a time.
        return this.mGoogleApiClient == null ? null : LocationServices.FusedLocationApi
                .getLastLocation(this.mGoogleApiClient);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (EMCoreConstant.DEBUG) { Log.i(TAG, "onConnectionFailed"); }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (EMCoreConstant.DEBUG) { Log.i(TAG, "onConnected"); }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (EMCoreConstant.DEBUG) { Log.i(TAG, "onLocationChanged"); }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (EMCoreConstant.DEBUG) { Log.i(TAG, "onConnectionSuspended"); }
    }

    /**
     * Does nothing unless the client is connected or still connecting.
     */
    public void disconnect() {
        if (this.mGoogleApiClient == null || !(this.mGoogleApiClient.isConnected() || this.mGoogleApiClient.isConnecting())) {
            return;
        }
        this.mGoogleApiClient.disconnect();
    }
}
