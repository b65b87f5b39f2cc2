package com.ralvetor.mobile_performance.service.support;

/**
 * A part of IQService that listens while the service runs.
 */
public interface IServiceReceiver {
    void registerReceiver();

    void unregister();

    String identity();
}
