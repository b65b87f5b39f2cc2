/*
 * Shows a debug screen with one field for each stored setting plus the user name and base URL,
 * saves edited values one group at a time, and switches whole profiles from a dialog. doShow sets
 * the layout, fills every field through setDebugProfile and then wires the buttons, so the lookups
 * find the views the layout created. Picking a profile runs EMConfigSettings.setProfileConfig,
 * refreshes the fields and then calls restartApp with a message.
 */
package com.garvatec.config;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.util.EMMasterUtil;

/**
 * EMDebugProfileConfig.java
 * This is for the debug profile configuration
 *
 */
public class EMDebugProfileConfig extends EMDebugConfigHelperView {
	public EMDebugProfileConfig(EMCoreActivity aActivity, Bundle aBundle) {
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
    	// The layout must be set before anything below calls findViewById; otherwise every lookup
    	// returns null.
    	activity.setContentView(R.layout.debug_profile);
		setDebugProfile();
		
		//Buttons listener
		setImageButtons();
		
	}
    
    /**update the Profile**/
    protected void setDebugProfile(){
    	// Each field shows what getKeyValue returns for its key, with the device's own reading
    	// passed as the default value.
    	setTextViewProfile(R.id.countryCodeValue, "COUNTRY_CODE_DEBUG" , this.activity.getUserDevice().getCountryCode());
		setTextViewProfile(R.id.cityNameValue, "KEY_CONFIG_CITY_DEBUG", this.activity.getUserDevice().getCityName());
		setTextViewProfile(R.id.latitudeValue, "KEY_CONFIG_LATITUDE_DEBUG", this.activity.getUserDevice().getLatitude().toString());
		setTextViewProfile(R.id.longitudeValue, "KEY_CONFIG_LONGITUDE_DEBUG", this.activity.getUserDevice().getLongitude().toString());
		setTextViewProfile(R.id.zipCodeValue, "KEY_CONFIG_ZIPCODE_DEBUG", this.activity.getUserDevice().getZipCode());
		setTextViewProfile(R.id.commonOperatorValue, "COMMON_OPERATOR_DEBUG", this.activity.getUserDevice().getCommonOperatorName());
		setTextViewProfile(R.id.phoneNumberValue, "PHONE_NUMBER_DEBUG", this.activity.getUserDevice().getPhoneNumber());
		setTextViewProfile(R.id.imeiValue, "IMEI_DEBUG", this.activity.getUserDevice().getImei());
		// User name and base URL have no device reading, so the stored value for the same key is
		// passed as its own default.
		setTextViewProfile(R.id.userNameValue, "CONFIG_USERNAME", EMMasterUtil.getKeyValue(activity, "CONFIG_USERNAME"));
		setTextViewProfile(R.id.baseUrlValue, "CONFIG_BASE_URL", EMMasterUtil.getKeyValue(activity, "CONFIG_BASE_URL"));
		setupProfileTextView();
    }
    
	private void setTextViewProfile(int aTextViewId, String aKey, String aDefaultValue) {
		TextView textView = (TextView) activity.findViewById(aTextViewId);
		// An id missing from the current layout returns null and is skipped without error.
		if(textView!=null) {
			textView.setText(EMMasterUtil.getKeyValue(activity,  aKey, aDefaultValue));
		}		
	}
	
	
	/**
	 * Setting the different profile
	 * @param aProfileName name of the profile
	 */
	private void setProfile(String aProfileName) {
		// The constructor loads the stored values, but setProfileConfig clears them right away, so
		// they play no part in the result.
		EMConfigSettings configSettings = new EMConfigSettings(this.activity);
		configSettings.setProfileConfig(activity, aProfileName);
		//update the profile
		this.setDebugProfile();
		
	}
	
