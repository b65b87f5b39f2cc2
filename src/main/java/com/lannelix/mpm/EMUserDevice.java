/*
 * Extends the core user device with country-based defaults and date-based rate limiting of
 * repeated actions. create loads stored state and then runs init, which also saves the default
 * profile for the device's country to shared prefs. checkToAskUser and checkAndRunAction keep one
 * "dd/MM/yyyy" date per key in the APP_DATA prefs. They let a key through only once
 * duration_to_ask_again units of time_measurement have passed since that date, and then store
 * today. runAction acts on a single key by sending the upload broadcast. logMetricAction sends a
 * log request and records today under the successful-submission key.
 */
package com.lannelix.mpm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EMUserDevice extends EMCoreUserDevice {
	/**
	 * Together with time_measurement this sets the wait between repeats to one day.
	 */
	int duration_to_ask_again = 1;
	int time_measurement = Calendar.DAY_OF_MONTH; 
	
	private EMCoreUserDevice userDevice;

	private EMUserDevice(Context aContext) {
		context = aContext;
		// getUserDevice hands back this same object through this field, typed as the core class.
		userDevice = this;
	}

	public static EMUserDevice create(Context aContext) {
		EMUserDevice userDevice = new EMUserDevice(aContext);
		// load runs before init, so setDefaultProfile looks up the country code only after stored
		// state is loaded.
		userDevice.load();
		userDevice.init();
		return userDevice;
	}

	@Override
	protected void init() {
		super.init();
		setDefaultProfile();
	}

	private void setDefaultProfile() {
		// Because init runs on every create, the default profile is rewritten to shared prefs each
		// time a device is built.
		String profile = EMAppConfig.getDefaultProfile(getCountryCode());
		SharedPreferences.Editor edit = EMMasterUtil.getSharedPrefs(getContext()).edit();
		edit.putString("ciq_default_profile", profile);
		edit.commit();
	}

	@Override
	public int getRewardModeInt() {
		return EMAppConfig.getEMRewardMode(getCountryCode());
	}
	
	/**
	 * Log a metric action and store today as the last successful metric submission date.
	 */
	public void logMetricAction(String metricId, String action, String result) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", getUserDeviceId()));
		params.add(new BasicNameValuePair("token", getToken()));
		params.add(new BasicNameValuePair("metric_id", metricId));
		params.add(new BasicNameValuePair("result", result));
		params.add(new BasicNameValuePair("action", action));
		

		EMRestMethods.sendRequest(this, "log_metric_action", params);
		
		// Today's date is saved right after the request is issued; nothing here looks at the
		// reply.
		SharedPreferences appData = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
		
		// The date is stored as dd/MM/yyyy text, the same pattern both check methods parse, so the
		// time of day is dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		String currDateStr = sdf.format(Calendar.getInstance().getTime());
		
		saveProcessingDate("LAST_DATE_METRIC_SUBMITED_SUCCESSFULLY",  currDateStr, appData.edit());
		
	}

	
	@SuppressLint("SimpleDateFormat")
	public boolean checkToAskUser(String aDate)
	{
		// The first call with no stored date returns true and records today. A stored date that
		// fails to parse returns false and is replaced by today.
		boolean result = true;
		SharedPreferences appData = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
		String lastDateStr = appData.getString(aDate, "");
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Calendar c = Calendar.getInstance();
		Date currDate = c.getTime();
		c.add(time_measurement, duration_to_ask_again);
		
		if (lastDateStr.isEmpty())
		{	
			saveProcessingDate(aDate,  sdf.format(currDate), appData.edit());
		}
		else
		{
			try{
			//-- date to ask again plus some time -----------------
			Date dateAskedPlus = sdf.parse(lastDateStr);
			// The stored date parses as midnight of that day, and adding one day gives the next
			// midnight. If yesterday was stored, that midnight is today's, which is before now, so
			// the result is true and today is saved. If today was stored, the result stays false
			// until the next calendar day.
			c.setTime(dateAskedPlus);
			c.add(time_measurement, duration_to_ask_again);
			//-----------------
			
			if (c.getTime().before(currDate))
			{	
				saveProcessingDate(aDate,  sdf.format(currDate), appData.edit());
			}
			else
				result = false;
			}
			catch(ParseException pe)
			{
				saveProcessingDate(aDate,  sdf.format(currDate), appData.edit());
				result = false;
			}
		}
		return result;
	}
	
	public void checkAndRunAction(String aAction)
	{
		SharedPreferences appData = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
		
		String lastDateStr = appData.getString(aAction, "");
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		Calendar c = Calendar.getInstance();
		Date currDate = c.getTime();
		c.add(time_measurement, duration_to_ask_again);
		
		// do action first time!!!		
		if (lastDateStr.isEmpty())
		{	
			// With no stored date the action runs at once and today is recorded as its last run.
			runAction(aAction);

			saveProcessingDate(aAction,  sdf.format(currDate), appData.edit());
		}
		else
		{
			try{
			Date dateToAskAgain = sdf.parse(lastDateStr);
			c.setTime(dateToAskAgain);
			c.add(time_measurement, duration_to_ask_again);
			
			// This uses the same one-day rule as checkToAskUser: the action runs again only from
			// the calendar day after the stored date.
			if (c.getTime().before(currDate))
			{
				runAction(aAction);
				
				saveProcessingDate(aAction,  sdf.format(currDate), appData.edit());
			}
			}
			catch (ParseException e) {
				if (EMCoreConstant.DEBUG) e.printStackTrace();
				// The unreadable date is replaced, so the action runs again a day later.
				saveProcessingDate(aAction,  sdf.format(currDate), appData.edit());
			}
		}
	}
	
	public void runAction(String aAction)
	{
		 
		// Only LAST_DATE_METRIC_SUBMITED has an effect, sending the upload broadcast; the other
		// two keys and any unknown string do nothing.
		if (aAction.compareTo("LAST_DATE_METRIC_ASKED") == 0)
		{
		}
		else
			if (aAction.compareTo("LAST_DATE_METRIC_SUBMITED_SUCCESSFULLY") == 0)
			{
			}
			else 
				if (aAction.compareTo("LAST_DATE_METRIC_SUBMITED") == 0)
				{					
					sendMetricUpload();
				}
	}
	
	void saveProcessingDate(String action, String aDate, SharedPreferences.Editor aEditor)
	{
		aEditor.putString(action, aDate);
		// commit writes synchronously, so a read right after this sees the new date.
		aEditor.commit();
	}
	
	public void sendMetricUpload()
	{
		// Sends an implicit broadcast with this action and the default category; receivers
		// registered for that action carry out the upload.
		Intent uploadIntent = new Intent();
		uploadIntent.setAction("com.ralvetor.mobile_performance.UPLOADAHE9");
		uploadIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		context.sendBroadcast(uploadIntent);
	}
	
	public EMCoreUserDevice getUserDevice() {
		return userDevice;
	}

}
