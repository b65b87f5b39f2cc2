/*
 * Decides which metrics to collect from a loaded profile, and queues the wanted ones in a file in
 * the app's files directory until they are read for upload and dropped. loadProfile replaces the
 * wanted set and then notifies event callbacks of the change and of each parameter. submitMetric
 * and queryMetrics both consult that set. Each queued record is an int id, an int length and that
 * many payload bytes, so readQueue returns whole records back to back. The count given to
 * dropQueued must end on a record boundary for the rest to stay readable. Shared state is guarded
 * by the instance lock, and callbacks are invoked outside it.
 */
package com.ralvetor.mobile_performance.client;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The agent's client: the loaded profile says which metrics are wanted; wanted metrics are queued
 * in a file as records (int id, int length, bytes) until they are uploaded.
 */
public class IQClient {
    /** Event domain: the profile changed. */
    public static final int DOMAIN_PROFILE_CHANGED = 0x80000002;
    /** Event domain: a profile parameter; evd is the parameter's id, the data its value. */
    public static final int DOMAIN_PROFILE_PARAMETER = 0x80000008;
    /**
     * Compared part by part in compareAgentVersion.
     */
    private static final int[] AGENT_VERSION = {3, 4, 0};
    private static final String QUEUE_FILE = "iq_metrics.queue";

    private final Context mContext;
    /**
     * Metric id to the callback that queryMetrics calls; registering the same id again replaces
     * the earlier callback.
     */
    private final Map<Integer, MetricQueryCallback> mQueriable = new HashMap<Integer, MetricQueryCallback>();
    /**
     * Each entry is {domain, evd, callback}, and the same triple may be added more than once.
     */
    private final List<Object[]> mEventCallbacks = new ArrayList<Object[]>();
    /**
     * Empty until loadProfile runs, so until then nothing is queued or queried.
     */
    private Set<Integer> mProfileMetrics = new HashSet<Integer>();

    public IQClient(Context context) {
        mContext = context;
    }

    public synchronized void registerQueriableMetric(int metricID, MetricQueryCallback callback) {
        mQueriable.put(metricID, callback);
    }

    public synchronized boolean shouldSubmitMetric(int metricID) {
        return mProfileMetrics.contains(metricID);
    }

