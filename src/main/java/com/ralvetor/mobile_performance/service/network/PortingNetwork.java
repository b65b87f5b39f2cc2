/*
 * Exposes the device's networks to native code: a subclass lists the candidates, callers step
 * through them with selectFirstNetwork and selectNextNetwork, read properties of the selected one,
 * and open or close it. The selection is held in currentNetworkIter and currentNetwork, so
 * selectFirstNetwork must run before any other call that uses them. Open and close results are not
 * returned. They are pushed back through nativeCallback as event codes, and a partial wake lock is
 * held from openNetwork until closeNetwork.
 */
package com.ralvetor.mobile_performance.service.network;

import android.content.Context;
import android.os.PowerManager;

import com.ralvetor.mobile_performance.client.Log;

import java.util.Iterator;

public abstract class PortingNetwork
{
    /**
     * Event type passed to nativeCallback when opening or closing fails; the failure code travels
     * in the errorCode argument.
     */
    public static final int IQ_PORTING_IOEVENT_ERROR = 5;

    /**
     * Network events count up from 2048, so availability changed, opened and closed are 2048, 2049
     * and 2050.
     */
    public static final int IQ_PORTING_IOEVENT_NETWORK_BASE = 2048;
    public static final int IQ_PORTING_IOEVENT_NETWORK_AVAILABILITY_CHANGED = IQ_PORTING_IOEVENT_NETWORK_BASE;
    public static final int IQ_PORTING_IOEVENT_NETWORK_OPENED = IQ_PORTING_IOEVENT_NETWORK_BASE + 1;
    public static final int IQ_PORTING_IOEVENT_NETWORK_CLOSED = IQ_PORTING_IOEVENT_NETWORK_BASE + 2;


    /**
     * Codes placed in PropertyResult.errorCode; the generic unknown error is the base value
     * itself, while the others are separate fixed values.
     */
    public static final int IQ_PORTING_NET_ERROR_BASE = -81920;

    public static final int IQ_PORTING_NET_UNKNOWN_ERROR = IQ_PORTING_NET_ERROR_BASE;
    public static final int IQ_PORTING_NET_UNKNOWN_PROPERTY = -81813;
    public static final int IQ_PORTING_NET_UNSUPPORTED_PROPERTY = -81814;
    public static final int IQ_PORTING_NET_CONNECTION_REFUSED = -81818;
    public static final int IQ_PORTING_NET_UNKNOWN_HOST = -81817;
    public static final int IQ_PORTING_NET_HOST_UNREACHABLE = -81816;
    public static final int IQ_PORTING_NET_WOULD_BILL = -81815;
    public static final int IQ_PORTING_NET_UNAVAILABLE = -81819;
    public static final int IQ_PORTING_NET_TIMEOUT = -81820;


    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_GPRS = 1;
    public static final int NETWORK_TYPE_EDGE = 2;
    public static final int NETWORK_TYPE_UMTS = 3;
    public static final int NETWORK_TYPE_CDMA = 4;
    public static final int NETWORK_TYPE_EVDO_0 = 5;
    public static final int NETWORK_TYPE_EVDO_A = 6;
    public static final int NETWORK_TYPE_1xRTT = 7;

    public static final int PHONE_TYPE_NONE = 0;
    public static final int PHONE_TYPE_GSM = 1;
    public static final int PHONE_TYPE_CDMA = 2;

    public static final String LOG_TAG = "IQAgentNetwork";

    protected Context context;
    /**
     * Not reference counted, so one release in closeNetwork undoes any number of acquire calls
     * from repeated openNetwork calls.
     */
    protected PowerManager.WakeLock mWakeLock;

    protected PortingNetwork(Context _context)
    {
        context = _context;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen may be off, so a network
        // session is not cut short by sleep.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.ralvetor.mobile_performance.network");
        mWakeLock.setReferenceCounted(false);
    }

    /**
     * Subclasses return candidates in the order they should be tried; selectFirstNetwork asks for
     * a fresh iterator each time, restarting the walk.
     */
    public abstract Iterator<INetworkInfo> getAvailableNetworks();

    /**
     * Cursor over the current candidate list; null until selectFirstNetwork runs, and once it is
     * exhausted currentNetwork stays on the last selected entry.
     */
    Iterator<INetworkInfo> currentNetworkIter = null;
    INetworkInfo currentNetwork = null;

    public int selectFirstNetwork()
    {
        currentNetworkIter = getAvailableNetworks();
        return selectNextNetwork();
    }

