/*
 * Holds ten debug settings for the device and user, loads them from storage when constructed and
 * writes them back through saveConfig. Each profile setter overwrites some fields with fixed
 * values, records the profile name under KEY_CONFIG_CURRENT_PROFILE and then saves.
 * setProfileConfig first clears all fields, may empty the stored base URL, and then dispatches on
 * the name, so any field a setter leaves alone is saved as an empty string. A setter called
 * directly keeps whatever was loaded for the fields it does not set.
 */
package com.garvatec.config;

import android.content.Context;

import com.garvatec.core.util.EMMasterUtil;

public class EMConfigSettings {
	public String countryCode, commonOperator, latitude, longitude, zipCode, cityName,
			phoneNumber, imei, userName, packageName;

	/**
	 * Because the values are read in the constructor, a new instance reflects the last values
	 * saved by any earlier instance.
	 */
	public EMConfigSettings(Context aContext) {
		loadConfigSettings(aContext);
	}

	private void loadConfigSettings(Context aContext) {
		// These keys must match the ones in saveConfig and in EMDebugProfileConfig, which reads
		// and writes the same names; otherwise a value would be saved under one key and loaded
		// from another.
		countryCode = EMMasterUtil.getStringValue(aContext, "COUNTRY_CODE_DEBUG");
		commonOperator = EMMasterUtil.getStringValue(aContext, "COMMON_OPERATOR_DEBUG");
		latitude = EMMasterUtil.getStringValue(aContext, "KEY_CONFIG_LATITUDE_DEBUG");
		longitude = EMMasterUtil.getStringValue(aContext, "KEY_CONFIG_LONGITUDE_DEBUG");
		zipCode = EMMasterUtil.getStringValue(aContext, "KEY_CONFIG_ZIPCODE_DEBUG");
		cityName = EMMasterUtil.getStringValue(aContext, "KEY_CONFIG_CITY_DEBUG");
		phoneNumber = EMMasterUtil.getStringValue(aContext, "PHONE_NUMBER_DEBUG");
		imei = EMMasterUtil.getStringValue(aContext, "IMEI_DEBUG");
		userName = EMMasterUtil.getStringValue(aContext, "CONFIG_USERNAME");
		packageName = EMMasterUtil.getStringValue(aContext, "KEY_CONFIG_PACKAGENAME");
	}

	/**
	 * For storing all configuration settings
	 */
	public void saveConfig(Context aContext, EMConfigSettings aConfig) {
		// Writes the fields of aConfig, not of this instance; the profile setters pass this, so
		// their own fields get stored. Every field is written, empty ones included, so an empty
		// string replaces the value stored before.
		EMMasterUtil.setStringValue(aContext,
				"COUNTRY_CODE_DEBUG", aConfig.countryCode);
		EMMasterUtil
				.setStringValue(aContext,"COMMON_OPERATOR_DEBUG",
						aConfig.commonOperator);
		EMMasterUtil.setStringValue(aContext, "KEY_CONFIG_LATITUDE_DEBUG",
				aConfig.latitude);
		EMMasterUtil
				.setStringValue(aContext, "KEY_CONFIG_LONGITUDE_DEBUG",
						aConfig.longitude);
		EMMasterUtil.setStringValue(aContext, "KEY_CONFIG_ZIPCODE_DEBUG",
				aConfig.zipCode);
		EMMasterUtil.setStringValue(aContext, "KEY_CONFIG_CITY_DEBUG",
				aConfig.cityName);
		EMMasterUtil.setStringValue(aContext,
				"PHONE_NUMBER_DEBUG", aConfig.phoneNumber);
		EMMasterUtil.setStringValue(aContext, "IMEI_DEBUG",
				aConfig.imei);
		EMMasterUtil.setStringValue(aContext, "CONFIG_USERNAME",
				aConfig.userName);
		EMMasterUtil.setStringValue(aContext, "KEY_CONFIG_PACKAGENAME",
				aConfig.packageName);
	}

