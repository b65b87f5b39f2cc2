package com.ralvetor.mobile_performance.client.metrics.ip;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class IP1A extends Metric {
    public static final int ID = idFromString("IP1A");
    public long qwTotalTxBytes = 0;              // total transmited bytes
    public long qwTotalRxBytes = 0;              // total received bytes
    public long qwTotalTxPackages = 0;           // total transmited packages
    public long qwTotalRxPackages = 0;           // total received packages
    public long qwMobileTxBytes = 0;             // (mobile device only): total transmited bytes using mobile network
    public long qwMobileRxBytes = 0;             // (mobile device only): total received bytes using mobile network
    public long qwMobileTxPackages = 0;          // (mobile device only): total transmited packages using mobile network
    public long qwMobileRxPackages = 0;          // (mobile device only): total received packages using mobile network

    public IP1A() {
        super(ID);
    }
    
    /**
     * Writes the eight counters in field order, 8 bytes each, 64 bytes in all; the order is the
     * record layout. Returns the buffer's absolute position, so a buffer starting at 10 returns
     * 74. If space runs out midway, longs already put stay written.
     */
    @Override
    public int serialize(ByteBuffer bbOut) throws BufferOverflowException {
        bbOut.putLong(qwTotalTxBytes);
        bbOut.putLong(qwTotalRxBytes);
        bbOut.putLong(qwTotalTxPackages);
        bbOut.putLong(qwTotalRxPackages);
        bbOut.putLong(qwMobileTxBytes);
        bbOut.putLong(qwMobileRxBytes);
        bbOut.putLong(qwMobileTxPackages);
        bbOut.putLong(qwMobileRxPackages);

        return bbOut.position();
    }
}
