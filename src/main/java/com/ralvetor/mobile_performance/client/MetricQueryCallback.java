/*
 * Receives a query for one registered metric id, with any extra data.
 */
package com.ralvetor.mobile_performance.client;

import java.nio.ByteBuffer;

public interface MetricQueryCallback {
    void onMetricQuery(int metricID, ByteBuffer extraData);
}
