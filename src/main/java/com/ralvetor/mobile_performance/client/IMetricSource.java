package com.ralvetor.mobile_performance.client;

/**
 * A producer of metrics that follows the loaded profile.
 */
public interface IMetricSource {
    void onProfileChanged();

    void startListening();

    void stopListening();
}
