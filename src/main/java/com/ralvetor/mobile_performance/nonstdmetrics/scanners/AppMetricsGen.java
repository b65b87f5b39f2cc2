package com.ralvetor.mobile_performance.nonstdmetrics.scanners;

import android.app.ActivityManager;
import android.content.Context;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Both limits are in milliseconds, so the 1500 ms confirmation window spans three 500 ms update
 * intervals.
 */
public class AppMetricsGen {
  /**
   * Same tag as the other generators, so all agent output filters under one tag.
   */
  private static final String LOG_TAG = "IQAgent";

  //
  // This is the minimum amount of time (in ms) between two updates
  //
  private static final int NO_REPEAT_UPDATE = 500;

  //
  // This is the amount of time to presume that a missing package from the
  // scan is in fact gone (applies to the public API)
  //
  private static final int CONFIRM_PUBLIC_API = 1500;

  //
  // Context, Client
  //
  private Context mContext;
  private IQClient mClient;

  //
  // This is a map, keyed on the appID, of tracked applications
  //
  private HashMap<String, Long> mTrackedApps = null;
}
