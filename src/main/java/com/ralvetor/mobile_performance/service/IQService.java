/*
 * Android service that wires the agent together: onCreate builds the client, registers the
 * shutdown and privacy receivers, starts the metric sources, loads the profile named in APP_DATA
 * from the assets, listens for the upload broadcast and announces readiness. An upload broadcast
 * queries metrics, reads the queue and posts it Base64-encoded in a form to CONFIG_BASE_URL on a
 * background thread, dropping the sent bytes only on a successful answer. onDestroy and
 * cleanShutdown share stopWork, which mRunning guards so teardown runs once.
 */
package com.ralvetor.mobile_performance.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Base64;

import com.ralvetor.mobile_performance.client.IMetricSource;
import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.nonstdmetrics.receivers.UI38Generator;
import com.ralvetor.mobile_performance.service.support.IServiceReceiver;
import com.ralvetor.mobile_performance.service.support.PrivacyHandler;
import com.ralvetor.mobile_performance.service.support.ShutdownReceiver;
import com.ralvetor.mobile_performance.stdmetrics.html5survey.Html5Manager;
import com.ralvetor.mobile_performance.stdmetrics.oneshots.GenIP26;
import com.ralvetor.mobile_performance.stdmetrics.receivers.BatteryStateReceiver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The metering service that the election starts: it collects the metrics that the app's profile
 * lists and uploads them when the app asks.
 */
public class IQService extends Service {
    private static final String LOG_TAG = "IQAgent";
    private static final String UPLOAD_ACTION = "com.ralvetor.mobile_performance.UPLOADAHE9";
    private static final String READY_ACTION = "com.ralvetor.mobile_performance.IQCLIENT_READY";

    private IQClient mClient;
    private final List<IServiceReceiver> mReceivers = new ArrayList<IServiceReceiver>();
    private final List<IMetricSource> mSources = new ArrayList<IMetricSource>();
    private Html5Manager mHtml5Manager;
    /**
     * Set at the end of onCreate and cleared by stopWork, so teardown runs only once whether
     * onDestroy, cleanShutdown or both reach it.
     */
    private boolean mRunning = false;

    private final BroadcastReceiver mUploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            upload();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is reached only by starting it and by the
        // broadcasts it registers for.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mClient = new IQClient(this);
        mReceivers.add(new ShutdownReceiver(this));
        mReceivers.add(new PrivacyHandler(this, mClient));
        for (IServiceReceiver r : mReceivers) {
            r.registerReceiver();
        }
        mSources.add(new BatteryStateReceiver(this, mClient));
        mSources.add(new UI38Generator(this, mClient));
        new GenIP26(this, mClient);
        mHtml5Manager = Html5Manager.getInstance(this);
        mHtml5Manager.startup();

        // When the named asset can't be opened, the IOException is only logged and startup goes on
        // without a profile.
        String profile = appData().getString("ciq_default_profile", "");
        try {
            mClient.loadProfile(getAssets().open(profile));
        } catch (IOException e) {
            Log.d(LOG_TAG, "profile not loaded: " + profile, e);
        }
        // Sources start after the profile load; a ReceiverMetricSource's startListening asks the
        // client which of its metrics the profile wants.
        for (IMetricSource s : mSources) {
            s.startListening();
        }

        IntentFilter uploadFilter = new IntentFilter(UPLOAD_ACTION);
        uploadFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered only after setup, so an upload request can't arrive before the client and
        // sources are ready.
        registerReceiver(mUploadReceiver, uploadFilter);
        mRunning = true;

        // Broadcast last, once uploads can be received.
        Intent ready = new Intent(READY_ACTION);
        ready.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(ready);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then runs the whole setup again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopWork();
        super.onDestroy();
    }

    /** Undoes everything onCreate set up, then stops the service. */
    public void cleanShutdown() {
        Log.d(LOG_TAG, "IQService clean shutdown");
        // stopWork runs first, so the onDestroy that follows stopSelf finds mRunning false and
        // does nothing.
        stopWork();
        stopSelf();
    }

    /**
     * Synchronized with the mRunning check, so two callers can't both tear down.
     */
    private synchronized void stopWork() {
        if (!mRunning) {
            return;
        }
        mRunning = false;
        // unregisterReceiver throws IllegalArgumentException for a receiver no longer registered;
        // the mRunning check keeps this from running twice.
        unregisterReceiver(mUploadReceiver);
        for (IMetricSource s : mSources) {
            s.stopListening();
        }
        for (IServiceReceiver r : mReceivers) {
            r.unregister();
        }
        mHtml5Manager.shutDown();
    }

    private SharedPreferences appData() {
        // APP_DATA holds the profile name, server URL and credentials that this class reads.
        return getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
    }

    /**
     * Queries the profile's metrics, then posts the queue as upload_data in the background; the
     * uploaded records leave the queue once the server took them.
     */
    private void upload() {
        // Queries come first, so records that queries submit can be part of this upload.
        mClient.queryMetrics();
        final byte[] queue;
        try {
            // If the queue can't be read, the failure is logged and nothing is posted.
            queue = mClient.readQueue();
        } catch (IOException e) {
            Log.d(LOG_TAG, "queue unreadable", e);
            return;
        }
        // An empty queue sends no request.
        if (queue.length == 0) {
            return;
        }
        SharedPreferences appData = appData();
        // An empty URL makes new URL throw on the worker thread, where the exception is logged.
        final String url = appData.getString("CONFIG_BASE_URL", "");
        // Every value is URL-encoded; Base64 output contains '+', '/' and '=', which would
        // otherwise break the form.
        final String form = "method=upload_data"
                + "&username=" + encode(appData.getString("CONFIG_USERNAME", ""))
                + "&user_device_id=" + encode(appData.getString("USER_DEVICE_ID", ""))
                + "&token=" + encode(appData.getString("TOKEN", ""))
                + "&base_64_data=" + encode(Base64.encodeToString(queue, Base64.NO_WRAP));
        // The post runs off the calling thread, since Android forbids network I/O on the main
        // thread, where onReceive runs.
        new Thread() {
            @Override
            public void run() {
                try {
                    // The length read before the post is passed, so the drop covers just the bytes
                    // that were sent.
                    if (post(url, form)) {
                        mClient.dropQueued(queue.length);
                    }
                } catch (Exception e) {
                    // Any failure, such as a bad URL, I/O or an unparsable answer, is logged and
                    // leaves the queue as it was.
                    Log.d(LOG_TAG, "upload failed", e);
                }
            }
        }.start();
    }

    private static String encode(String value) {
        try {
            // Every Java platform supports UTF-8, so the UnsupportedEncodingException caught below
            // is not expected.
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the server answered with a successful result. */
    private static boolean post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each time out after 60 seconds, so a stalled server ends the
        // thread with an exception.
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(60000);
        // Output with getOutputStream makes the request a POST, with the form as its body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        // A status other than 200 counts as failure, and the body is not read.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return false;
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which the > 0 test also stops on.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        in.close();
        // {"result":1} gives true, while a missing result gives optInt's 0 and counts as failure;
        // a body that isn't JSON throws JSONException.
        return new JSONObject(body.toString("UTF-8")).optInt("result") != 0;
    }
}
