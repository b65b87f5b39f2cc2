/*
 * Builds the candidate list for PortingNetwork from Android's ConnectivityManager. Every interface
 * the system reports is sorted so that connected or connecting ones come first. Each mobile, Wi-Fi
 * or WiMAX interface is then handed to a type-specific factory that appends its entries to one
 * shared list. Mobile interfaces are classed as GSM or CDMA by subtype, then by radio type, and
 * default to CDMA. The returned iterator feeds selectFirstNetwork, which therefore tries connected
 * interfaces first.
 */
package com.ralvetor.mobile_performance.service.network.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.service.network.INetworkInfo;
import com.ralvetor.mobile_performance.service.network.PortingNetwork;
import com.ralvetor.mobile_performance.stdmetrics.TelephonyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

public class PortingNetworkImpl extends PortingNetwork
{
    public static final int IQ_PORTING_OK = 0;
    public static final int IQ_PORTING_ERROR = -65536;
    private static final String LOG_TAG = "IQAgentNetwork";

    public PortingNetworkImpl(Context _context)
    {
        super(_context);
    }


    /**
     * Fetched from the context on first use and kept for later calls.
     */
    ConnectivityManager connectivityManager = null;

    @Override
    public Iterator<INetworkInfo> getAvailableNetworks()
    {
        if (connectivityManager == null)
        {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
        if (infos == null)
        {
            // A null array from the system yields a null iterator, not an empty one.
            return null;
        }

        // prefer the already connected / connecting interface
        Arrays.sort(infos, new Comparator<NetworkInfo>()
        {

            // Connected or connecting interfaces sort ahead of the rest, and ties are ordered by
            // hashCode only to give the sort a consistent order. For example, a connected Wi-Fi
            // and a disconnected mobile interface give Wi-Fi first.
            public int compare(NetworkInfo i1, NetworkInfo i2)
            {
                int r = 0;
                boolean b1 = i1.isConnectedOrConnecting();
                boolean b2 = i2.isConnectedOrConnecting();

                if (b1 && !b2)
                {
                    r = -1;
                }
                else if (b2 && !b1)
                {
                    r = 1;
                }
                else
                {
                    int h1 = i1.hashCode();
                    int h2 = i2.hashCode();
                    if (h1 > h2)
                    {
                        r = 1;
                    }
                    else if (h1 < h2)
                    {
                        r = -1;
                    }
                }
                return r;
            }
        });

        ArrayList<INetworkInfo> list = new ArrayList<INetworkInfo>();
        // split out different types internally
        for (NetworkInfo i : infos)
        {
            Log.d(LOG_TAG, i.toString());
            if (i.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                // Each factory may append entries for this interface, so the list keeps the sorted
                // order of the array.
                if (TelephonyUtil.isNetworkTypeGSM(i.getSubtype()))
                {
                    Log.d(LOG_TAG, "Adding GSM");
                    GSMNetworkInfoImpl.addNetworkInfos(context, list, i);
                }
                else if (TelephonyUtil.isNetworkTypeCDMA(i.getSubtype()))
                {
                    Log.d(LOG_TAG, "Adding CDMA");
                    CDMANetworkInfoImpl.addNetworkInfos(context, list, i);
                }
                else
                {
                    // When the subtype is neither GSM nor CDMA, the phone's radio type decides,
                    // and CDMA is used if that is unknown too.
                    Log.d(LOG_TAG, "Unknown network type " + i.getSubtype() + ",\"" + i.getSubtypeName() + "\" asking for phone type");
                    if (TelephonyUtil.isRadioGSM(context))
                    {
                        Log.d(LOG_TAG, " GSM phone type");
                        GSMNetworkInfoImpl.addNetworkInfos(context, list, i);
                    }
                    else if (TelephonyUtil.isRadioCDMA(context))
                    {
                        Log.d(LOG_TAG, " CDMA phone type");
                        CDMANetworkInfoImpl.addNetworkInfos(context, list, i);
                    }
                    else
                    {
                        Log.d(LOG_TAG, " guessing CDMA phone type");
                        CDMANetworkInfoImpl.addNetworkInfos(context, list, i);
                    }
                }
            }
            else if (i.getType() == ConnectivityManager.TYPE_WIFI ||
                    i.getType() == ConnectivityManager.TYPE_WIMAX)// WiMAX is handled like Wi-Fi
            {
                Log.d(LOG_TAG, "Adding Wifi");
                WiFiNetworkInfoImpl.addNetworkInfos(context, list, i);
            }
        }

        // Interfaces of any other type are skipped and never appear in the list.
        return list.iterator();
    }
}
