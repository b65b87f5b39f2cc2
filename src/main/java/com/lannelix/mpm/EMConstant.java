/*
 * Holds string keys and file names that this app adds to the core constants. The profile files are
 * chosen by EMAppConfig.getDefaultProfile, and the LAST_DATE keys are passed to the device's ask
 * and run checks.
 */
package com.lannelix.mpm;

import com.garvatec.constants.EMCoreConstant;

public class EMConstant extends EMCoreConstant {

	/* Default profile files */
	public final static String CIQ_DEFAULT_PROFILE = "ciq_default_profile";
	public static final String CIQ_PROFILE_FILENAME_DEFAULT = "defaultProfile.spr";
	public static final String CIQ_PROFILE_FILENAME_IDN = "defaultProfile480064.spr";
	public static final String CIQ_PROFILE_FILENAME_QAT = "defaultProfile480080.spr";
	public static final String CIQ_PROFILE_FILENAME_USA = "defaultProfile480040.spr";
	public static final String CIQ_PROFILE_FILENAME_ZAF = "defaultProfile480106.spr";

	/**
	 * The request code passed with the location settings intent in EMActivity.onHandleRegister.
	 */
	public static final int ENABLE_GPS_REQUEST_CODE = 12;


    /**
     * Passed to checkToAskUser to throttle the start-agent prompts in processSync.
     */
    public static final String LAST_DATE_METER_ASKED = "LAST_DATE_METRIC_ASKED";
    public static final String LAST_DATE_ACTIVATE_ASKED = "LAST_DATE_ACTIVATE_ASKED";
    public static final String LAST_DATE_METRIC_SUBMITED = "LAST_DATE_METRIC_SUBMITED";
    public static final String LAST_DATE_METRIC_SUBMITED_SUCCESSFULLY = "LAST_DATE_METRIC_SUBMITED_SUCCESSFULLY";

    public static final String METRIC_SERVICE_TRIGGERED_UPLOAD = "SERVICE_TRIGGERED_UPLOAD";
    public static final String METRIC_SERVICE_TRIGGERED_UPLOAD_RESULT = "INITIATED";

}
