/*
 * Holds one set of receive and transmit counters plus an interface name, and writes them into a
 * ByteBuffer as eleven longs (88 bytes) followed by the name.
 */
package com.ralvetor.mobile_performance.client.metrics.ip;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class IP26  extends Metric { // Network Stats on All Network Interfaces
    public static final int ID =  idFromString("IP26");
    public long dlRxBytes = 0;
    public long dlRxPackets = 0;
    public long dlRxErrors = 0;
    public long dlRxDrops = 0;
    public long dlRxMulticast = 0;
    public long dlRxCompressed = 0;
    public long dlTxBytes = 0;
    public long dlTxPackets = 0;
    public long dlTxErrors = 0;
    public long dlTxDrops = 0;
    public long dlTxCompressed = 0;
    public String szIntfcName = "";

    public IP26() {
        super(ID);
    }

    @Override
    public int serialize(ByteBuffer bbOut) throws BufferOverflowException {
        // If fewer than 8 bytes remain at any put, BufferOverflowException is thrown and the longs
        // already written stay in the buffer.
        bbOut.putLong(dlRxBytes);
        bbOut.putLong(dlRxPackets);
        bbOut.putLong(dlRxErrors);
        bbOut.putLong(dlRxDrops);
        bbOut.putLong(dlRxMulticast);
        bbOut.putLong(dlRxCompressed);

        bbOut.putLong(dlTxBytes);
        bbOut.putLong(dlTxPackets);
        bbOut.putLong(dlTxErrors);
        bbOut.putLong(dlTxDrops);
        bbOut.putLong(dlTxCompressed);

        // The name goes last, so the counters sit at fixed offsets 0 to 87 from where writing
        // began.
        szStringOut(bbOut, szIntfcName);

        // This is the buffer's absolute position, not a byte count: starting at position 10, the
        // counters end at 98 and the result also includes the name.
        return bbOut.position();
    }
}
