/*
 * Gives access to the EMLocationHandler held by the implementing object.
 */
package com.garvatec.core.google_apis;

public interface EMLocationHolder {
    EMLocationHandler getLocationHandler();
}
