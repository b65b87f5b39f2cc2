/*
 * Keeps the field-encryption settings in PrivacyTreatment in step with profile events and with a
 * stored preferences record. The constructor loads the saved default mode and key from
 * PayloadTreatment, and creates and saves a fresh key when the stored key is empty. After
 * registerReceiver, profile-parameter events either change the default mode, which also replaces
 * the key, or set per-metric byte, string or general modes. A profile change only resets the
 * treatment. unregister stops both callbacks and writes the current mode and key back.
 */
package com.ralvetor.mobile_performance.service.support;

import android.content.Context;

import com.ralvetor.mobile_performance.client.IEventCallback;
import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;
import com.ralvetor.mobile_performance.service.filestore.PayloadTreatment;

import java.nio.ByteBuffer;
import java.util.Iterator;

/*
 * Consumer for the system event bus.
 * It is responsible for managing the encryption of specific fields
 * and the encryption key associated with those fields
 */
public class PrivacyHandler implements IServiceReceiver {
    private IQClient mIQClient = null;
    private Context mContext = null;
    private static final String idString = "PrivacyHandler";

    /**
     * Metric id of the profile parameter that carries the default mode. Every other parameter id
     * is treated as a metric whose own modes are being set.
     */
    private static final int DEFAULT_TREATMENT_PARAM = Metric
            .idFromString("_PRV");

    private static final String PREFERENCES_NAME = "cvtprefs";

    private static final String KEY_KEY = "cvtval";
    private static final String MODE_KEY = "cvtmode";

    /**
     * Static, so a single instance is shared by every handler. It only clears PrivacyTreatment and
     * leaves the stored preferences untouched.
     */
    private static IEventCallback mProfileChangeCallback = new IEventCallback() {
        @Override
        public void onEvent(int domain, int evd, ByteBuffer extraData) {
            PrivacyTreatment.resetTreatment();
        }
    };

    private IEventCallback mTreatmentCallback = new IEventCallback() {
        @Override
        public void onEvent(int domain, int evd, ByteBuffer extraData) {
            String treatment = translateExtraData(extraData);
            if (evd == DEFAULT_TREATMENT_PARAM) {
                if (PayloadTreatment.treatmentSet.contains(treatment)) {
                    // Only a real change of default replaces the key, so repeating the current
                    // mode keeps the existing key. Values not found in treatmentSet are ignored
                    // entirely.
                    if (treatment.compareTo(PrivacyTreatment
                            .getDefaultTreatment()) != 0) {
                        Log.d("IQAgent", "PrivacyTreatment reset local Key");
                        // The new default goes first, so the new key is stored with it.
                        PrivacyTreatment.setDefaultTreatment(treatment);
                        resetLocalKey();
                    }
                    Log.d("IQAgent", "PrivacyTreatment set default treatment to:" + treatment);
                    PrivacyTreatment.setDefaultTreatment(treatment);
                }
            } else {
                // Each known target is tested against three patterns, so one parameter value can
                // set the general, byte and string modes for the same metric. With a target T, the
                // text BYTE.T sets only the byte mode, because the character before T is a dot and
                // the general pattern needs a non-dot there.
                Iterator<String> tr = PayloadTreatment.treatmentSet.iterator();
                Log.d("IQAgent", "PrivacyTreatment for:"+Metric.idToString(evd)+" checking:" + treatment);
                while (tr.hasNext()) {
                    String target = tr.next();
                    String treatAllExp = ".*[^.]" + target + ".*";
                    if (treatment.matches(treatAllExp)) {
                        PrivacyTreatment.setEncryptionMode(evd, target);
                        Log.d("IQAgent", "PrivacyTreatment set default for:"+Metric.idToString(evd)+" to:" + treatment);
                    }

                    String treatByteExp = ".*BYTE\\." + target + ".*";
                    if (treatment.matches(treatByteExp)) {
                        PrivacyTreatment.setByteEncryptionMode(evd, target);
                        Log.d("IQAgent", "PrivacyTreatment set BYTE for:"+Metric.idToString(evd)+" to:" + treatment);
                    }

                    String treatStringExp = ".*STRING\\." + target + ".*";
                    if (treatment.matches(treatStringExp)) {
                        PrivacyTreatment.setStringEncryptionMode(evd, target);
                        Log.d("IQAgent", "PrivacyTreatment set STRING for:"+Metric.idToString(evd)+" to:" + treatment);
                    }
                }
            }
        }
    };

    public PrivacyHandler(Context c, IQClient iqc) {
        mIQClient = iqc;
        mContext = c;

        PayloadTreatment prefs = new PayloadTreatment(mContext);
        prefs.readData();
        // The default mode is restored before the key, so if resetLocalKey runs it saves the
        // loaded mode together with the new key.
        PrivacyTreatment.setDefaultTreatment(prefs.getValue(MODE_KEY));
        byte[] keyBytes = prefs.getKey();
        // An empty key array triggers a new key, which is persisted at once rather than on
        // unregister.
        if (keyBytes.length == 0) {
            resetLocalKey();
        } else {
            PrivacyTreatment.setKey(keyBytes);
        }
    }

    /**
     * Generates a new key, installs it and saves it with the current default mode. Callers set the
     * mode first so that the saved pair matches.
     */
    private void resetLocalKey() {
        byte[] keyBytes = PrivacyTreatment.newPrivateKey();
        PrivacyTreatment.setKey(keyBytes);
        storePrefs();
    }

    /**
     * Reads every remaining byte, which advances the buffer position, and decodes them with the
     * platform default charset. A null or drained buffer gives an empty string.
     */
    private String translateExtraData(ByteBuffer extraData) {
        String result = "";
        if (extraData != null && extraData.hasRemaining()) {
            byte[] dest = new byte[extraData.remaining()];
            extraData.get(dest);
            result = new String(dest);
        }
        return result;
    }

    /**
     * Writes the default mode and the key bytes into a fresh PayloadTreatment and flushes it. This
     * is the only path in the handler that persists either value.
     */
    private void storePrefs() {
        String mode = String.valueOf(PrivacyTreatment.getDefaultTreatment());
        PayloadTreatment prefs = new PayloadTreatment(mContext);
        prefs.setKeyValue(MODE_KEY, mode);
        prefs.storeKey(PrivacyTreatment.getKeyBytes());
        prefs.flush();
    }

    @Override
    public void registerReceiver() {
        mIQClient.registerForEvent(IQClient.DOMAIN_PROFILE_PARAMETER,
                0, mTreatmentCallback);
        mIQClient.registerForEvent(IQClient.DOMAIN_PROFILE_CHANGED,
                0, mProfileChangeCallback);
    }

    @Override
    public void unregister() {
        mIQClient.unregisterForEvent(IQClient.DOMAIN_PROFILE_PARAMETER,
                0, mTreatmentCallback);
        mIQClient.unregisterForEvent(IQClient.DOMAIN_PROFILE_CHANGED,
                0, mProfileChangeCallback);
        // Saving after both callbacks are removed means neither can change the mode or key after
        // this write.
        storePrefs();
    }

    @Override
    public String identity() {
        return idString;
    }
}
