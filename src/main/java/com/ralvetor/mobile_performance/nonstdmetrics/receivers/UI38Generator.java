package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.ralvetor.mobile_performance.client.IMetricSource;
import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.MetricQueryCallback;
import com.ralvetor.mobile_performance.client.metrics.ui.UI38;

import java.nio.ByteBuffer;

/**
 * A class that generates UI38 (screen brightness level) metrics.
 */
public class UI38Generator implements IMetricSource {

  private boolean listening = false;
  private Context mContext;
  private UI38 ui38;
  private IQClient iqClient;
  private boolean screenOn;
  private BroadcastReceiver backlightReceiver;

  public UI38Generator(Context aContext, IQClient aclient) {

    iqClient = aclient;
    mContext = aContext;
    // Assumed on at creation, since the receiver only reports later on/off changes.
    screenOn = true;
    ui38 = new UI38();

    iqClient.registerQueriableMetric(
      UI38.ID,
      new MetricQueryCallback() {
        // A query submits a fresh sample using the last known screen state.
        public void onMetricQuery(int metricID, ByteBuffer extraData) {
          submitUI38();
        }
        
      });

    //
    // This receiver is notified when the screen is turned on/off
    //
    backlightReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
          // Screen is off, so the screen brightness is 0
          screenOn = false;
        }

        else if (Intent.ACTION_SCREEN_ON.equals(action)) {
          // Screen is on, so the screen brightness is grabbed right away
          screenOn = true;
        }

        // Runs for both on and off broadcasts, so every screen change submits a value.
        submitUI38();
      }
    };
    
  }

  public void onProfileChanged() {
    boolean wantMetric = iqClient.shouldSubmitMetric(UI38.ID);
    // Registers or unregisters only when the wanted state differs, so the receiver is never
    // registered twice.
    if( listening != wantMetric ) {
      if( listening ) {
        stopListening();
      } else {
        IntentFilter ifilt = new IntentFilter();
        ifilt.addAction(Intent.ACTION_SCREEN_OFF);
        ifilt.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(backlightReceiver, ifilt);
        listening = true;
        Log.d("IQAgent", "UI38 receiver registered");
      }
    }
  }
  
  public void startListening() {
    // Handled by onProfileChanged
    onProfileChanged();
  }

  public void stopListening() {
    if( listening ) {
      // The guard matters because unregisterReceiver throws for a receiver that is not registered.
      mContext.unregisterReceiver(backlightReceiver);
      listening = false;
      Log.d("IQAgent", "UI38 receiver unregistered");
    }
  }


  public void submitUI38() {
    // Stays 0 while the screen is off.
    byte bright = 0;
    if (screenOn) {
      try {
        int intBright = 
          Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

        //
        // Standard calculation to convert the brightness int to a percentage
        //
        // Maps 0..255 to 0..100, e.g. 128 gives 12800 / 255 = 50; results up to 127 fit a byte.
        bright = (byte) ((intBright*100) / 255);
      } catch (Settings.SettingNotFoundException e) {
        // -1 marks an unreadable setting, distinct from 0 for a dark screen.
        bright = -1;
        Log.d("IQAgent", "Brightness setting failure " + e);
      }
    }

    // The same UI38 object is reused for every submission.
    ui38.ucScrnBrightLvl = bright;
    iqClient.submitMetric(ui38);
  }

  
}
