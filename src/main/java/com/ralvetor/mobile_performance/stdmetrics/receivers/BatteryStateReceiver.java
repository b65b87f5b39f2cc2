/*
 * Turns Android battery broadcasts into metric submissions for the client: a battery event metric
 * (HW03 or HW0E), voltage and temperature in HW11, and battery percentage in UI09. beginListening
 * builds an intent filter from the metrics the client wants. Before registering, it pushes the
 * current sticky battery state through the receiver, so state exists before live broadcasts
 * arrive. Each ACTION_BATTERY_CHANGED stores the latest intent, which every getter reads. Power
 * and low-battery actions drive a small event state in mLastBatteryEvent that drops repeats, and
 * query callbacks let the agent pull metrics on demand. endListening resets state, so the next
 * start resends the initial event and UI09.
 */
package com.ralvetor.mobile_performance.stdmetrics.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.MetricQueryCallback;
import com.ralvetor.mobile_performance.client.ReceiverMetricSource;
import com.ralvetor.mobile_performance.client.metrics.hw.HW03;
import com.ralvetor.mobile_performance.client.metrics.hw.HW0E;
import com.ralvetor.mobile_performance.client.metrics.hw.HW11;
import com.ralvetor.mobile_performance.client.metrics.ui.UI09;

import java.nio.ByteBuffer;

public class BatteryStateReceiver extends ReceiverMetricSource{
	
	private static final String LOG_TAG = "IQAgent";
	/**
	 * Sentinel meaning no battery event has been submitted since the last reset; the next battery
	 * change then derives a starting event.
	 */
	private static final byte HW03_STATE_UNINITIALIZED = -1;
	
	private Context mContext;
	private UI09 ui09;
    private HW03 hw03;
    private HW0E hw0E;
    private HW11 hw11 = new HW11(); 
    private boolean mAgentIs3_2 = false;
    
	/**
	 * Last submitted event value, 0 to 4 as an index into hw03Strings, or the uninitialized
	 * sentinel.
	 */
	private byte mLastBatteryEvent;
	/**
	 * Null until the first ACTION_BATTERY_CHANGED arrives; the getters return fallback values
	 * while it is null.
	 */
	private Intent mLastBatteryState;
	
	// Battery event names, indexed by event value
    private static final String[] hw03Strings = new String[] {
    	" IQ_BATTERY_EVENT_LOW_BATTERY_WARNING",
    	" IQ_BATTERY_EVENT_POWER_OFF_DUE_TO_BATTERY",
    	" IQ_BATTERY_EVENT_CHARGER_CONNECTED",
    	" IQ_BATTERY_EVENT_CHARGER_DISCONNECTED",
    	" IQ_BATTERY_EVENT_CHARGE_COMPLETE"
  	};
	 
