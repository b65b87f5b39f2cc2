package com.ralvetor.mobile_performance.client;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A metric record. Its id is four ASCII characters packed big-endian into an int, e.g. "IP26".
 */
public abstract class Metric {
    private final int mId;

    public Metric(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public static int idFromString(String id) {
        byte[] b = id.getBytes(StandardCharsets.US_ASCII);
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    public static String idToString(int id) {
        byte[] b = {(byte) (id >>> 24), (byte) (id >>> 16), (byte) (id >>> 8), (byte) id};
        return new String(b, StandardCharsets.US_ASCII);
    }

    /**
     * Writes the fields in record order and returns the buffer's position.
     */
    public abstract int serialize(ByteBuffer bbOut) throws BufferOverflowException;

    /**
     * Writes the string's bytes, after this metric's string treatment, and a closing zero byte.
     */
    protected void szStringOut(ByteBuffer bbOut, String s) throws BufferOverflowException {
        bbOut.put(PrivacyTreatment.treatString(mId, (s == null ? "" : s).getBytes(StandardCharsets.UTF_8)));
        bbOut.put((byte) 0);
    }
}
