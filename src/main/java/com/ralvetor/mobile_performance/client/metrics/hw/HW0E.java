/*
 * Record for the HW0E id whose payload is the single byte ucBatteryEvent; serialize writes it and
 * returns the position after it.
 */
package com.ralvetor.mobile_performance.client.metrics.hw;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW0E extends Metric {
    public static final int ID = idFromString("HW0E");

    public byte ucBatteryEvent = 0;

    public HW0E() {
        super(ID);
    }

    @Override
    public int serialize(ByteBuffer bbOut) throws BufferOverflowException {
        bbOut.put(ucBatteryEvent);
        return bbOut.position();
    }
}