    /**
     * Queues the metric when the profile wants it, its payload treated for privacy.
     */
    public synchronized void submitMetric(Metric metric) {
        if (!shouldSubmitMetric(metric.getId())) {
            return;
        }
        // serialize returns how many bytes it wrote, and only that prefix of the 64 KiB buffer is
        // copied and treated.
        ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
        int length = metric.serialize(buffer);
        byte[] payload = PrivacyTreatment.treatBytes(metric.getId(), Arrays.copyOf(buffer.array(), length));
        try {
            // Opened in append mode, so records accumulate across calls until dropQueued rewrites
            // the file.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(queueFile(), true));
            try {
                // Id and length are written as big-endian 4-byte ints ahead of the payload; a
                // 3-byte payload, for example, takes 11 bytes in the file.
                out.writeInt(metric.getId());
                out.writeInt(payload.length);
                out.write(payload);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write loses this metric only, and the caller is not told.
            Log.d("IQAgent", "metric not queued", e);
        }
    }

    public synchronized void registerForEvent(int domain, int evd, IEventCallback callback) {
        mEventCallbacks.add(new Object[] {domain, evd, callback});
    }

    public synchronized void unregisterForEvent(int domain, int evd, IEventCallback callback) {
        for (int i = mEventCallbacks.size() - 1; i >= 0; i--) {
            Object[] r = mEventCallbacks.get(i);
            // A match needs the same callback object, not an equal one. Every matching entry is
            // removed, and walking backwards keeps the remaining indexes valid.
            if ((Integer) r[0] == domain && (Integer) r[1] == evd && r[2] == callback) {
                mEventCallbacks.remove(i);
            }
        }
    }

    /** -1, 0 or 1 as the agent's own version is older than, equal to or newer than the given one. */
    public int compareAgentVersion(int[] version) {
        for (int i = 0; i < AGENT_VERSION.length; i++) {
            // Missing parts of the given version count as 0, and parts beyond the agent's three
            // are ignored. For example, {3, 4} gives 0 against 3.4.0, while {3, 5, 1} gives -1 at
            // the second part.
            int other = i < version.length ? version[i] : 0;
            if (AGENT_VERSION[i] != other) {
                return AGENT_VERSION[i] < other ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Loads a profile: a metric id a line, and ID=VALUE lines for parameters.
     */
    public void loadProfile(InputStream in) throws IOException {
        Set<Integer> metrics = new HashSet<Integer>();
        Map<Integer, byte[]> parameters = new HashMap<Integer, byte[]>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                int eq = line.indexOf('=');
                // A line is a parameter only when its first '=' sits at index 4. The id is the
                // four characters before it and the value is everything after. For example,
                // "ABCD=on" gives parameter ABCD the UTF-8 bytes of "on", and a repeated id keeps
                // the last value.
                if (eq == 4) {
                    parameters.put(Metric.idFromString(line.substring(0, 4)), line.substring(5).getBytes(StandardCharsets.UTF_8));
                } else if (line.length() == 4) {
                    metrics.add(Metric.idFromString(line));
                }
            }
        } finally {
            reader.close();
        }
        // The new set is swapped in only after the whole stream is read, so a read error leaves
        // the previous profile in place and fires no events.
        synchronized (this) {
            mProfileMetrics = metrics;
        }
        // Events fire after the swap, so callbacks see the new profile. The change event comes
        // first, and the parameters follow in HashMap order, which is not fixed.
        fireEvent(DOMAIN_PROFILE_CHANGED, 0, new byte[0]);
        for (Map.Entry<Integer, byte[]> parameter : parameters.entrySet()) {
            fireEvent(DOMAIN_PROFILE_PARAMETER, parameter.getKey(), parameter.getValue());
        }
    }

    /** Asks each queriable metric that the profile wants for a fresh value. */
    public void queryMetrics() {
        // Matches are collected under the lock and the callbacks run after it is released, so a
        // callback can call back into this client.
        List<Map.Entry<Integer, MetricQueryCallback>> wanted = new ArrayList<Map.Entry<Integer, MetricQueryCallback>>();
        synchronized (this) {
            for (Map.Entry<Integer, MetricQueryCallback> e : mQueriable.entrySet()) {
                if (mProfileMetrics.contains(e.getKey())) {
                    wanted.add(e);
                }
            }
        }
        for (Map.Entry<Integer, MetricQueryCallback> e : wanted) {
            e.getValue().onMetricQuery(e.getKey(), null);
        }
    }

    /** The queued records, for upload. */
    public synchronized byte[] readQueue() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A missing queue file reads as an empty array.
        if (queueFile().exists()) {
            InputStream in = new FileInputStream(queueFile());
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return out.toByteArray();
    }

    /** Drops the first count bytes of the queue, once they are uploaded. */
    public synchronized void dropQueued(int count) throws IOException {
        // The whole queue is read first, then the file is truncated and rewritten from byte count
        // onwards; 30 queued bytes with count 11, for example, leave the last 19.
        byte[] queue = readQueue();
        FileOutputStream out = new FileOutputStream(queueFile());
        try {
            out.write(queue, count, queue.length - count);
        } finally {
            out.close();
        }
    }

    private File queueFile() {
        return new File(mContext.getFilesDir(), QUEUE_FILE);
    }

    private void fireEvent(int domain, int evd, byte[] data) {
        List<IEventCallback> targets = new ArrayList<IEventCallback>();
        synchronized (this) {
            for (Object[] r : mEventCallbacks) {
                // An entry registered with evd 0 matches every evd of its domain; otherwise the
                // evd must be equal. A callback registered for (DOMAIN_PROFILE_PARAMETER, 0), for
                // example, hears every parameter.
                if ((Integer) r[0] == domain && ((Integer) r[1] == 0 || (Integer) r[1] == evd)) {
                    targets.add((IEventCallback) r[2]);
                }
            }
        }
        for (IEventCallback callback : targets) {
            // Each callback gets its own ByteBuffer over the same array, so one callback moving
            // its position does not affect the next.
            callback.onEvent(domain, evd, ByteBuffer.wrap(data));
        }
    }
}
