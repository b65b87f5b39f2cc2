/*
 * Holds the application's shared constant values: string keys under which settings, device and
 * location data, intent extras and view parameters are stored and looked up; server method names
 * and error codes; form, survey, reward and transaction type names; and numeric timings and status
 * codes. All members are static. Apart from the mutable DEBUG flag they are also final, so code
 * reads them straight from the class without an instance. Java copies the values of the final
 * String and int fields into each class that uses them at compile time, so changing a value needs
 * those callers recompiled to take effect.
 */
package com.garvatec.constants;

/**
 * Application wide constants
 *
 */
public class EMCoreConstant {

    /** GarvaTec defined application configuration keys */
    public static final String KEY_CONFIG_DEBUG = "KEY_CONFIG_DEBUG";
    /**
     * The stored strings in this group do not follow the field names consistently. Some keep the
     * KEY_CONFIG_ prefix and some drop it, so code reading or writing a value must use the
     * constant rather than a literal built from the field name.
     */
    public static final String KEY_CONFIG_COMMON_OPERATOR_NAME_DEBUG = "COMMON_OPERATOR_DEBUG";
    public static final String KEY_CONFIG_IMEI_DEBUG = "IMEI_DEBUG";
    public static final String KEY_CONFIG_PHONE_NUMBER_DEBUG = "PHONE_NUMBER_DEBUG";
    public static final String KEY_CONFIG_ZIPCODE_DEBUG = "KEY_CONFIG_ZIPCODE_DEBUG";
    public static final String KEY_CONFIG_CITY_DEBUG = "KEY_CONFIG_CITY_DEBUG";
    public static final String KEY_CONFIG_COUNTRY_CODE_DEBUG = "COUNTRY_CODE_DEBUG";
    public static final String KEY_CONFIG_LATITUDE_DEBUG = "KEY_CONFIG_LATITUDE_DEBUG";
    public static final String KEY_CONFIG_LONGITUDE_DEBUG = "KEY_CONFIG_LONGITUDE_DEBUG";
    public static final String KEY_CONFIG_PACKAGENAME = "KEY_CONFIG_PACKAGENAME";
    /**
     * The value is "KEY_DEFAULT_CONFIG", not "KEY_DEBUG_CONFIG". Data saved under this key is tied
     * to that string: renaming the field is harmless, but editing the value breaks lookups of
     * entries already stored.
     */
    public static final String KEY_DEBUG_CONFIG = "KEY_DEFAULT_CONFIG";
    public static final String INTENT_DEBUG_CONFIG = "INTENT_DEBUG_CONFIG";
    public static final String KEY_CONFIG_CURRENT_PROFILE = "KEY_CONFIG_CURRENT_PROFILE";

    public static final String KEY_CONFIG_FLAVOR = "FLAVOR";
    /**
     * KEY_CONFIG_USERNAME ("CONFIG_USERNAME") and KEY_USERNAME ("USERNAME") are different strings,
     * so they name two separate entries even though the fields look alike.
     */
    public static final String KEY_CONFIG_USERNAME = "CONFIG_USERNAME";
    public static final String KEY_CONFIG_APP_NAME = "APP_NAME";
    /**
     * KEY_USERID and KEY_TOKEN keep the KEY_ prefix in their values, unlike TOKEN further down,
     * whose value is plain "TOKEN". The two token keys therefore never refer to the same entry.
     */
    public static final String KEY_USERID = "KEY_USERID";
    public static final String KEY_TOKEN = "KEY_TOKEN";
    public static final String KEY_PACKAGE_NAME = "KEY_PACKAGE_NAME";

    /** WaveIDN constants */
    public static final String USERNAME_IDN = "NielsenMPM_IDN";
    /** WaveQAT constants */
    public static final String USERNAME_QAT = "NielsenMPM_QAT";
    /**
     * The country codes here and below are upper-case two-letter ISO 3166-1 codes, so comparisons
     * against codes from other sources must match that case.
     */
    public static final String COUNTRY_CODE_QATAR = "QA";
    /** WaveMZN constants */
    public static final String USERNAME_ZAF = "NielsenMPM_ZAF";
    public static final String COUNTRY_CODE_SOUTH_AFRICA = "ZA";

