/*
 * Reports how an open or close ends: completion, or an error code.
 */
package com.ralvetor.mobile_performance.service.network;

public interface IAsyncCompletion {
    void onCompletion();

    void onCompletion(int blocking);

    void onError(int error);
}
