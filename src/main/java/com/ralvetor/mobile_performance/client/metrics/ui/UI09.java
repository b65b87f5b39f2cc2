/*
 * Record for the UI09 id holding one byte, set by the constructor; serialize writes it and returns
 * the position after it.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI09 extends Metric { // Battery level in percent
    public static final int ID = idFromString("UI09");

    public byte ucBatteryPercentage = 0;

    public UI09(byte batteryPercentage) {
        super(ID);
        // Percentages from 0 to 100 fit a signed byte unchanged.
        ucBatteryPercentage = batteryPercentage;
    }

    @Override
    public int serialize(ByteBuffer bbOut) throws BufferOverflowException {
        bbOut.put(ucBatteryPercentage);
        return bbOut.position();
    }
}
