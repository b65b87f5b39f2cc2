/*
 * Holds the fixed profile names and server base addresses used by the debug settings, and joins
 * the profile names into one comma-separated string. EMConfigSettings.setProfileConfig compares a
 * chosen name against these constants to pick a profile. setMPMDEMO and setLsrUae store two of the
 * addresses under CONFIG_BASE_URL.
 */
package com.garvatec.config;

public class EMConfigConstants {
	//Profile change
	public static final String PROFILE_DEFAULT = "PROFILE_DEFAULT"; // For default profile
	public static final String PROFILE_MPM_DEMO = "PROFILE_MPM_DEMO"; //For Demo 
	public static final String PROFILE_IDN = "PROFILE_IDN"; // Indonesia
	public static final String PROFILE_QAT = "PROFILE_QAT"; //Qatar
	public static final String PROFILE_ZAF = "PROFILE_ZAF"; //South Africa
	public static final String PROFILE_PAK = "PROFILE_PAK"; //Pakistan
	public static final String PROFILE_LSR_SAU = "PROFILE_LSR_SAU"; //LSR Saudi Arabia
	public static final String PROFILE_LSR_KEN = "PROFILE_LSR_KEN"; //LSR Kenya
	public static final String PROFILE_LSR_NGA = "PROFILE_LSR_NGA"; //LSR Nigeria
	public static final String PROFILE_LSR_TEST_UAE = "PROFILE_LSR_TEST_UAE"; //LSR DEMO UAE
	public static final String PROFILE_LSR_ZAF = "PROFILE_ZAF"; //LSR South Africa
	public static final String PROFILE_CRICKET = "PROFILE_CRICKET"; //Cricket USA
	

	//Server Base Url
	public static final String BASEURL_MXM_PROD = "https://www.mpm-service.example/mxmprod/mpm/";
	public static final String BASEURL_MPM_PROD = "https://www.mpm-service.example/mpm/mpm/";
	public static final String BASEURL_MPM_QA = "https://www.mpm-service.example/mpmqa/mpm/";
	public static final String BASEURL_MXM_QA = "https://www.mpm-service.example/mxmqa/mpm/";
	/**
	 * Same address as BASEURL_MXM_QA, and BASEURL_ACR_PROD matches BASEURL_MXM_PROD; editing one
	 * of a pair leaves the other as it is.
	 */
	public static final String BASEURL_ACR_QA = "https://www.mpm-service.example/mxmqa/mpm/";
	public static final String BASEURL_LSR_PROD = "https://www.mpm-service.example/lsr/mpm/";
	public static final String BASEURL_ACR_PROD = "https://www.mpm-service.example/mxmprod/mpm/";
	public static final String BASEURL_CRICKET_PROD = "https://www.mpm-service.example/cricket/mpm/";
	/**
	 * setProfileConfig matches the stored CONFIG_BASE_URL against this exact string, so if it is
	 * edited, a base URL stored under the old text is no longer emptied on a profile switch.
	 */
	public static final String BASEURL_MPM_DEMO = "https://www.mpm-service.example/mpmdemo/mpm/";
	
	/**
	 * Get list of profiles as string
	 * @return comma separated profile names
	 */
	public static String getProfileList() {
		
		//Get all profiles
		String lProfileList = PROFILE_DEFAULT;
		// Each later name gets a comma in front, so the result has no leading or trailing comma:
		// it begins "PROFILE_DEFAULT,PROFILE_MPM_DEMO,PROFILE_IDN" and holds twelve entries.
		lProfileList += "," + PROFILE_MPM_DEMO; 
		lProfileList += "," + PROFILE_IDN; 
		lProfileList += "," + PROFILE_QAT; 
		lProfileList += "," + PROFILE_ZAF;
		lProfileList += "," + PROFILE_PAK;
		
		//LSR
		lProfileList += "," + PROFILE_LSR_SAU;
		lProfileList += "," + PROFILE_LSR_KEN;
		lProfileList += "," + PROFILE_LSR_NGA;
		lProfileList += "," + PROFILE_LSR_TEST_UAE;
		lProfileList += "," + PROFILE_LSR_ZAF;
		
		//CRICKET
		lProfileList += "," + PROFILE_CRICKET;
		
		
		// A new profile shows up here only if it is appended above, and it takes effect only if
		// setProfileConfig also gets a branch for it; otherwise that name ends in setDefault.
		return lProfileList;
	}

		
}
