/*
 * Produces a metric only on demand: the constructor registers a callback under metricID(), and
 * each query then calls the subclass's submit().
 */
package com.ralvetor.mobile_performance.client;

import java.nio.ByteBuffer;

/**
 * A metric that is only produced when it is queried.
 */
public abstract class QueryOnlyMetric {
    protected IQClient mClient;

    public QueryOnlyMetric(IQClient client) {
        mClient = client;
        // metricID() runs here, before subclass field initializers, so subclasses must return it
        // without relying on their own fields.
        mClient.registerQueriableMetric(metricID(), new MetricQueryCallback() {
            @Override
            public void onMetricQuery(int metricID, ByteBuffer extraData) {
                submit();
            }
        });
    }

    public abstract int metricID();

    public abstract void submit();
}