	/**
	 * For IDN setting of configuration
	 */
	public void setIDN(Context aContext) {
		countryCode = "ID";
		commonOperator = "TELKOMSEL";
		latitude = "-6.1745";
		longitude = "106.8227";
		zipCode = "13420";
		cityName = "Jakarta";
		userName = "";
		packageName = "com.android.vending";
		// The profile name is written with setKeyValue, while the fields go through setStringValue
		// inside saveConfig.
		EMMasterUtil.setKeyValue(aContext,
				"KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_IDN);
		saveConfig(aContext, this);
	}
	
	/**
	 * For MPM Demo setting of configuration
	 */
	public void setMPMDEMO(Context aContext) {
		// Only userName is set; when reached through setProfileConfig, the other nine fields are
		// saved as empty strings left by clearAll.
		userName = "ClientMPM_Demo";
		// Only this setter and setLsrUae write CONFIG_BASE_URL. Switching to another profile
		// leaves the stored base URL as it was, except the demo one (see setProfileConfig).
		EMMasterUtil.setKeyValue(aContext,
				"CONFIG_BASE_URL", EMConfigConstants.BASEURL_MPM_DEMO);
		EMMasterUtil.setKeyValue(aContext,
				"KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_MPM_DEMO);
		saveConfig(aContext, this);
	}

	/**
	 * For QAT setting of configuration
	 */
	public void setQAT(Context aContext) {
		countryCode = "QA";
		commonOperator = "Vodafone Qatar";
		latitude = "25.3";
		longitude = "51.516667";
		zipCode = "";
		cityName = "Doha";
		userName = "ClientMPM_QAT";
		EMMasterUtil.setKeyValue(aContext,
				"KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_QAT);
		saveConfig(aContext, this);
	}
	
	/**
	 * For Default profile (Original variables)
	 */
	public void setDefault(Context aContext) {
		// Sets the same fields as clearAll, but also stores the empty values and the default
		// profile name, so this branch saves a blank configuration.
		countryCode = "";
		commonOperator = "";
		latitude = "";
		longitude = "";
		zipCode = "";
		cityName = "";
		phoneNumber = "";
		imei = "";
		userName = "";
		packageName = "";
		EMMasterUtil.setKeyValue(aContext,
				"KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_DEFAULT);
		saveConfig(aContext, this);
	}
	
	/**
	 * For UAE DEMO LSR
	 * @param aContext
	 */
	public void setLsrUae(Context aContext) {
		// This setter and the three LSR setters set only the operator, country code and user name.
		// Latitude, longitude, zip, city, phone, IMEI and package name keep their cleared values.
		commonOperator = "Etisalat United Arab Emirates";
		countryCode = "ARE";
		userName = "LSR";
		
		EMMasterUtil.setKeyValue(aContext,
				"CONFIG_BASE_URL", EMConfigConstants.BASEURL_LSR_PROD);
		
		EMMasterUtil.setKeyValue(aContext,
				"KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_LSR_TEST_UAE);
		
		saveConfig(aContext, this);
	}
	/**
	 * For Saudi Arabia setting of configuration
	 */
	public void setLsrSau(Context aContext) {
		commonOperator = "Al Jawal Saudi Arabia";
		countryCode = "SAU";
		userName = "LSR";
		
		EMMasterUtil.setKeyValue(aContext,
				"KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_LSR_SAU);
		
		saveConfig(aContext, this);
	}

	/**
	 * For Kenya setting of configuration
	 */
	public void setLsrKen(Context aContext) {
		commonOperator = "CelTel Kenya";
		countryCode = "KEN";
		userName = "LSR";
		
		EMMasterUtil.setKeyValue(aContext,
				"KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_LSR_KEN);
		
		saveConfig(aContext, this);
	}
	
	/**
	 * For Nigeria setting of configuration
	 */
	public void setLsrNga(Context aContext) {
		commonOperator = "Celtel Nigeria";
		countryCode = "NGA";
		userName = "LSR";
		
		EMMasterUtil.setKeyValue(aContext,
				"KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_LSR_NGA);
		
		saveConfig(aContext, this);
	}
	
	/**
	 * For Cricket setting of configuration
	 */
	public void setCricket(Context aContext) {
		// No country code is set here, so through setProfileConfig it is saved as an empty string.
		commonOperator = "Cricket USA";
		userName = "Client_Cricket";
		
		EMMasterUtil.setKeyValue(aContext,
				"KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_CRICKET);
		
		saveConfig(aContext, this);
	}
	
	/**
	 * For South Africa
	 */
	public void setZaf(Context aContext) {
		commonOperator = "Verizon South Africa";
		countryCode = "ZA";
		cityName = "Johannesburg";
		latitude = "-26.2044";
		longitude = "28.0456";
		zipCode = "2041";
		phoneNumber = "987654321";
		packageName = "com.android.vending";
		
		EMMasterUtil.setKeyValue(aContext,
				"KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_ZAF);
		
		saveConfig(aContext, this);
	}

	
	/**
	 * For Pakistan
	 */
	public void setPAK(Context aContext) {
		// Through setProfileConfig, zip code, city, phone, IMEI, user name and package name are
		// saved empty for this profile.
		commonOperator = "WaridTel";
		countryCode = "PK";
		latitude = "33.6667";
		longitude = "73.1667";
		
		EMMasterUtil.setKeyValue(aContext,
				"KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_PAK);
		
		saveConfig(aContext, this);
	}
		
	public void setProfileConfig(Context aContext, String aProfileName){
		// Clearing first means each branch starts from ten empty fields, so loaded values from the
		// previous profile do not carry into the new one.
		clearAll();
		// Nor does the demo server: emptied, the base URL gets the app's default when the app
		// restarts (EMCoreActivityAbstract.configCoreDefault).
		if (EMConfigConstants.BASEURL_MPM_DEMO.equals(EMMasterUtil.getKeyValue(aContext, "CONFIG_BASE_URL"))) {
			EMMasterUtil.setKeyValue(aContext, "CONFIG_BASE_URL", "");
		}
		// aProfileName must not be null, because equals is called on it. Matches are exact and
		// case-sensitive, and any name with no branch, PROFILE_DEFAULT or an unknown string alike,
		// ends in setDefault.
		if(aProfileName.equals(EMConfigConstants.PROFILE_IDN)){
			setIDN(aContext); 
		}else if(aProfileName.equals(EMConfigConstants.PROFILE_QAT)){
			setQAT(aContext); 
		}else if(aProfileName.equals(EMConfigConstants.PROFILE_PAK)){
			setPAK(aContext);
		}else if(aProfileName.equals(EMConfigConstants.PROFILE_LSR_SAU)){
			setLsrSau(aContext);
		}else if(aProfileName.equals(EMConfigConstants.PROFILE_LSR_KEN)){
			setLsrKen(aContext);
		}else if(aProfileName.equals(EMConfigConstants.PROFILE_LSR_NGA)){
			setLsrNga(aContext);
		}else if(aProfileName.equals(EMConfigConstants.PROFILE_LSR_TEST_UAE)){
			setLsrUae(aContext);	
		}else if(aProfileName.equals(EMConfigConstants.PROFILE_CRICKET)){
			setCricket(aContext);
		}else if(aProfileName.equals(EMConfigConstants.PROFILE_ZAF)){
			setZaf(aContext);
		}else if(aProfileName.equals(EMConfigConstants.PROFILE_MPM_DEMO)){
			setMPMDEMO(aContext);
		}else{
			setDefault(aContext); //Resetting the settings to default
		}
	}
	
	/**
	 * Clear all settings
	 */
	private void clearAll() {
		// Resets only the fields held in memory; nothing is stored until a setter calls
		// saveConfig.
		countryCode = "";
		commonOperator = "";
		latitude = "";
		longitude = "";
		zipCode = "";
		cityName = "";
		phoneNumber = "";
		imei = "";
		userName = "";
		packageName = "";
	}
	
	
}
