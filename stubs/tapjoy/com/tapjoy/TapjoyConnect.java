package com.tapjoy;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tapjoy SDK, which no registry serves: it records each connect request (the
 * install report) and sends nothing.
 */
public class TapjoyConnect {
    private static final List<String> connectedAppIds = new ArrayList<String>();

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        connectedAppIds.add(appId);
    }

    /** The app ids of the connect requests made in this process, oldest first. */
    public static List<String> getConnectedAppIds() {
        return connectedAppIds;
    }
}
