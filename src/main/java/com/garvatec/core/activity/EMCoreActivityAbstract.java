package com.garvatec.core.activity;

import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.garvatec.config.EMConfigSettings;
import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;

/**
 * Core activity (Abstract)
 *
 */
public abstract class EMCoreActivityAbstract extends SherlockFragmentActivity 
		implements EMResultReceiver.Receiver, EMRestResultHandler, EMButtonInterface {
	// Core fields
	protected static final String TAG = "EMActivity";
	
	// Core methods
	
	/**
	 * Core Config for certain profile
	 *  
	 * @param debug true - enables debug mode.
	 */
	public void configCoreProfile(String defaultProfile, boolean debug) {
		// Set debug mode here first
		EMCoreConstant.DEBUG = debug;
		
		// EMCoreConstant.DEBUG is global and set before configDebug() runs, so the debug receiver
		// and notification see the new value.
		if (EMCoreConstant.DEBUG) configDebug();
		
		// Setup profile 
		String currProfile = EMMasterUtil.getKeyValue(this, "KEY_CONFIG_CURRENT_PROFILE");
		// A stored profile always wins. The default profile is written only when none has been
		// saved yet.
		if (TextUtils.isEmpty(currProfile)) {
			EMConfigSettings configSettings = new EMConfigSettings(this);
			configSettings.setProfileConfig(this, defaultProfile);
		}
	}
	
	/**
	 * Core Config with default URL
	 */
	public void configCoreDefault(String userName, String baseUrl) {
		// Base URL config
		// A stored value always wins. The given defaults are written only on the first run, or
		// when the stored values are empty.
		if (TextUtils.isEmpty(EMMasterUtil.getKeyValue(this, "CONFIG_BASE_URL"))) {
			EMMasterUtil.setKeyValue(this, "CONFIG_BASE_URL", baseUrl);
    	}
		
		// Username config
		if (TextUtils.isEmpty(EMMasterUtil.getKeyValue(this, "CONFIG_USERNAME"))) {
			EMMasterUtil.setKeyValue(this, "CONFIG_USERNAME", userName);
		}
	}
	
	public abstract void configCore();
	public abstract void configDebug();
	
	public abstract void onCreateDefaultLogic();
	public abstract void onCreateSyncLogic();
	
	public abstract void resetUserDevice();
	public abstract EMCoreUserDevice getUserDevice();
	public abstract EMResultReceiver getResultReceiver();
	protected abstract void processRestResultMethods(String method, String resultDataJson);
	public abstract void processRestResultErrorsCustom(String method, String resultDataJson) throws EMException;
	
	// Views
	public abstract boolean hasPreRegisterView();	    
	public abstract EMView getMainView();
	public abstract EMView getWelcomeView();
	
	// Agent
	public abstract String getAgentStatus();
	public abstract void onHandleAgent();
	public abstract void stopAgent();
}
