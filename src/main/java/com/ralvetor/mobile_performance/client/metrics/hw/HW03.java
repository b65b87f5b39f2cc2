/*
 * Record for the HW03 id whose payload is the single byte ucBatteryEvent; serialize writes it and
 * returns the position after it.
 */
package com.ralvetor.mobile_performance.client.metrics.hw;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW03 extends Metric {
    public static final int ID = idFromString("HW03");

    public byte ucBatteryEvent = 0;

    public HW03() {
        super(ID);
    }

    @Override
    public int serialize(ByteBuffer bbOut) throws BufferOverflowException {
        bbOut.put(ucBatteryEvent);
        return bbOut.position();
    }
}
