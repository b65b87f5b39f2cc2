/*
 * Switches listening with the profile: each change begins listening once when the client wants any
 * listed id, and ends it when none is wanted. mListening keeps begin and end from running twice in
 * a row.
 */
package com.ralvetor.mobile_performance.client;

/**
 * A metric source that listens while the profile wants any of its metrics.
 */
public abstract class ReceiverMetricSource implements IMetricSource {
    protected IQClient mClient;
    private boolean mListening = false;

    public ReceiverMetricSource(IQClient client) {
        mClient = client;
    }

    protected abstract void beginListening();

    protected abstract void endListening();

    protected abstract int[] getMetricList();

    @Override
    public void onProfileChanged() {
        boolean wanted = false;
        // Every id is asked, since |= does not stop at the first wanted one.
        for (int id : getMetricList()) {
            wanted |= mClient.shouldSubmitMetric(id);
        }
        if (wanted && !mListening) {
            beginListening();
            mListening = true;
        } else if (!wanted) {
            stopListening();
        }
    }

    @Override
    public void startListening() {
        onProfileChanged();
    }

    @Override
    public void stopListening() {
        if (mListening) {
            endListening();
            mListening = false;
        }
    }
}
