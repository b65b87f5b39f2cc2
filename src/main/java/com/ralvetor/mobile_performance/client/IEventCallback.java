/*
 * Receives an event's domain, its evd value and any extra bytes.
 */
package com.ralvetor.mobile_performance.client;

import java.nio.ByteBuffer;

public interface IEventCallback {
    void onEvent(int domain, int evd, ByteBuffer extraData);
}
