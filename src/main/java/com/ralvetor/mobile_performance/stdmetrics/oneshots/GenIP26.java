/*
 * Reads /proc/net/dev and submits one IP26 metric per interface line, filled with that interface's
 * receive and transmit counters. Each line containing a colon is trimmed, split on whitespace and
 * parsed field by field. Lines that cannot be parsed, and a missing or unreadable file, are
 * reported as LO11 issue metrics with importance 120 instead.
 */
package com.ralvetor.mobile_performance.stdmetrics.oneshots;

import android.content.Context;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;
import com.ralvetor.mobile_performance.client.Util;
import com.ralvetor.mobile_performance.client.metrics.ip.IP26;
import com.ralvetor.mobile_performance.client.metrics.lo.LO11;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Upload information about network interfaces from /proc/net/dev.
 */
public class GenIP26 extends QueryOnlyMetric {

  private static final boolean DEBUG_LOG = false;
  // Log tag
  private static final String LOG_TAG = "IQAgent";

  /** Location of interface statistics */
  private static final String NETWORK_DEVICE_STATS_PATH = "/proc/net/dev";

  // Index of attributes describing incoming payload in /proc/net/dev
  private static final int RECEIVE_BYTES_INDEX = 1;
  /**
   * Fields 5 and 6 (fifo and frame in the kernel's layout) are not read.
   */
  private static final int RECEIVE_PACKETS_INDEX = 2;
  private static final int RECEIVE_ERRORS_INDEX = 3;
  private static final int RECEIVE_DROP_INDEX = 4;
  private static final int RECEIVE_COMPRESSED_INDEX = 7;
  private static final int RECEIVE_MULTICAST_INDEX = 8;

  // Index of attributes describing outgoing payload in /proc/net/dev
  private static final int TRANSMIT_BYTES_INDEX = 9;
  /**
   * Fields 13 to 15 (fifo, collisions and carrier) are not read.
   */
  private static final int TRANSMIT_PACKETS_INDEX = 10;
  private static final int TRANSMIT_ERRORS_INDEX = 11;
  private static final int TRANSMIT_DROP_INDEX = 12;
  private static final int TRANSMIT_COMPRESSED_INDEX = 16;

  // Field index of the device name
  private static final int IFACE_NAME_INDEX = 0;

  /**
   * The line is trimmed before splitting; otherwise its leading spaces would produce an empty
   * first field and shift every index by one.
   */
  private static final Pattern SPLIT_PATTERN = Pattern.compile("(\\s+)");

  @Override
  public int metricID() {
    return IP26.ID;
  }

  /**
   * One instance of each is reused for every line and every call, and each use overwrites its
   * fields.
   */
  private IP26 mIp26 = new IP26();
  private LO11 mLo11 = new LO11();

  public GenIP26(Context context, IQClient client) {
    super(client);
  }

  private void logIssue(byte importance, String msg) {
    Log.d(LOG_TAG, "GenIP26 issue : " + msg);
    // Tags the issue with IP26's ID so it is tied to this metric.
    mLo11.mMetric = IP26.ID;
    mLo11.mImportance = importance;
    mLo11.mInformation = msg;
    mClient.submitMetric(mLo11);
  }

  private String stripTrailingColon(String name) {
    // For example, "wlan0:" becomes "wlan0".
    if (name.endsWith(":")) {
      return name.substring(0, name.length() - 1);
    } else {
      return name;
    }
  }

  @Override
  public void submit() {
    Log.d(LOG_TAG, "GenIP26.submit()");
    // Load all lines of the network statistics file.
    if(new File(NETWORK_DEVICE_STATS_PATH).canRead()){
      String[] lines = Util.readLinesFromFile(NETWORK_DEVICE_STATS_PATH);
      for (String line : lines) {
          // The two header lines of /proc/net/dev contain no colon, so they are skipped.
          if (line.contains(":")) {
            line = line.trim();
            String[] fields = SPLIT_PATTERN.split(line);
            // At least 17 fields are needed. "wlan0: 100 2 0 0 0 0 0 0 50 1 0 0 0 0 0 0" splits
            // into exactly 17. A name joined to its first number, as in "eth0:100 ...", gives one
            // field fewer and is reported instead.
            if( fields.length > TRANSMIT_COMPRESSED_INDEX) {
              mIp26.szIntfcName = stripTrailingColon(fields[IFACE_NAME_INDEX]);
              try {
                mIp26.dlRxBytes =      Long.parseLong(fields[RECEIVE_BYTES_INDEX]);
                mIp26.dlRxPackets =    Long.parseLong(fields[RECEIVE_PACKETS_INDEX]);
                mIp26.dlRxErrors =     Long.parseLong(fields[RECEIVE_ERRORS_INDEX]);
                mIp26.dlRxDrops =      Long.parseLong(fields[RECEIVE_DROP_INDEX]);
                mIp26.dlRxCompressed = Long.parseLong(fields[RECEIVE_COMPRESSED_INDEX]);
                mIp26.dlRxMulticast =  Long.parseLong(fields[RECEIVE_MULTICAST_INDEX]);
                mIp26.dlTxBytes =      Long.parseLong(fields[TRANSMIT_BYTES_INDEX]);
                mIp26.dlTxPackets =    Long.parseLong(fields[TRANSMIT_PACKETS_INDEX]);
                mIp26.dlTxErrors =     Long.parseLong(fields[TRANSMIT_ERRORS_INDEX]);
                mIp26.dlTxDrops =      Long.parseLong(fields[TRANSMIT_DROP_INDEX]);
                mIp26.dlTxCompressed = Long.parseLong(fields[TRANSMIT_COMPRESSED_INDEX]);
                // Submitted only when all eleven counters parse; a single bad number reports the
                // line and skips the submit.
                mClient.submitMetric(mIp26);
              } catch (NumberFormatException e) {
                logIssue((byte) 120,
                    "GenIP26 NumberFormatException parsing " + line);
              }
            } else {
              logIssue((byte) 120,
                  "Not enough fields parsing line " + line);
            }
          }
      }
    }else{
        // Reached when the stats file is missing or cannot be read, so no interface metrics are
        // sent.
        logIssue((byte) 120,
                "/proc/net/dev not available on device");
    }
  }
}
