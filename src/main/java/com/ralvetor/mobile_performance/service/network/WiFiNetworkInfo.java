/*
 * Wraps a Wi-Fi connection as a network entry that is never roaming or billed. open brings up no
 * link. It completes at once if the active network is WiMAX, or if Wi-Fi is enabled and has a
 * non-zero IP address. Otherwise it reports error -1, in every case on the calling thread.
 * Property reads answer property 1 and property 3000 here and defer the rest to the base class.
 */
package com.ralvetor.mobile_performance.service.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralvetor.mobile_performance.client.Log;

public class WiFiNetworkInfo extends BaseNetworkInfo
{

    /**
     * Read only by getStringProperty; setContext must be called before reading property 3000,
     * because the context given to open is not stored.
     */
    private Context mContext = null;


    protected WiFiNetworkInfo()
    {
        super();
        setRoaming(false);
        setWouldBill(false);
    }

    public void setContext(Context c)
    {
        mContext = c;
    }

    public void open(Context context, IAsyncCompletion completion)
    {
        Log.d("IQAgentWifi", "open!");
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info.getType() == ConnectivityManager.TYPE_WIMAX)
            {
                completion.onCompletion();
                return;
            }
        }
        catch (Exception e)
        {
            // Any failure here, such as having no active network, is only logged, and the Wi-Fi
            // check below still runs.
            Log.d("IQAgent", "WiFiNetworkInfo open failed", e);
        }
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
        {

            WifiInfo info = wifiMgr.getConnectionInfo();
            if (info != null)
            {
                Log.d("IQAgentWifi", "info: " + info.toString());
                // A zero IP address means Wi-Fi is enabled but not connected yet, which counts as
                // a failure.
                if (info.getIpAddress() != 0)
                {
                    completion.onCompletion();
                    return;
                }
            }
        }
        completion.onError(-1);
    }

    public void close(Context context, IAsyncCompletion completion)
    {

        // Nothing is torn down; close only reports completion so that the closed event is still
        // sent.
        completion.onCompletion();
    }


    public int getIntProperty(int propertyID) throws UnknownPropertyException, UnsupportedPropertyException
    {
        int r = 0;
        switch (propertyID)
        {
            case 1:
                // fixed value is reported; -1 would mean unknown
                r = 106;
                if (r == -1)
                {
                    throw new UnknownPropertyException();
                }
                break;
            default:
                r = super.getIntProperty(propertyID);
                break;
        }
        return r;
    }

    public String getStringProperty(int propertyID) throws UnknownPropertyException, UnsupportedPropertyException
    {
        // Property 3000 returns the SSID of the current connection; when Wi-Fi is off or has no
        // connection info it throws UnknownPropertyException.
        if (propertyID == 3000)
        {
            WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
            {

                WifiInfo info = wifiMgr.getConnectionInfo();
                if (info != null)
                {
                    return info.getSSID();
                }
            }
            throw new UnknownPropertyException();
        }
        else
        {
            return super.getStringProperty(propertyID);
        }
    }


}