    /** Wave5 constants */
    public static final String USERNAME_MPM = "NielsenMPM";
    public static final String USERNAME_MPM_DEMO = "NielsenMPM_Demo";
    public static final String KEY_CONFIG_BASE_URL = "CONFIG_BASE_URL";
    public static final String INVITE_STATE_DISABLE = "INVITE_STATE_DISABLE";
    public static final String INVITE_STATE_UPGRADE = "INVITE_STATE_UPGRADE";
    public static final String PACKAGE_NAME_INVITE_FEATURE = "com.lannelix.invites";
    public static final String KEY_INVITE_MSG = "KEY_INVITE_MSG";
    public static final String KEY_INVITE_MIN_VERSIONCODE = "KEY_INVITE_MIN_VERSIONCODE";
    public static final int PICK_FRIENDS_ACTIVITY = 4;
    public static final String THIRD_PARTY_XREF_ID = "THIRD_PARTY_XREF_ID";

    /** LSR constants */
    public static final String USERNAME_LSR = "LSR";

    /** Cricket constants */
    public static final String USERNAME_CRICKET = "Nielsen_Cricket";
    public static final String COUNTRY_CODE_UNITED_STATES = "US";

    /** Wave ID constants */
    public static final String COUNTRY_CODE_INDONESIA = "ID";

    /** Customer support keys */
    public static final String LAST_SUPPORT_TIMESTAMP = "LAST_SUPPORT_TIMESTAMP";

    /** GarvaTec server URLs */
    public static final String KEY_BASE_URL = "KEY_BASE_URL";

    /** Device Telephony Parameters */
    public static final String IMEI = "IMEI";
    /**
     * The values in this block equal their field names, so each string is the literal key under
     * which the matching device value is kept.
     */
    public static final String MAC_ADDRESS = "MAC_ADDRESS";
    public static final String GOOGLE_REGISTRATION_ID = "GOOGLE_REGISTRATION_ID";
    public static final String ANDROID_ID = "ANDROID_ID";
    public static final String SUBSCRIBER_ID = "SUBSCRIBER_ID";
    public static final String USER_DEVICE_ID = "USER_DEVICE_ID";
    public static final String COMMON_OPERATOR_NAME = "COMMON_OPERATOR_NAME";
    public static final String SELECTED_OPERATOR_NAME = "SELECTED_OPERATOR_NAME";
    public static final String COUNTRY_CODE = "COUNTRY_CODE";
    public static final String PHONE_NUMBER = "PHONE_NUMBER";

    public static final String CITY_NAME = "CITY_NAME";

    public static final String MODEL = "MODEL";
    public static final String MAKE = "MAKE";

    public static final String EMAIL = "EMAIL";
    public static final String ZIP_CODE = "ZIP_CODE";
    /**
     * KEY_LONGITUDE holds "LONGITUDE", the same string as LONGITUDE further down. KEY_LATITUDE and
     * LATITUDE likewise share "LATITUDE", so either constant of a pair reaches the same stored
     * entry.
     */
    public static final String KEY_LONGITUDE = "LONGITUDE";
    /**
     * The value is "AGENT_ENABLE", without the final D, so a literal "AGENT_ENABLED" would not
     * match it.
     */
    public static final String AGENT_ENABLED = "AGENT_ENABLE";
    public static final String KEY_LATITUDE = "LATITUDE";
    public static final String TOKEN = "TOKEN";
    public static final String KEY_USERNAME = "USERNAME";
    public static final String TOKEN_CONSENT = "CONSENT";
    public static final String REG_COUNT = "REG_COUNT";
    /**
     * Key for reporting application level data that needs to be logged on the server
     */
    public static final String APP_DATA = "APP_DATA";
    public static final String REFERRER = "REFERRER";

    /** Agent Status Constants */
    public static final String AGENT_STATUS_STARTED = "STARTED";
    public static final String AGENT_STATUS_RUNNING = "RUNNING";
    public static final String AGENT_STATUS_STOPPED = "STOPPED";

    /** Location Constants */
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";

    /** Connection constants */
    public static final int CONNECTION_TIMEOUT = 1 * 60 * 1000; // one minute connection timeout

    /** Action logging API methods */
    public static final String METHOD_UPLOAD_DATA = "upload_data";
    /**
     * Method names are lower-case snake_case strings, unlike the upper-case keys, and must be sent
     * or matched exactly as written.
     */
    public static final String METHOD_LOG_AGENT_RUNNING = "log_agent_running";
    public static final String METHOD_LOG_AGENT_STOPPED = "log_agent_stopped";
    public static final String METHOD_LOG_CLIENT_MESSAGE = "log_client_message";
    public static final String METHOD_LOG_CRASH = "log_crash";