	private static final int[] METRIC_LIST = {HW03.ID,HW0E.ID,HW11.ID,UI09.ID};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
        	if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
        		Log.d(LOG_TAG,"BatteryState: ACTION_BATTERY_CHANGED");
        		mLastBatteryState = intent;
    			// Only the first battery change after a reset seeds the event state from the
    			// plugged and status extras.
    			if(mLastBatteryEvent == HW03_STATE_UNINITIALIZED) {
    				submitInitialBatteryEvent();
    			}
        		updateHW11();
        		submitUI09(false); 
        	}
            else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
            	Log.d(LOG_TAG,"BatteryState: ACTION_BATTERY_LOW");
            	// charger disconnected
            	if( mLastBatteryEvent == 3 
        			|| mLastBatteryEvent == HW03_STATE_UNINITIALIZED) {
            		// low battery warning
            		submitBatteryEventMetric((byte) 0);
            	}
            } 
            else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            	Log.d(LOG_TAG,"BatteryState: ACTION_POWER_CONNECTED");
            	// charge complete
            	if( mLastBatteryEvent != 4) {
            		// charger connected
            		submitBatteryEventMetric((byte) 2);
            	}
            	submitUI09(true);
            }
            else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            	Log.d(LOG_TAG,"BatteryState: ACTION_POWER_DISCONNECTED");
            	// low battery warning
            	if( mLastBatteryEvent != 0) {
            		// charger disconnected
            		submitBatteryEventMetric((byte) 3);
            	}
            }
        }
	
	};
	
	public BatteryStateReceiver(Context aContext, IQClient aclient) {
		super(aclient);
		mContext = aContext;
        hw03 = new HW03();
        hw0E = new HW0E();
        // A compare result of -1 against 3.4.0 selects the HW03 variant; otherwise HW0E is used
        // for battery events.
        mAgentIs3_2 = mClient.compareAgentVersion(new int[] {3,4,0}) == -1;
        resetState();
        // The agent can query these metrics on demand
        mClient.registerQueriableMetric(HW11.ID, new MetricQueryCallback() {
			public void onMetricQuery(int metricID, ByteBuffer extraData) {
				submitHW11();
			}
		});
		mClient.registerQueriableMetric(UI09.ID, new MetricQueryCallback() {
			public void onMetricQuery(int metricID, ByteBuffer extraData) {
				submitUI09(true);
			}
		});
		// Only the event variant that submitVariantBatteryMetric sends is registered as queriable.
		int batteryMetricId = HW0E.ID;
		if (mAgentIs3_2) {
			batteryMetricId = HW03.ID;
		}
		mClient.registerQueriableMetric(batteryMetricId, new MetricQueryCallback() {
			public void onMetricQuery(int metricID, ByteBuffer extraData) {
				submitVariantBatteryMetric();
			}
		});
	}
	
	private void resetState() {
		mLastBatteryEvent = HW03_STATE_UNINITIALIZED;
        // A null ui09 makes the next submitUI09 send unconditionally.
        ui09 = null;
	}
	
	@Override
	protected void beginListening() {
		updateIntentRegistration();
	}
	
	@Override
	protected void endListening() {
		mContext.unregisterReceiver(mReceiver);
		resetState();
		Log.d(LOG_TAG, "BatteryStateReceiver unregistered");
	}

	@Override
	protected int[] getMetricList() {
		return METRIC_LIST;
	}
	
	private byte getScaledBatteryLevel() {
		int level = mLastBatteryState.getExtras().getInt(BatteryManager.EXTRA_LEVEL,-1);
		int scale = mLastBatteryState.getExtras().getInt(BatteryManager.EXTRA_SCALE,-1);
		Log.d(LOG_TAG,"Battery level:" + level + " scale:" + scale);
		byte scaledLevel = -1;
		// Rounds to the nearest percent. For example, level 37 and scale 50 give (3700 + 25) / 50
		// = 74. A missing or zero scale passes the raw level through, and a negative level yields
		// -1.
		if(level >= 0) {
			if(scale > 0) {
				level = (level * 100 + scale/2) / scale;
				scaledLevel = (byte)level;
			}
			else {
				scaledLevel = (byte) level;
			}
		}
		return scaledLevel;
	}
	
	private byte getBatteryLevel() {
		// Returns -3 when the intent reports no battery and carries no level, and -1 when no
		// battery state has arrived yet.
		byte batteryLevel = -3;
		if(mLastBatteryState != null) {
			if(!mLastBatteryState.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true) && !mLastBatteryState.hasExtra(BatteryManager.EXTRA_LEVEL)) {
				Log.d(LOG_TAG,"Device reported no battery!  Wow!");
			}
			else {
				batteryLevel = getScaledBatteryLevel();
			}
		} 
        else {
        	batteryLevel = -1;
        }
		return batteryLevel;
	}
	
	private void submitChargeComplete(byte batteryLevel) {
		// Charge complete is emitted only once the level reaches 99 and the last event is charger
		// connected.
		if(batteryLevel >= 99) {
			// charger connected
			if(mLastBatteryEvent == 2) {
				// charge complete
				submitBatteryEventMetric((byte) 4);
			}
		}
	}
	
	private void submitUI09(boolean force) {
		byte batteryLevel = getBatteryLevel();
		// UI09 is sent on the first call, on a level change, or when forced. The charge-complete
		// check runs in every case.
		if (ui09 == null) {
			ui09 = new UI09(batteryLevel);  			                    	
			force = true;
		} else {
			if (ui09.ucBatteryPercentage != batteryLevel) {
				ui09.ucBatteryPercentage = batteryLevel;
				force = true;
			}
		}
		Log.d(LOG_TAG,"BatteryState scaledLevel " + Byte.toString(batteryLevel));
		
		if(force) {
			mClient.submitMetric(ui09);
		}
		submitChargeComplete(batteryLevel);
	}
	
	private byte getVoltageTenths() {
		byte returnVal = 0;
		if(mLastBatteryState != null) {
			int millivolts = mLastBatteryState.getExtras().getInt(BatteryManager.EXTRA_VOLTAGE);
			// Converts millivolts to tenths of a volt, so 4200 mV gives 42; the byte cast wraps
			// above 12799 mV.
			returnVal = (byte)(millivolts/100);
		}
		return returnVal;
	}
	
	private byte getTemperature() {
		byte returnVal = -1;
		if(mLastBatteryState != null) {
			int tempTenths = mLastBatteryState.getExtras().getInt(BatteryManager.EXTRA_TEMPERATURE);
			// Converts tenths of a degree to whole degrees, truncating toward zero, so 315 gives
			// 31.
			returnVal = (byte)(tempTenths/10);
		}
		return returnVal;
	}
	
	private void updateHW11() 
	{
		hw11.ucVoltage = getVoltageTenths();
		hw11.scTemperature = getTemperature();
	}
	
	private void submitHW11() {
		updateHW11();
		mClient.submitMetric(hw11);
	}

    private void submitBatteryEventMetric(byte batteryEvent) {
    	// Repeated events are dropped. Both variants are updated, so a later query returns the
    	// latest event whichever variant is active.
    	if(batteryEvent != mLastBatteryEvent) {
        	mLastBatteryEvent = batteryEvent;
        	Log.d(LOG_TAG,"submitBatteryEventMetric with : " + Byte.toString(batteryEvent) + hw03Strings[batteryEvent]);
            hw03.ucBatteryEvent =  batteryEvent;
            hw0E.ucBatteryEvent =  batteryEvent;
            submitVariantBatteryMetric();
    	}
    }

	private void submitVariantBatteryMetric() {
		if(mAgentIs3_2) {
			mClient.submitMetric(hw03);
		}
		else {
			mClient.submitMetric(hw0E);
		}
	}
	
	private void submitInitialBatteryEvent() {
		// charger disconnected
		byte batteryEvent = 3;
		int powerConnectState = mLastBatteryState.getExtras().getInt(BatteryManager.EXTRA_PLUGGED);
		if(powerConnectState != 0) {
			// charger connected
			batteryEvent = 2;
			if(mLastBatteryState.getExtras().getInt(BatteryManager.EXTRA_STATUS) == BatteryManager.BATTERY_STATUS_FULL) {
				// charge complete
				batteryEvent = 4;
			}
		}
		submitBatteryEventMetric(batteryEvent);
	}
	
	private void updateIntentRegistration() {
		Log.d(LOG_TAG,"BatteryStateReceiver.updateIntentRegistration()");
		// Low-battery and power intents are added only when an event metric is wanted. Battery
		// changes are always needed for levels, voltage and seeding.
		boolean processBatteryEvents = mClient.shouldSubmitMetric(HW03.ID) || mClient.shouldSubmitMetric(HW0E.ID);
		if(processBatteryEvents || mClient.shouldSubmitMetric(HW11.ID) || mClient.shouldSubmitMetric(UI09.ID)) {
			Log.d(LOG_TAG,"BatteryStateReceiver.updateIntentRegistration() - registering for intents");
	    	IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
	    	if(processBatteryEvents) {
	    		Log.d(LOG_TAG,"BatteryStateReceiver.updateIntentRegistration() - adding battery event intents");
	    		filter.addAction(Intent.ACTION_BATTERY_LOW);
	        	filter.addAction(Intent.ACTION_POWER_CONNECTED);
	        	filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
	    	}
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		    // Registering a null receiver returns the current sticky battery intent. Feeding it
		    // through onReceive sets state before live registration, which itself receives the
		    // sticky intent again. UI09 then resubmits only if the level changed.
		    Intent batteryStatus = mContext.registerReceiver(null, ifilter);
			mReceiver.onReceive(mContext, batteryStatus);
            mContext.registerReceiver(mReceiver, filter);      
			Log.d(LOG_TAG,"BatteryStateReceiver registered");
		}
	}
    
}
