package com.garvatec.config;

import android.os.Bundle;
import android.os.Handler;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.rest.EMResultReceiver;

/**
 * EMDebugConfigView.java
 * This is for the debug settings configuration
 *
 */
public class EMDebugConfigView extends EMDebugConfigHelperView {
	public EMDebugConfigView(EMCoreActivity aActivity, Bundle aBundle) {
		super(aActivity, aBundle);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	/**
	 * For doing the show
	 */
    @Override
    public void doShow() {
    	// The layout is set before any setup call, so view lookups made afterward resolve against
    	// debug_settings_config. The receiver is bound to this view before the fields and buttons
    	// are set up.
    	activity.setContentView(R.layout.debug_settings_config);
    	setupChoices();
    	
		em_receiver = new EMResultReceiver(new Handler());
    	em_receiver.setReceiver(this);

    	//Setup all field for the settings
    	setupCoreVersionName();
    	setupBaseUrlAdd();
    	setupUserName();
    	setupProfileTextView(); //Original variables for profile
    	
		//For all buttons
		setupButtons();				
	}
}