	/**
	 * Display a pop up for profile setting
	 */
	public void setCustomProfile(){
		
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        builderSingle.setIcon(R.drawable.mpmlogo_settings);
        builderSingle.setTitle("Select One Name:-");
        // The rows list the names from KEY_LIST_PROFILES in order; empty entries are skipped, so
        // no blank row appears.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice);
        
        //For getting profiles key
        for(String profileName : this.getListValues(KEY_LIST_PROFILES)) {
        	if(!TextUtils.isEmpty(profileName)) {
        		arrayAdapter.add(profileName);
        	}
        }
        
        // Cancel only closes the dialog; no setting changes.
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position of the tapped row in the adapter, so it maps straight to a
                // name added by the loop above.
                final String strName = arrayAdapter.getItem(which);
                setProfile(strName);
                // The settings are stored before restartApp is called, so the restarted app reads
                // the new profile; picking Qatar, for example, gives "Profile changed to
                // PROFILE_QAT".
                restartApp("Profile changed to " + strName);
            }
        });
        builderSingle.show();
	}
    
    
    
	/* For using the image buttons*/
	private void setImageButtons(){
		// Each button saves only the text its fields show when it is pressed; an edit in a field
		// is not stored until that button is tapped.
		ImageButton countryCodeButton = (ImageButton)activity.findViewById(R.id.countryCodeAdd);
		countryCodeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				TextView countryCode = (TextView) activity.findViewById(R.id.countryCodeValue);
				//update the value 
				EMMasterUtil.setKeyValue(activity, "COUNTRY_CODE_DEBUG" , countryCode.getText().toString());
				//update the city name
				TextView cityName = (TextView) activity.findViewById(R.id.cityNameValue); 
				// In this handler, the country button also stores the city field, so the two are
				// saved together.
				EMMasterUtil.setKeyValue(activity, "KEY_CONFIG_CITY_DEBUG", cityName.getText().toString());
				Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show(); 
			}
		});
	
		
		ImageButton latAndLongButton = (ImageButton)activity.findViewById(R.id.latitudeAdd);
		latAndLongButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				TextView latitude = (TextView) activity.findViewById(R.id.latitudeValue);
				//update the value 
				EMMasterUtil.setKeyValue(activity, "KEY_CONFIG_LATITUDE_DEBUG" , latitude.getText().toString());
				//update the longitude
				TextView longitude = (TextView) activity.findViewById(R.id.longitudeValue); 
				// The one latitude button saves both latitude and longitude.
				EMMasterUtil.setKeyValue(activity, "KEY_CONFIG_LONGITUDE_DEBUG", longitude.getText().toString());
				Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show(); 
			}
		});
		
		ImageButton zipCodeButton = (ImageButton)activity.findViewById(R.id.zipCodeAdd);
		zipCodeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				TextView zipCode = (TextView) activity.findViewById(R.id.zipCodeValue);
				//update the value 
				EMMasterUtil.setKeyValue(activity, "KEY_CONFIG_ZIPCODE_DEBUG" , zipCode.getText().toString());
				Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show(); 
			}
		});
		
		
		ImageButton commonOperatorButton = (ImageButton)activity.findViewById(R.id.commonOperatorAdd);
		commonOperatorButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				TextView commonOperator = (TextView) activity.findViewById(R.id.commonOperatorValue);
				//update the value 
				EMMasterUtil.setKeyValue(activity, "COMMON_OPERATOR_DEBUG" , commonOperator.getText().toString());
				Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show(); 
			}
		});
		
		
		// Phone number, IMEI, zip code and operator each have their own button that saves a single
		// field.
		ImageButton phoneNumberButton = (ImageButton)activity.findViewById(R.id.phoneNumberAdd);
		phoneNumberButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				TextView phoneNumber = (TextView) activity.findViewById(R.id.phoneNumberValue); 
				EMMasterUtil.setKeyValue(activity, "PHONE_NUMBER_DEBUG", phoneNumber.getText().toString());
				Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show(); 
			}
		});
		
		
		ImageButton imeiButton = (ImageButton)activity.findViewById(R.id.imeiAdd);
		imeiButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				TextView imeiValue = (TextView) activity.findViewById(R.id.imeiValue);
				//update the value 
				EMMasterUtil.setKeyValue(activity, "IMEI_DEBUG" , imeiValue.getText().toString());
				Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show(); 
			}
		});
		
		
		//This is for debug profile
		
		ImageButton debugProfileButton = (ImageButton)activity.findViewById(R.id.debugProfileAdd);
		debugProfileButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				// Opens the profile picker; a choice there replaces every value shown on this
				// screen.
				setCustomProfile();
			}
		});
	}
	
	public void showRestartWithMsg(String aOldValue, String aNewValue) {
		// Only shows a short message with the two values; nothing here restarts the app.
		Toast.makeText(activity, "Value Changed from " + aOldValue + " to " + aNewValue, Toast.LENGTH_SHORT).show();
	}
    
	
}
