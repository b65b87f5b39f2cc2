package com.garvatec.core.model;

/**
 * Device info sent compressed by EMMasterUtil.getCompressedJson.
 */
public class EMTDeviceInfoContainer {
}
