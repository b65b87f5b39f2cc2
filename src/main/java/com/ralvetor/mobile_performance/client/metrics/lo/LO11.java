/*
 * Record for the LO11 id: the concerned metric's id as a four-byte int, an importance byte, then
 * the information as a string.
 */
package com.ralvetor.mobile_performance.client.metrics.lo;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class LO11 extends Metric { // An issue the agent met while producing a metric
    public static final int ID = idFromString("LO11");

    public int mMetric = 0;
    public byte mImportance = 0;
    public String mInformation = "";

    public LO11() {
        super(ID);
    }

    @Override
    public int serialize(ByteBuffer bbOut) throws BufferOverflowException {
        bbOut.putInt(mMetric);
        bbOut.put(mImportance);
        // szStringOut applies LO11's string treatment and ends with a zero byte; a null string
        // goes out as empty.
        szStringOut(bbOut, mInformation);
        return bbOut.position();
    }
}
