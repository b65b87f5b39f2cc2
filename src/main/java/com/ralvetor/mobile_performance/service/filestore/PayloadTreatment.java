/*
 * Stores the privacy mode and the encryption key across restarts. The key goes in under "key" as
 * Base64 without line breaks, and treatmentSet lists the modes that PrivacyTreatment accepts as
 * its default.
 */
package com.ralvetor.mobile_performance.service.filestore;

import android.content.Context;
import android.util.Base64;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The privacy mode and key, kept across restarts.
 */
public class PayloadTreatment extends KeyValueStore {
    public static final Set<String> treatmentSet = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("NONE", "ENCRYPT")));
    private static final String KEY = "key";

    public PayloadTreatment(Context context) {
        super(context, "iq_treatment.properties");
    }

    /** The stored key, empty when none was stored. */
    public byte[] getKey() {
        String key = getValue(KEY);
        // A damaged stored value makes Base64.decode throw IllegalArgumentException.
        return key == null ? new byte[0] : Base64.decode(key, Base64.NO_WRAP);
    }

    public void storeKey(byte[] key) {
        setKeyValue(KEY, Base64.encodeToString(key, Base64.NO_WRAP));
    }
}
