package com.ralvetor.mobile_performance.client;

import com.ralvetor.mobile_performance.service.filestore.PayloadTreatment;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * How metrics go out: a default treatment for the whole payload, per-metric treatments for all
 * fields, the bytes or the strings, and the key that ENCRYPT uses.
 */
public class PrivacyTreatment {
    private static final String NONE = "NONE";
    private static final String ENCRYPT = "ENCRYPT";
    private static String sDefaultTreatment = NONE;
    private static final Map<Integer, String> sAllTreatment = new HashMap<Integer, String>();
    private static final Map<Integer, String> sByteTreatment = new HashMap<Integer, String>();
    private static final Map<Integer, String> sStringTreatment = new HashMap<Integer, String>();
    private static byte[] sKey = new byte[0];

    public static synchronized String getDefaultTreatment() {
        return sDefaultTreatment;
    }

    /**
     * A value that is no known treatment, such as a mode never stored, leaves the default at NONE.
     */
    public static synchronized void setDefaultTreatment(String treatment) {
        sDefaultTreatment = PayloadTreatment.treatmentSet.contains(treatment) ? treatment : NONE;
    }

    public static synchronized void setEncryptionMode(int metricId, String treatment) {
        sAllTreatment.put(metricId, treatment);
    }

    public static synchronized void setByteEncryptionMode(int metricId, String treatment) {
        sByteTreatment.put(metricId, treatment);
    }

    public static synchronized void setStringEncryptionMode(int metricId, String treatment) {
        sStringTreatment.put(metricId, treatment);
    }

    /** Drops the per-metric treatments; the default and the key stay. */
    public static synchronized void resetTreatment() {
        sAllTreatment.clear();
        sByteTreatment.clear();
        sStringTreatment.clear();
    }

    public static byte[] newPrivateKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    public static synchronized void setKey(byte[] key) {
        sKey = key.clone();
    }

    public static synchronized byte[] getKeyBytes() {
        return sKey.clone();
    }

    /** A metric's serialized payload as it goes out. */
    static synchronized byte[] treatBytes(int metricId, byte[] payload) {
        String treatment = sByteTreatment.get(metricId);
        if (treatment == null) {
            treatment = sAllTreatment.get(metricId);
        }
        if (treatment == null) {
            treatment = sDefaultTreatment;
        }
        return ENCRYPT.equals(treatment) ? encrypt(payload) : payload;
    }

    /** A string field as it goes out; encrypted strings are written as hex, so no zero byte. */
    static synchronized byte[] treatString(int metricId, byte[] string) {
        if (!ENCRYPT.equals(sStringTreatment.get(metricId))) {
            return string;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : encrypt(string)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().getBytes();
    }

    /** AES/CBC with the key; the random IV goes first. */
    private static byte[] encrypt(byte[] plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sKey, "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(plain);
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("no AES key", e);
        }
    }
}