    /** Server API methods */
    public static final String METHOD_DEBUG = "debug_app";
    public static final String METHOD_LOG_METRIC_ACTION = "log_metric_action";
    public static final String METHOD_LOG_SURVEY_ACTION = "log_survey_action";
    public static final String METHOD_SUBMIT = "submit";
    public static final String METHOD_REDEEM = "redeem";
    public static final String METHOD_SYNC = "sync";
    public static final String METHOD_REGISTER = "register";
    public static final String METHOD_SET_ADVERTISING_ID = "set_advertising_id";
    public static final String METHOD_REQUEST_CUSTOMER_SUPPORT = "request_customer_support";

    /** Connectivity status constants */
    public static final int STATUS_RUNNING = 1;
    /**
     * The three status codes are 1, 2 and 3. None is 0, so an int left at Java's default of 0
     * matches no status.
     */
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAIL = 3;

    /** General constants */
    public static final String EMPTY_STRING = "";

    /** Google and Tapjoy keys */
    public static final String GOOGLE_TOKEN = "GOOGLE_TOKEN";
    public static final String GOOGLE_SETUP_ALL = "GOOGLE_SETUP_ALL";
    public static final String GOOGLE_SETUP_LOCATION = "GOOGLE_SETUP_LOCATION";
    public static final String TAPJOY_APP_ID = "TBD";
    public static final String TAPJOY_SECRET = "TBD";
    public static final String TAPJOY_ENGAGMENT_ID = "TBD";

    /**
     * DEFAULT_SAMPLE_TIME is an int count of seconds (30), while the two delays below are longs in
     * milliseconds: 10 * 60 * 1000 = 600000, or ten minutes. Convert units before combining a
     * value from one group with the other.
     */
    public static final int DEFAULT_SAMPLE_TIME = 30; // 30 seconds
    public static final long DEFAULT_TIMEDELAY = 10 * 60 * 1000; // 10 mins
    public static final long GPS_MIN_TIME_BW_UPDATES = 10 * 60 * 1000; // 10 mins
    /**
     * This long is 10 in meters, per its inline note, not milliseconds like the long just before
     * it.
     */
    public static final long GPS_MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // in meters
    /** Debug mode flag */
    public static boolean DEBUG;
    public static final String GOOGLE_TOKEN_REGISTRATION = "YOUR_GCM_SENDER_ID"; // GCM sender id

    /** Survey action types
     * 	Survey Actions */
    public static final String SURVEY_ACTION_SKIP = "skip";
    /**
     * Survey action values are lower case, while the web survey results further down are upper
     * case. A comparison must use the matching set and case.
     */
    public static final String SURVEY_ACTION_DONE = "done";
    public static final String SURVEY_ACTION_DEFERRED = "deferred";
    public static final String SURVEY_ACTION_FAILED = "failed";

    /** Server error codes */
    public static final String SERVER_ERROR_FACEBOOK_REQUIRED = "FORM_FACEBOOK_REQUIRED";
    /**
     * Most values keep an area prefix such as FORM_ or METER_ that the SERVER_ERROR_ field names
     * do not show. Check the value, not the field name, when matching a code.
     */
    public static final String SERVER_ERROR_REQUIRES_18_AND_OVER = "FORM_REQUIRES_18_AND_OVER";
    public static final String SERVER_ERROR_REWARD_NOT_FOUND = "REWARD_NOT_FOUND";
    public static final String SERVER_ERROR_REDEEM_FAILED = "METER_REDEEM_FAILED";
    public static final String SERVER_ERROR_EXCEEDED_QUOTA = "METER_EXCEEDED_QUOTA";
    public static final String SERVER_ERROR_MISSING_PARAMS = "MISSING_PARAMS";
    public static final String SERVER_ERROR_INVALID_PARAMS = "INVALID_PARAMS";
    public static final String SERVER_ERROR_SUBMIT_ERROR = "FORM_SUBMIT_ERROR";
    public static final String SERVER_ERROR_INELIGIBLE_CITY = "INELIGIBLE_CITY";
    public static final String SERVER_ERROR_INELIGIBLE_DEVICE = "INELIGIBLE_DEVICE";
    public static final String SERVER_ERROR_UPGRADE_REQUIRED = "UPGRADE_REQUIRED";
    public static final String SERVER_ERROR_REGISTRATION_ERROR = "REGISTRATION_ERROR";
    public static final String SERVER_ERROR_INSUFFICIENT_BALANCE = "INSUFFICIENT_BALANCE";
    public static final String SERVER_ERROR_INELIGIBLE_FOR_REWARD = "INELIGIBLE_FOR_REWARD";
    public static final String SERVER_ERROR_INTERNAL_ERROR = "INTERNAL_ERROR";

