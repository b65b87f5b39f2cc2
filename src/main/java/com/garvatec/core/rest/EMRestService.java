/*
 * Runs one form-encoded HTTP POST for each queued intent on the IntentService worker thread and
 * reports progress through the ResultReceiver passed in the intent. For each request it reads the
 * base URL and username from shared preferences and merges the intent's PARAMS JSON into form
 * fields. It also adds a timestamp and the app version code, then posts to the base URL. The
 * receiver gets STATUS_RUNNING before the request and then STATUS_SUCCESS or STATUS_FAIL, each
 * with a bundle carrying METHOD and RESULT.
 */
package com.garvatec.core.rest;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.util.EMMasterUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class EMRestService extends IntentService {

    /**
     * The system creates the service through this no-argument constructor; the name only labels
     * the worker thread.
     */
    public EMRestService() {
        super("GARVATEC REST SERVICE");
    }

    public EMRestService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle outB = new Bundle();

        ResultReceiver receiver = null;
        // getStringValue returns an empty string for an unset key, so an unconfigured URL ends the
        // request here as a failure without any network call.
        String baseUrl = EMMasterUtil.getStringValue(this, "CONFIG_BASE_URL");
        if(baseUrl.isEmpty()) {
            outB.putString("METHOD", intent.getStringExtra("METHOD"));
            outB.putString("RESULT", "base url is empty");
            receiver = (ResultReceiver) intent.getParcelableExtra("RECEIVER");
            if(receiver != null) {
                receiver.send(EMCoreConstant.STATUS_FAIL, outB);
            }
            return;
        }
        // An exception thrown while building or sending the request is caught below and reported
        // as STATUS_FAIL, with the exception message as RESULT.
        try {
            receiver = (ResultReceiver) intent.getParcelableExtra("RECEIVER");

            List<NameValuePair> params = new LinkedList<NameValuePair>();

            // The stored username goes in first; a PARAMS key also named username is added as a
            // second pair with the same name rather than replacing it.
            String username = EMMasterUtil.getStringValue(this, "CONFIG_USERNAME");
            params.add(new BasicNameValuePair("username", username));
            String jsonParams = intent.getStringExtra("PARAMS");
            String method = intent.getStringExtra("METHOD");

            outB.putString("METHOD", method);

            JSONObject json = new JSONObject(jsonParams);
            Iterator<String> iter = json.keys();

            while (iter.hasNext()) {
                String key = iter.next();
                // Each PARAMS value must be a JSON string; a number or nested object fails this
                // cast, and the final catch reports the request as failed.
                params.add(new BasicNameValuePair(key, (String) json.get(key)));
            }

            // Failures here are swallowed: if the package lookup throws, the ts pair is already
            // added and only version_code is left out.
            try {
                params.add(new BasicNameValuePair("ts", Long.toString(System.currentTimeMillis())));
                int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                params.add(new BasicNameValuePair("version_code", Integer.toString(versionCode)));
            } catch (Exception e) {};

            //check if this is register and post apps numbers
            if (method.equals("register")) {
                // Only register requests carry the installed-app count.
                params.add(new BasicNameValuePair("num_apps", Integer.toString(EMMasterUtil.getNumApps(this))));
            }

            // RUNNING is sent only after all parameters are built, so a malformed PARAMS value
            // fails without a RUNNING update first.
            if(receiver != null) {
                receiver.send(EMCoreConstant.STATUS_RUNNING, outB);
            }

            HttpPost httppost = new HttpPost(baseUrl);

            httppost.setEntity(new UrlEncodedFormEntity(params));
            HttpParams httpParameters = new BasicHttpParams();
            // The same constant bounds the connect wait, the socket read wait and the wait for a
            // pooled connection.
            HttpConnectionParams.setConnectionTimeout(httpParameters, EMCoreConstant.CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, EMCoreConstant.CONNECTION_TIMEOUT);
            ConnManagerParams.setTimeout(httpParameters, EMCoreConstant.CONNECTION_TIMEOUT);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            HttpResponse response = httpclient.execute(httppost);

            StatusLine statusLine = response.getStatusLine();
            // Only status 200 counts as success; any other status, for example 404 with reason Not
            // Found, becomes an EMException whose message reads 404:Not Found.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole body is buffered in memory and turned into a string with the platform
                // default charset.
                response.getEntity().writeTo(out);
                out.close();
                outB.putString("RESULT", out.toString());
                // On both branches the connection manager is shut down before the receiver is
                // notified or the exception is thrown.
                httpclient.getConnectionManager().shutdown();
                if(receiver != null) {
                    receiver.send(EMCoreConstant.STATUS_SUCCESS, outB);
                }
            } else {
                httpclient.getConnectionManager().shutdown();
                throw new EMException(statusLine.getStatusCode() + ":" + statusLine.getReasonPhrase());
            }
        } catch (EMException e) {
            outB.putString("RESULT", e.getMessage());
            if(receiver != null) {
                receiver.send(EMCoreConstant.STATUS_FAIL, outB);
            }
        } catch (ClientProtocolException e) {
            outB.putString("RESULT", e.getMessage());
            if(receiver != null) {
                receiver.send(EMCoreConstant.STATUS_FAIL, outB);
            }
        } catch (IOException e) {
            outB.putString("RESULT", e.getMessage());
            if(receiver != null) {
                receiver.send(EMCoreConstant.STATUS_FAIL, outB);
            }
        } catch (Exception e) {
            outB.putString("RESULT", e.getMessage());
            if(receiver != null) {
                receiver.send(EMCoreConstant.STATUS_FAIL, outB);
            }
        }
        // IntentService stops by itself once no intent is queued; stopSelf() here would drop the
        // queued requests.
    }
}
