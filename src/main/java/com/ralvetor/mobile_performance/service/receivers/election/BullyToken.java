package com.ralvetor.mobile_performance.service.receivers.election;

import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One agent's ballot in the election: when it last ran, its uid and package name, and whether it
 * has already given up. AUTH is a digest of the fields, so a damaged ballot doesn't validate.
 */
public class BullyToken {
    private static final String TOKEN = "TOKEN";
    private static final String AUTH = "AUTH";

    private Long mLastRun;
    private Integer mUid;
    private String mName;
    private Boolean mLoser = false;
    private String mAuth;

    public BullyToken(long lastRun, int uid, String name) {
        mLastRun = lastRun;
        mUid = uid;
        mName = name;
        updateCredentials();
    }

    /** Reads a ballot from an election intent's extras; missing parts leave it invalid. */
    public BullyToken(Bundle extras) {
        Bundle token = extras == null ? null : extras.getBundle(TOKEN);
        if (token != null) {
            mLastRun = token.containsKey("lastRun") ? token.getLong("lastRun") : null;
            mUid = token.containsKey("uid") ? token.getInt("uid") : null;
            mName = token.getString("name");
            mLoser = token.containsKey("loser") ? token.getBoolean("loser") : null;
            mAuth = extras.getString(AUTH);
        }
    }

    public Bundle toBundle() {
        Bundle token = new Bundle();
        token.putLong("lastRun", mLastRun);
        token.putInt("uid", mUid);
        token.putString("name", mName);
        token.putBoolean("loser", mLoser);
        Bundle b = new Bundle();
        b.putBundle(TOKEN, token);
        b.putString(AUTH, mAuth);
        return b;
    }

    public void updateCredentials() {
        mAuth = digest();
    }

    public boolean validate() {
        return mLastRun != null && mUid != null && mName != null && mLoser != null && digest().equals(mAuth);
    }

    public void updateRunTime(long lastRun) {
        mLastRun = lastRun;
    }

    public void setLoser(boolean loser) {
        mLoser = loser;
    }

    /** Strict: a loser never wins, then the later run, the higher uid, the greater name. */
    public boolean beats(BullyToken other) {
        if (!mLoser.equals(other.mLoser)) {
            return !mLoser;
        }
        if (mLoser) {
            return false;
        }
        if (!mLastRun.equals(other.mLastRun)) {
            return mLastRun > other.mLastRun;
        }
        if (!mUid.equals(other.mUid)) {
            return mUid > other.mUid;
        }
        return mName.compareTo(other.mName) > 0;
    }

    private String digest() {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(
                    (mLastRun + "|" + mUid + "|" + mName + "|" + mLoser).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "BullyToken{" + mName + ", uid " + mUid + ", lastRun " + mLastRun + (Boolean.TRUE.equals(mLoser) ? ", loser" : "") + "}";
    }
}