    /** Customer support request types */
    public static final String SUPPORT_MISSING_SURVEY_POINTS = "MISSING_SURVEY_POINTS";
    public static final String SUPPORT_MISSING_METER_POINTS = "MISSING_METER_POINTS";
    public static final String SUPPORT_STUCK_IN_REFRESH = "STUCK_IN_REFRESH";
    /**
     * This value is "NONE_OF_THE_ABOVE", the same string as the form constant NONE_OF_THE_ABOVE
     * further down, so the two compare equal.
     */
    public static final String SUPPORT_NONE_OF_THE_ABOVE = "NONE_OF_THE_ABOVE";
    public static final String SUPPORT_NOTHING_SELECTED = "NOTHING_SELECTED";

    /** Garvatec survey names */
    public static final String MOBILE_DEMOGRAPHIC_SURVEY = "mobile_demographic_survey";
    public static final String MOBILE_INITIAL_SURVEY = "mobile_initial_survey";
    public static final String UNKNOWN_SURVEY = "unknown_survey";
    /**
     * Being negative, -1 cannot equal any zero-based position.
     */
    public static final int SURVEY_NOT_FOUND = -1;
    public static final String KEY_INITIAL_SURVEY_COMPLETED = "initial_survey_completed";
    /**
     * The stored key is "garvatec_questionnaire_ids", which does not echo the field name. Lookups
     * depend on that exact string.
     */
    public static final String NO_REPEAT_SURVEYS = "garvatec_questionnaire_ids";

    /** Menu action constants */
    public static final String TYPE_MENU_ACTION_NONE = "MENU_ACTION_NONE";
    public static final String TYPE_MENU_ACTION_BACK = "MENU_ACTION_BACK";
    public static final String TYPE_MENU_ACTION_HELP = "MENU_ACTION_HELP";

    /** Retailer names */
    public static final String RETAILER_PLN = "PLN Prepaid Electricity Voucher";

    /** Awaiting response types */
    public static final String KEY_RECEIVER = "RECEIVER";
    /**
     * These values drop the KEY_ prefix, so KEY_PARAMS is stored as "PARAMS" and KEY_METHOD as
     * "METHOD".
     */
    public static final String KEY_PARAMS = "PARAMS";
    public static final String KEY_METHOD = "METHOD";
    public static final String KEY_QUERY_CITY_NAME = "QUERY_CITY_NAME";

    /** MPM v5 server message parsing externalized constants */
    public static final String METHOD_OTHER_APP_ELIGIBILITY = "other_app_eligibility";
    public static final String METHOD_GET_FORM = "get_form";
    public static final String METHOD_PROCESS_FACEBOOK_DATA = "process_facebook_data";

    /** Garvatec callback keys */
    public static final String KEY_RESULT = "RESULT";

    /** Form parsing externalized constants */
    public static final String FORM_TYPE_URL = "WEB_FORM";
    /**
     * FORM_TYPE_URL holds "WEB_FORM", not "URL". A form type is matched by that value.
     */
    public static final String FORM_TYPE_DROPDOWN = "DROPDOWN";
    public static final String FORM_TYPE_TEXT = "TEXT";
    public static final String FORM_TYPE_CHECKBOX = "CHECKBOX";
    public static final String FORM_TYPE_ONECHECKBOX = "ONECHECKBOX";
    public static final String FORM_TYPE_HIDDEN = "HIDDEN";
    public static final String FORM_TYPE_RATING = "RATING";

    public static final String FORM_INVALID_FORMAT = "FORM_INVALID_FORMAT";
    public static final String FORM_INVALID_VALUE = "FORM_INVALID_VALUE";
    public static final String FORM_INVALID_DATE = "FORM_INVALID_DATE";
    public static final String FORM_INVALID_AGE = "FORM_INVALID_AGE";
    public static final String FORM_AGE_MISMATCH = "FORM_AGE_MISMATCH";
    public static final String NONE_OF_THE_ABOVE = "NONE_OF_THE_ABOVE";

    /** Reward modes */
    public static final String REWARD_MODE_GC = "GC";
    public static final String REWARD_MODE_AIRTIME = "AIRTIME";

    public static final String CONVERSION_REPORTED = "CONVERSION_REPORTED";
    public static final String INSTALL_REPORTED = "INSTALL_REPORTED";
    public static final String REGISTRATION_REPORTED = "REGISTRATION_REPORTED";

