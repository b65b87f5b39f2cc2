/*
 * Build-flavor settings: the universal default profile, the debug profile name, the default user
 * name and the base URL for this flavor.
 */
package com.lannelix.mpm;

public class EMConstantFlavor {

    public static final int REWARD_MODE = 0;
	public static final boolean DEBUG = false;
	public static final String DEBUG_PROFILE_CONFIG = "PROFILE_MPM_DEMO";
    public static final String CIQ_DEFAULT_PROFILE_UNIVERSAL = "defaultProfile480107.spr";
	public static final String USERNAME_DEFAULT = "PanelMPM_Demo";

	public static final String FLAVOR = "mpm_demo_public";
	public static final String BASE_URL = "https://www.rewards.example/mpmdemo/mpm/";
}
