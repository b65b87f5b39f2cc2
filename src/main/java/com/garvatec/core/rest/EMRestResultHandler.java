package com.garvatec.core.rest;

/**
 * A context that EMRestMethods.sendRequest sends for; results come back to its receiver.
 */
public interface EMRestResultHandler {
    EMResultReceiver getResultReceiver();
}
