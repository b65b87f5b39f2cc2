package com.lannelix.mpm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.model.EMTSyncData;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Started by the sync alarm; syncs when the collector is on and always reschedules the next alarm.
 */
public class EMSyncService extends Service implements EMRestResultHandler {
    private static final String TAG = "EMSyncService";

    @Override
    public IBinder onBind(Intent aIntent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent aIntent, int aFlags, int aStartId) {
        // A sticky restart can deliver a null intent; no sync runs then, and the service stops.
        if (aIntent != null) {
            performSync();
        } else {
            stopSelf();
        }
        return Service.START_STICKY;
    }

    /**
     * Performs a sync if the data collector is on, and then updates the last sync time and the sync
     * alarm.
     */
    private void performSync() {
        boolean isMeterOn = EMActivity.getAgentEnabled(this);
        if (isMeterOn) {
            EMUserDevice userDevice = EMUserDevice.create(this);
            EMRestMethods.sync(userDevice);
        } else {
            // No reply will come to stop the service.
            stopSelf();
        }
        // Runs even when the collector is off or the reply is still pending, so the alarm always
        // moves one day forward.
        EMStartTimerReceiver.updateLastSyncTime(this);
    }

    @Override
    public EMResultReceiver getResultReceiver() {
        return new EMResultReceiver(new Handler(), new EMResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int aResultCode, Bundle aResultData) {
                // A successful sync reply is processed and a failed request stops the
                // service; other replies are ignored.
                if (aResultData.getString("METHOD").equals("sync")
                        && aResultCode == EMCoreConstant.STATUS_SUCCESS) {
                    String resultDataJson = aResultData.getString("RESULT");
                    handleSyncResult(resultDataJson);
                } else if (aResultCode == EMCoreConstant.STATUS_FAIL) {
                    stopSelf();
                }
            }
        });
    }

    private void handleSyncResult(String resultDataJson) {
        EMTSyncData syncData = getSyncData(resultDataJson);
        if (syncData != null) {
            EMUserDevice userDevice = EMUserDevice.create(this);
            userDevice.processSyncData(syncData);
            // The upload is logged only when the sync data asks for it.
            if (userDevice.isTriggerUploadStatusTrue()) {
                userDevice.sendMetricUpload();
                userDevice.logMetricAction("", "SERVICE_TRIGGERED_UPLOAD", "INITIATED");
            }
        }
        // The service stops once the reply is handled, whether or not its sync data parses.
        stopSelf();
    }

    /**
     * @param jsonString the json result from sync
     * @return The {@link EMTSyncData} object, or null if some error prevented the object from being
     *         returned
     */
    private static EMTSyncData getSyncData(String jsonString) {

        // The TypeToken keeps the generic element type that erasure would drop, so data parses as
        // EMTSyncData.
        Type type = new TypeToken<EMResultData<EMTSyncData>>() {
        }.getType();
        EMResultData<EMTSyncData> syncResultData = null;
        try {
            syncResultData = new Gson().fromJson(jsonString, type);
        } catch (JsonSyntaxException e) {
        }

        // Malformed JSON, or a reply with no data, gives null.
        return syncResultData != null ? syncResultData.data : null;
    }
}
