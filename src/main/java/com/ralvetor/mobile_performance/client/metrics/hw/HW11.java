/*
 * Record for the HW11 id holding two bytes, written by serialize, which returns the position after
 * both.
 */
package com.ralvetor.mobile_performance.client.metrics.hw;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW11 extends Metric { // Battery voltage (tenths of a volt) and temperature
    public static final int ID = idFromString("HW11");

    public byte ucVoltage = 0;
    public byte scTemperature = 0;

    public HW11() {
        super(ID);
    }

    @Override
    public int serialize(ByteBuffer bbOut) throws BufferOverflowException {
        // Voltage goes first and temperature second; swapping these writes changes the record
        // layout.
        bbOut.put(ucVoltage);
        bbOut.put(scTemperature);
        return bbOut.position();
    }
}