    /** Facebook constants */
    public static final String FACEBOOK_DATA_PROCESSING = "FACEBOOK_DATA_PROCESSED";
    /**
     * FACEBOOK_DATA_PROCESSING, just above, holds a value ending in PROCESSED rather than
     * PROCESSING. Any store keyed by it uses that spelling.
     */
    public static final String FACEBOOK_USER_ID = "FACEBOOK_USER_ID";
    public static final String FACEBOOK_EVENT_SURVEY_COMPLETED = "survey_completed";

    /** Registration constants */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * These two values are camelCase, unlike the upper-case keys elsewhere, so lookups must match
     * that case exactly.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    /** Transaction types */
    public static final String TRANS_TYPE_RETAIL = "RETAIL";
    public static final String TRANS_TYPE_PRODUCT = "PRODUCT";
    /**
     * This value contains a space ("ADMIN REWARD"). The two reward names below are also mixed-case
     * phrases with spaces, so they must be compared as whole strings.
     */
    public static final String TRANS_TYPE_ADMIN = "ADMIN REWARD";

    public static final String TRANS_STATUS_PENDING = "PENDING";
    public static final String TRANS_STATUS_COMPLETED = "COMPLETED";
    public static final String TRANS_STATUS_CANCELED = "CANCELED";

    public static final String INVITE_REWARD = "Invite Reward";
    public static final String REWARD_SPECIAL_BONUS_REWARD = "Special Bonus Reward";

    /** for passing view parameters TO activities and fragments & view tags */
    public static final String VIEW_PARAM_LAYOUT = "LAYOUT";
    /**
     * The values drop the VIEW_PARAM_ prefix, so VIEW_PARAM_LAYOUT is passed as "LAYOUT".
     */
    public static final String VIEW_PARAM_PLEASE_WAIT_MESSAGE = "PLEASE_WAIT_MESSAGE";
    public static final String VIEW_PARAM_DETAILS_DISPLAY = "DETAILS_DISPLAY";
    public static final String VIEW_PARAM_SUCCESS = "SUCCESS";
    public static final String VIEW_PARAM_AMOUNT_IN_CURRENCY = "AMOUNT_IN_CURRENCY";
    public static final String VIEW_PARAM_HELP_TOPIC_IDX = "HELP_TOPIC_IDX";
    public static final String VIEW_PARAM_REWARD_ITEM_IDX = "REWARD_ITEM_IDX";
    public static final String VIEW_PARAM_REWARD_ID = "REWARD_ID";

    public static final String VIEW_PARAM_TRANS_DATE = "TRANS_DATE";
    public static final String VIEW_PARAM_TRANS_TYPE_NAME = "TRANS_TYPE_NAME";
    public static final String VIEW_PARAM_TRANS_ID = "TRANS_ID";
    /**
     * This value drops TRANS_ as well ("STATUS_TYPE_NAME"), unlike its three neighbours, which
     * keep it.
     */
    public static final String VIEW_PARAM_TRANS_STATUS_TYPE_NAME = "STATUS_TYPE_NAME";

    /** Web survey results */
    public static final String WEB_SURVEY_RESULT_COMPLETE = "COMPLETE";
    /**
     * "COMPLETE" here differs from TRANS_STATUS_COMPLETED ("COMPLETED"), so the two cannot be
     * swapped in comparisons.
     */
    public static final String WEB_SURVEY_RESULT_SCREENOUT = "SCREENOUT";
    public static final String WEB_SURVEY_RESULT_QUOTA = "QUOTA";
    public static final String WEB_SURVEY_RESULT_INCOMPLETE = "INCOMPLETE";

    /** Form field flags */
    public static final String FORM_FLAG_MANDATORY = "MANDATORY";
    /**
     * Each flag is a separate upper-case string without the FORM_FLAG_ prefix, so "READONLY" is
     * the value checked for FORM_FLAG_READONLY.
     */
    public static final String FORM_FLAG_READONLY = "READONLY";
    public static final String FORM_FLAG_DATE_FORMAT_REQUIRED = "DATE_FORMAT_REQUIRED";
    public static final String FORM_FLAG_NUMERIC_FORMAT_REQUIRED = "NUMERIC_FORMAT_REQUIRED";
    public static final String FORM_FLAG_EMAIL_FORMAT_REQUIRED = "EMAIL_FORMAT_REQUIRED";
    public static final String FORM_FLAG_PHONE_NUMBER_FORMAT_REQUIRED = "PHONE_NUMBER_FORMAT_REQUIRED";
    public static final String FORM_FLAG_BIRTHDATE_FORMAT_REQUIRED = "BIRTHDATE_FORMAT_REQUIRED";
}
