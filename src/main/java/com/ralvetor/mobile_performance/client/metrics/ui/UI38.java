/*
 * Record for the UI38 id whose payload is the single byte ucScrnBrightLvl, zero until set;
 * serialize writes it and returns the position.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI38 extends Metric {
    public static final int ID = idFromString("UI38");

    public byte ucScrnBrightLvl = 0;

    public UI38() {
        super(ID);
    }

    @Override
    public int serialize(ByteBuffer bbOut) throws BufferOverflowException {
        bbOut.put(ucScrnBrightLvl);
        return bbOut.position();
    }
}
