/*
 * Turns the results of the service calls into screen changes on an EMCoreActivity.
 * isRestResultSuccess maps a status code to running, failure or success, showing a processing or
 * error view for the first two. On success, getResultDataObject parses the JSON body with Gson
 * into EMResultData; when its result is 0 it passes the server message to the activity's custom
 * hook and to handleResultError, which picks a view and message by method name and message code,
 * and then throws EMException. processSyncData passes parsed sync data to the user device, and the
 * UI steps are skipped when EMMasterUtil.isValidActivity rejects the activity.
 */
package com.garvatec.core.rest;

import android.text.TextUtils;
import android.util.Log;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.activity.EMCoreFbActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTSyncData;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMRewardDescView;
import com.garvatec.core.view.EMView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class EMRestResultHelper {
    private static final String TAG = "EMRestResultHelper";

    /**
     * Only STATUS_RUNNING and STATUS_FAIL are handled specially; every other code returns true.
     */
    public static boolean isRestResultSuccess(EMCoreActivity aActivity, final int resultCode, final String aMethod) {
    	boolean isSuccess = false;

    	if (resultCode == EMCoreConstant.STATUS_RUNNING) {
			showRunningMessage(aActivity, aMethod);
		} else if (resultCode == EMCoreConstant.STATUS_FAIL) {
			showFailMessage(aActivity, aMethod);
		} else {
    		// Success
    		isSuccess = true;
    	}

    	return isSuccess;
	}

    public static void processSyncData(EMCoreActivity aActivity, String aMethod, String aResultJson) throws EMException {

        // The anonymous TypeToken subclass keeps the generic argument EMTSyncData at runtime, so
        // Gson builds a typed data object instead of a map.
        Type resultType = new TypeToken<EMResultData<EMTSyncData>>() {}.getType();
        EMResultData<EMTSyncData> resultSyncData = getResultDataObject(aActivity, resultType, aMethod, aResultJson);

        // Null data or a missing user device surfaces here as an NPE. It is rethrown as
        // EMException so callers handle a single exception type.
        try {
            // The debug log sits inside the try because resultSyncData.data.toString() throws the
            // same NullPointerException when data is null.
            if (EMCoreConstant.DEBUG) Log.v(aMethod, "resultSyncData: "  + resultSyncData.data.toString());
            aActivity.getUserDevice().processSyncData(resultSyncData.data);
        } catch (NullPointerException aNpe) {
            throw new EMException("Null in processSyncData");
        }
    }


    /**
     * Throws EMException on both failure paths only after updating the UI: a parse error shows the
     * generic error and the root view, and a result of 0 runs the activity's own handler first and
     * then the method-specific handling.
     */
    public static <T> EMResultData<T> getResultDataObject(EMCoreActivity aActivity, Type aType, String aMethod, String aResultJson) throws EMException{
        EMResultData<T> result = null;
        try {
            result = new Gson().fromJson(aResultJson, aType);
            // Gson gives null for an empty body, which is no result either.
            if (result == null) {
                // Throwing here sends an empty body into the same catch as malformed JSON, so an
                // empty string also ends in the generic error and "Result Gson Failed".
                throw new JsonSyntaxException("empty result");
            }
        } catch (JsonSyntaxException e) {
            handleGsonError(aActivity, aMethod);
            throw new EMException("Result Gson Failed");
        }

        // A result of 0 marks a call the server rejected; result.message carries the code that
        // handleResultError matches on.
        if(result.result == 0){
            aActivity.processRestResultErrorsCustom(aMethod, result.message);
            handleResultError(aActivity, aMethod, result.message, aResultJson);
            throw new EMException("Result Failed");
        }

        return result;
    }

    /**
     * Parses the result without any UI handling; returns null on a parse error or a failed result.
     */
    public static <T> EMResultData<T> getResultDataObject(Type aType, String aResultJson) {
    	EMResultData<T> result = null;

    	try {
    		// Unlike the overload above, nothing is shown and nothing is thrown: malformed JSON is
    		// caught and an empty body gives null, so callers only need a null check.
    		result = new Gson().fromJson(aResultJson, aType);
    	} catch (JsonSyntaxException aException) {}

    	if(result != null && result.result == 0){
    		result = null;
    	}

    	return result;
    }


	/**
	 * Picks the UI response by method name and then by message code; for get_form, submit, redeem
	 * and register, aMessage has to be non-null because it is compared with equals.
	 */
	private static void handleResultError(EMCoreActivity aActivity,	String aMethod, String aMessage, String aResultInString) throws EMException {
		if(EMCoreConstant.DEBUG){Log.v(aMethod, "handleResultError");}

		if(EMMasterUtil.isValidActivity(aActivity)) {

			String lDefaultMessage = aActivity.getResources().getString(R.string.we_have_encountered_an_error);

			// For get_form, a required social login clears the stored user id and opens the login
			// view, passing the reward id only when a reward description view is on top; age and
			// eligibility codes return to the root view with their own message.
			if(aMethod.equals("get_form")){
				if (aMessage.equals("FORM_FACEBOOK_REQUIRED")) {
					// Outside an EMCoreFbActivity this method shows nothing for
					// FORM_FACEBOOK_REQUIRED.
					if (aActivity instanceof EMCoreFbActivity) {

						// Erase the Facebook User Id before showing the Facebook login view
						aActivity.getUserDevice().setFacebookUserId(null);

						String lRewardId = null;
						EMView currentView = aActivity.getViewStack().getCurrentView();
						if (currentView instanceof EMRewardDescView) {
							lRewardId = ((EMRewardDescView) currentView).getRewardId();
						}

						((EMCoreFbActivity) aActivity).showFacebookLoginView(lRewardId);
					}
				} else if(aMessage.equals("FORM_REQUIRES_18_AND_OVER")) {
					aActivity.showRootView();
			        EMMasterUtil.showMessage(aActivity, aActivity.getResources().getString(R.string.age_requirement_not_met));
				} else if(aMessage.equals("INELIGIBLE_FOR_REWARD")) {
					aActivity.showRootView();
					EMMasterUtil.showMessage(aActivity, aActivity.getResources().getString(R.string.did_you_already_complete_reward));
				} else	{
					aActivity.showRootView();
					EMMasterUtil.showMessage(aActivity, lDefaultMessage);
				}
			} else if (aMethod.equals("submit")) {
				if(aMessage.equals("FORM_SUBMIT_ERROR")) {
					// A FORM_SUBMIT_ERROR reply carries the form again, so the raw JSON is parsed
					// a second time as EMResultData<EMTForm> and its data is shown through
					// showFormView.
					Type formResultType = new TypeToken< EMResultData<EMTForm> >() {}.getType();
			        EMResultData<EMTForm> formResponse = new Gson().fromJson(aResultInString, formResultType);

					aActivity.showFormView(formResponse.data);
				} else if(aMessage.equals("FORM_AGE_MISMATCH")){
					aActivity.showRootView();
			    	EMMasterUtil.showMessage(aActivity,	aActivity.getResources().getString(R.string.form_age_mismatch));
				} else if(aMessage.equals("FORM_INVALID_DATE")){
					aActivity.showRootView();
			    	EMMasterUtil.showMessage(aActivity,	aActivity.getResources().getString(R.string.form_invalid_date));
				} else if(aMessage.equals("FORM_INVALID_AGE")){
					aActivity.showRootView();
			    	EMMasterUtil.showMessage(aActivity,	aActivity.getResources().getString(R.string.form_invalid_date));
				} else if(aMessage.equals("FORM_INVALID_FORMAT")){
					aActivity.showRootView();
			    	EMMasterUtil.showMessage(aActivity,	aActivity.getResources().getString(R.string.form_invalid_format));
				} else if(aMessage.equals("FORM_INVALID_VALUE")){
					aActivity.showRootView();
			    	EMMasterUtil.showMessage(aActivity,	aActivity.getResources().getString(R.string.form_invalid_value));
				} else {
					aActivity.showRootView();
					EMMasterUtil.showMessage(aActivity, lDefaultMessage);
				}
			} else if (aMethod.equals("redeem")) {
				// Both codes show the redeem status view with false instead of a message.
				if(aMessage.equals("INSUFFICIENT_BALANCE")||
					aMessage.equals("METER_REDEEM_FAILED")) {

					aActivity.showRedeemStatusView(false);
				} else {
					aActivity.showRootView();
					EMMasterUtil.showMessage(aActivity, lDefaultMessage);
				}
			} else if (aMethod.equals("register")) {
				// Register always ends in exactly one showMessage call; the branches only choose
				// the text, which stays the generic error for unknown codes.
				String ourErrorMessage = lDefaultMessage;
				if(aMessage.equals("INELIGIBLE_CITY")||
					aMessage.equals("METER_EXCEEDED_QUOTA")) {

					aActivity.showRootView();
					ourErrorMessage = aActivity.getResources().getString(R.string.not_eligible_text);
				} else if(aMessage.equals("INELIGIBLE_DEVICE")) {
					aActivity.showRootView();
					ourErrorMessage = aActivity.getResources().getString(R.string.not_eligible_device_text);
				} else if(aMessage.equals("UPGRADE_REQUIRED")) {
					aActivity.showRootView();
					ourErrorMessage = aActivity.getResources().getString(R.string.upgrade_required);
				} else {
					aActivity.showRootView();
				}

				EMMasterUtil.showMessage(aActivity, ourErrorMessage);
			} else if (aMethod.equals("other_app_eligibility")) {
				// other_app_eligibility shows the same message whatever the code is.
				aActivity.showRootView();
				EMMasterUtil.showMessage(aActivity, aActivity.getString(R.string.no_apps_for_u));
			} else {
				// Any other method gets an error view instead of a message, with the connectivity
				// hint when the device is offline.
				if(!EMMasterUtil.isInternetConnected(aActivity)){
		        	aActivity.showErrorView(aActivity.getResources().getString(R.string.check_internet_connection));
		        } else {
		        	aActivity.showErrorView(lDefaultMessage);
		        }
			}
		}
	}

	public static void handleGsonError(EMCoreActivity aActivity, String aErr) {
        // aErr is used only as the debug log tag.
        if(EMCoreConstant.DEBUG)Log.v(aErr, "handleGsonError");

        if(EMMasterUtil.isValidActivity(aActivity)) {
        	EMMasterUtil.showMessage(aActivity, aActivity.getResources().getString(R.string.we_have_encountered_an_error));
            aActivity.showRootView();
        }
    }

    /**
     * Called for STATUS_FAIL; the network is checked at display time to tell no connectivity apart
     * from a reachable server that failed.
     */
    public static void showFailMessage(EMCoreActivity aActivity, String aMethod) {
        if(EMCoreConstant.DEBUG)Log.v(aMethod, "showFailMessage");

        if(EMMasterUtil.isValidActivity(aActivity)) {
	        if(!EMMasterUtil.isInternetConnected(aActivity)){
	        	aActivity.showErrorView(aActivity.getResources().getString(R.string.check_internet_connection));
	        } else {
	        	aActivity.showErrorView(aActivity.getResources().getString(R.string.we_are_having_trouble_connecting));
	        }
        }
    }

    /**
     * Shows the processing view only for methods that have a running message; for sync the text is
     * the syncing message, a blank line and the hold-on text, while an unlisted method gets an
     * empty string and the screen is left unchanged.
     */
    public static void showRunningMessage(EMCoreActivity aActivity, String aMethod) {
    	if(EMCoreConstant.DEBUG)Log.v(aMethod, "showRunningMessage");

    	if(EMMasterUtil.isValidActivity(aActivity)) {
	    	String lProcessingMsg = getRunningMessage(aActivity, aMethod);

	    	if(!TextUtils.isEmpty(lProcessingMsg)){
	    		lProcessingMsg += "\n\n" + aActivity.getResources().getString(R.string.hold_on_just_a_moment);
	    		aActivity.showProcessingView(lProcessingMsg);
	    	}
    	}
    }


	public static String getRunningMessage(EMCoreActivity aActivity, String aMethod) {
		String lProcessingMsg = "";
		// isAirtimeMode is read before the activity check, so aActivity and its user device have
		// to be non-null even though an invalid activity still returns an empty string.
		boolean isAtMode = aActivity.getUserDevice().isAirtimeMode();

		if (EMMasterUtil.isValidActivity(aActivity)) {
			// Airtime mode switches register and redeem to their _at text variants; any method not
			// listed returns "".
			if (aMethod.equals("register")) {
				if (isAtMode) {
					lProcessingMsg = aActivity.getResources().getString(R.string.checking_if_qualifies_at);
				} else {
					lProcessingMsg = aActivity.getResources().getString(R.string.checking_if_qualifies);
				}
			} else if (aMethod.equals("sync")) {
				lProcessingMsg = aActivity.getResources().getString(R.string.were_currently_syncing);
			} else if (aMethod.equals("redeem")) {
				if (isAtMode) {
					lProcessingMsg = aActivity.getResources().getString(R.string.were_checking_to_see_if_at);
				} else {
					lProcessingMsg = aActivity.getResources().getString(R.string.were_checking_to_see_if);
				}
			} else if (aMethod.equals("request_customer_support")) {
				lProcessingMsg = aActivity.getResources().getString(R.string.were_sending_your_support_request);
			} else if (aMethod.equals("get_form")
					|| aMethod.equals("submit")) {
				lProcessingMsg = aActivity.getResources().getString(R.string.were_processing_your_request);
			}
		}
		return lProcessingMsg;
	}
}