    public int selectNextNetwork()
    {
        // Returns 0 when a network was selected and -1 when none remain, leaving currentNetwork
        // unchanged in that case.
        int result = -1;

        if (currentNetworkIter.hasNext())
        {
            currentNetwork = currentNetworkIter.next();
            result = 0;
            Log.d(LOG_TAG, "selectNextNetwork: " + currentNetwork.toString());
        }
        else
        {
            Log.d(LOG_TAG, "selectNextNetwork - none remaining");
        }
        return result;
    }

    public PropertyResult getNetworkIntProperty(int propertyID)
    {
        // Failures show only in errorCode: 0 means success, and after any exception intValue is
        // not assigned, so callers must check errorCode first.
        PropertyResult r = new PropertyResult();
        r.errorCode = 0;
        try
        {
            r.intValue = currentNetwork.getIntProperty(propertyID);
        }
        catch (UnsupportedPropertyException e)
        {
            r.errorCode = IQ_PORTING_NET_UNSUPPORTED_PROPERTY;
        }
        catch (UnknownPropertyException e)
        {
            r.errorCode = IQ_PORTING_NET_UNKNOWN_PROPERTY;
        }
        catch (Throwable e)
        {
            // Any other failure, including having no current network selected, maps to the generic
            // unknown error.
            r.errorCode = IQ_PORTING_NET_UNKNOWN_ERROR;
        }
        Log.d(LOG_TAG,"getNetworkIntProperty: "+propertyID+":"+r.intValue+" for "+currentNetwork.toString());
        return r;
    }

    public PropertyResult getNetworkStringProperty(int propertyID)
    {
        PropertyResult r = new PropertyResult();

        r.errorCode = 0;
        try
        {
            r.strValue = currentNetwork.getStringProperty(propertyID);
        }
        catch (UnsupportedPropertyException e)
        {
            r.errorCode = IQ_PORTING_NET_UNSUPPORTED_PROPERTY;
        }
        catch (UnknownPropertyException e)
        {
            r.errorCode = IQ_PORTING_NET_UNKNOWN_PROPERTY;
        }
        catch (Throwable e)
        {
            r.errorCode = IQ_PORTING_NET_UNKNOWN_ERROR;
        }
        Log.d(LOG_TAG,"getNetworkStringProperty: "+propertyID+":"+r.strValue+" for "+currentNetwork.toString());
        return r;
    }


    /**
     * Completion for open: the opened event always carries 0 as its int value, whatever blocking
     * value is reported, and an error forwards its code as errorCode.
     */
    IAsyncCompletion openAsyncCompletion = new IAsyncCompletion()
    {

        public void onCompletion()
        {
            onCompletion(0);
        }

        public void onCompletion(int blocking)
        {
            nativeCallback(IQ_PORTING_IOEVENT_NETWORK_OPENED, 0, 0);
        }

        public void onError(int error)
        {
            nativeCallback(IQ_PORTING_IOEVENT_ERROR, 0, error);
        }
    };

    IAsyncCompletion closeAsyncCompletion = new IAsyncCompletion()
    {

        public void onCompletion()
        {
            onCompletion(0);
        }

        public void onCompletion(int blocking)
        {

            // Unlike open, close passes the blocking value through as the event's int value; the
            // no-argument form reports 0.
            nativeCallback(IQ_PORTING_IOEVENT_NETWORK_CLOSED, blocking, 0);
        }

        public void onError(int error)
        {
            nativeCallback(IQ_PORTING_IOEVENT_ERROR, 0, error);
        }
    };


    public void openNetwork()
    {
        try
        {
            // The lock is taken before open starts so the device stays awake while the network
            // comes up; only closeNetwork releases it.
            mWakeLock.acquire();

            Log.d(LOG_TAG, "openNetwork: " + currentNetwork.toString());
            currentNetwork.open(context, openAsyncCompletion);
        }
        catch (Throwable t)
        {
            // Exceptions thrown synchronously by open, including having no network selected,
            // become an error event with code -1, and the lock stays held.
            nativeCallback(IQ_PORTING_IOEVENT_ERROR, 0, -1);
        }

    }

    public void closeNetwork()
    {
        try
        {
            Log.d(LOG_TAG, "closeNetwork: " + currentNetwork.toString());
            currentNetwork.close(context, closeAsyncCompletion);
        }
        catch (Throwable t)
        {
            nativeCallback(IQ_PORTING_IOEVENT_ERROR, 0, -1);
        }
        finally
        {
            // The lock is released right after close is requested, even if the close completion
            // arrives later or the close fails.
            mWakeLock.release();
        }
    }

    /**
     * Implemented in native code; every open and close outcome reaches the native side only
     * through this call.
     */
    private native void nativeCallback(int ioeventType, int intValue, int errorCode);
}
