/*
 * Builds the parameter list for each server call and hands it to EMRestService through
 * sendRequest, which every public method here ends in. Most calls start with the user device id
 * and token from the device's sync data and then add their own fields, while register gathers
 * device, telephony, location and profile fields instead. sendRequest packs the method name and
 * all parameters into one JSON string in an Intent extra, together with the result receiver of the
 * device's context, so replies come back through that receiver. Nothing is sent unless that
 * context implements EMRestResultHandler.
 */
package com.garvatec.core.rest;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMUserProfile;
import com.garvatec.core.receiver.EMReferrerReceiver;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Holds only static request builders; each one returns as soon as the service has been started, so
 * no method here returns a server result.
 */
public class EMRestMethods {

    /**
     * Starts EMRestService with an ACTION_SYNC intent carrying the receiver, the method name and a
     * PARAMS JSON string; when userDevice is null or its context is not an EMRestResultHandler
     * nothing happens, because there would be no receiver for the reply.
     */
    public static void sendRequest(final EMCoreUserDevice userDevice, final String aMethod, final List<NameValuePair> aParams){
        if(userDevice != null && userDevice.getContext() instanceof EMRestResultHandler){
            Intent intent = new Intent(Intent.ACTION_SYNC, null, userDevice.getContext(), EMRestService.class);
            intent.putExtra("RECEIVER", ((EMRestResultHandler)userDevice.getContext()).getResultReceiver());
            intent.putExtra("METHOD", aMethod);

            // Passing query strings for the city name
            if(aMethod.equals("register")){
                // Only register asks the service for a city name lookup, and only when the device
                // has a location; LATITUDE and LONGITUDE go as separate extras beside PARAMS.
                if(userDevice.hasLocation()){
                    intent.putExtra("QUERY_CITY_NAME", true);
                    intent.putExtra("LATITUDE", userDevice.getLatitude());
                    intent.putExtra("LONGITUDE", userDevice.getLongitude());
                }
            }

            // The method name is appended to the caller's own list, so a list passed in is
            // modified and PARAMS always contains a "method" key next to the other fields.
            aParams.add(new BasicNameValuePair("method", aMethod));

            try{
                // Params are sent to the service as a single JSON string
                JSONObject paramsObject = new JSONObject();
                // JSONObject.put keeps the last value for a repeated name, so adding
                // user_device_id twice sends only the second value; put with a null value stores
                // nothing, so a null imei in register is left out rather than sent as null.
                for (NameValuePair value : aParams){
                    paramsObject.put(value.getName(), value.getValue());
                }
                intent.putExtra("PARAMS", paramsObject.toString());

                userDevice.getContext().startService(intent);
            }catch (Exception aException){
                EMMasterUtil.showMessage(userDevice.getContext(), userDevice.getContext().getResources().getString(R.string.we_have_encountered_an_error));
            }
        }
    }


	public static void requestCustomerSupport(final EMCoreUserDevice userDevice, final String aTopicCode, final String aContactInfo){
		List<NameValuePair> lParams = new LinkedList<NameValuePair>();
		// Every method that reads getSyncData() needs userDevice and its sync data to be non-null,
		// because they are dereferenced here before sendRequest's null check runs.
		lParams.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		lParams.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		lParams.add(new BasicNameValuePair("topic_code", aTopicCode));
		// The contact info is sent under the key email whatever form it has.
		lParams.add(new BasicNameValuePair("email", aContactInfo));
		sendRequest(userDevice, "request_customer_support", lParams);
	}


    /**
     * Collects identity, telephony, referrer, root status, location and profile fields and sends
     * them under method register, which also makes sendRequest request the city lookup when a
     * location is known.
     */
    public static void register(final EMCoreUserDevice userDevice) {
        String lClassName = userDevice.getClass().getSimpleName();
        if(EMCoreConstant.DEBUG)Log.v(lClassName, "register");

        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("phone_number", userDevice.getPhoneNumber()));
        params.add(new BasicNameValuePair("imei", userDevice.getImei()));
        params.add(new BasicNameValuePair("make", userDevice.getMake()));
        params.add(new BasicNameValuePair("model", userDevice.getModel()));
        params.add(new BasicNameValuePair("fingerprint", userDevice.getFingerprint()));
        params.add(new BasicNameValuePair("subscriber_id", userDevice.getSubscriberId()));
        params.add(new BasicNameValuePair("common_operator_name", userDevice.getCommonOperatorName()));
        params.add(new BasicNameValuePair("mac_address", userDevice.getMacAddress()));
        params.add(new BasicNameValuePair("android_id", userDevice.getAndroidId()));
        params.add(new BasicNameValuePair("xd", userDevice.getTrafficStats()));
        params.add(new BasicNameValuePair("referrer", EMReferrerReceiver.getReferrer(userDevice.getContext())));
        params.add(new BasicNameValuePair("GoogleRegistrationId", userDevice.getGoogleRegistrationId()));
        params.add(new BasicNameValuePair("is_rooted", Boolean.toString(EMMasterUtil.isDeviceRooted())));

        // Coordinates are read after setLocation; a null or exactly 0 value counts as absent and
        // is not sent, so a latitude of 0.0 leaves the latitude key out while longitude can still
        // be sent.
        userDevice.setLocation();
        if(userDevice.getLatitude() != null && userDevice.getLatitude() != 0)
            params.add(new BasicNameValuePair("latitude", Double.toString(userDevice.getLatitude())));
        if(userDevice.getLongitude() != null && userDevice.getLongitude() != 0)
            params.add(new BasicNameValuePair("longitude", Double.toString(userDevice.getLongitude())));

        if(!TextUtils.isEmpty(userDevice.getCityName()))
            params.add(new BasicNameValuePair("city_name", userDevice.getCityName()));
        if(!TextUtils.isEmpty(userDevice.getZipCode()))
            params.add(new BasicNameValuePair("zip_code", userDevice.getZipCode()));
        if(!TextUtils.isEmpty(userDevice.getCountryCode()))
            params.add(new BasicNameValuePair("country_code", userDevice.getCountryCode()));

        // reward_mode is always added, unlike the optional fields around it; if the string is null
        // the JSON step drops it.
        final String lRewardMode = userDevice.getRewardModeStr();
        params.add(new BasicNameValuePair("reward_mode", lRewardMode));

        if (!TextUtils.isEmpty(userDevice.getSelectedOperatorName())) {
            params.add(new BasicNameValuePair("selected_operator_name", userDevice.getSelectedOperatorName()));
        }

        final String lPackageName = userDevice.getPackageName();
        if (!TextUtils.isEmpty(lPackageName)) {
            params.add(new BasicNameValuePair("package_name", lPackageName));
        }

        // EMUserProfile.setParams adds the profile's fields to this same list, so it has to run
        // before sendRequest serialises the list.
        EMUserProfile.setParams(params, userDevice.getUserProfile());

        sendRequest(userDevice, "register", params);
    }

	/**
	 * Sends only the stored device id and token; logAgentStopped below builds the same body and
	 * differs only in the method name.
	 */
	public static void logAgentRunning(EMCoreUserDevice userDevice){
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		sendRequest(userDevice, "log_agent_running", params);
	}

	public static void logAgentStopped(EMCoreUserDevice userDevice){
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		sendRequest(userDevice, "log_agent_stopped", params);
	}

	/**
	 * The survey id is sent under the key questionnaire_id, and action is passed through
	 * unchanged.
	 */
	public static void logSurveyAction(EMCoreUserDevice userDevice, String surveyId, String action){
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		params.add(new BasicNameValuePair("questionnaire_id", surveyId));
		params.add(new BasicNameValuePair("action", action));
		sendRequest(userDevice, "log_survey_action", params);
	}

    public static void logClientMessage(EMCoreUserDevice userDevice, String aMsg){
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
        params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
        params.add(new BasicNameValuePair("message", aMsg));
        sendRequest(userDevice, "log_client_message", params);
    }


	/**
	 * Requests the form for a reward using only the stored credentials; the overload below uses
	 * the same get_form method but builds its list with userDevice.getFacebookParams.
	 */
	public static void getForm(EMCoreUserDevice userDevice, String rewardId) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		params.add(new BasicNameValuePair("reward_id", rewardId));

		sendRequest(userDevice, "get_form", params);
	}

	/**
	 * Profile fields travel with the form request here, so the server receives the reward id and
	 * the Facebook data together in one get_form call.
	 */
	public static void getForm(
			EMCoreUserDevice userDevice, String rewardId,
			String facebookUserId, String firstName, String lastName, String gender,
			String email, String birthday, double latitude, double longitude,
			String streetName, String cityName, String stateName, String zipCode, String countryCode,
			String otherDetails) {

		// Creating List<NameValuePair> Params
		List<NameValuePair> params = userDevice.getFacebookParams(
				rewardId, facebookUserId,
				firstName, lastName, gender,
				email, birthday, latitude, longitude,
				streetName, cityName, stateName, zipCode, countryCode,
				otherDetails);

		sendRequest(userDevice, "get_form", params);
	}

	/**
	 * Uses the same getFacebookParams builder as getForm but passes null as the reward id and
	 * sends under process_facebook_data.
	 */
	public static void saveFacebookData(EMCoreUserDevice userDevice,
			Context aContext, String facebookUserId, String firstName,
			String lastName, String gender, String email, String birthday,
			Double latitude, Double longitude, String streetName,
			String cityName, String stateName, String zipCode,
			String countryCode, String otherDetails) {

		// Creating List<NameValuePair> Params
		List<NameValuePair> params = userDevice.getFacebookParams(null,
				facebookUserId, firstName, lastName, gender, email, birthday,
				latitude, longitude, streetName, cityName, stateName, zipCode,
				countryCode, otherDetails);

		sendRequest(userDevice, "process_facebook_data", params);
	}

	/**
	 * The credentials are added to the caller's crash-report list, which sendRequest then extends
	 * with the method name, so the caller's list grows by three entries.
	 */
	public static void logCrashReport(EMCoreUserDevice userDevice, Context aContext, List<NameValuePair> aParams) {
		aParams.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		aParams.add(new BasicNameValuePair("token", userDevice.getSyncData().token));

		sendRequest(userDevice, "log_crash", aParams);
	}

	/**
	 * Sends the form under the method name submit; the three-argument overload sends the same body
	 * under another name.
	 */
	public static void submit(EMCoreUserDevice userDevice, EMTForm tForm) {
		submit(userDevice, tForm, "submit");
	}

	/**
	 * Sends the answered form under the given server method.
	 */
	public static void submit(EMCoreUserDevice userDevice, EMTForm tForm, String aMethod) {
		// Gson serialises the whole form into the single form_json value; when
		// EMCoreConstant.DEBUG is set the JSON is also logged pretty-printed, line by line.
		Gson gson = new Gson();
		String formJson = gson.toJson(tForm);
		if(EMCoreConstant.DEBUG){
			Log.d("", "submit");
			EMMasterUtil.lineByLineLog("formJson: ",
					EMMasterUtil.formatJsonString(formJson));
		}

		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		params.add(new BasicNameValuePair("form_json", formJson));

		sendRequest(userDevice, aMethod, params);
	}

	public static void uploadBinaryData(EMCoreUserDevice userDevice, byte[] binaryData) {

		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		// NO_WRAP keeps line breaks out of the Base64 text inside the JSON string; every 3 input
		// bytes become 4 characters, so 300 bytes send 400 characters.
		params.add(new BasicNameValuePair("base_64_data", Base64.encodeToString(
				binaryData, Base64.NO_WRAP)));

		sendRequest(userDevice, "upload_data", params);
	}

	public static void redeem(EMCoreUserDevice userDevice, String retailerProductId, String email) {
		// Passing null as the phone number leaves phone_number out of the request.
		redeem(userDevice, retailerProductId, email, null);
	}

	public static void redeemPln(EMCoreUserDevice userDevice, String retailerProductId, String email, String plnNumber, String phoneNumber) {
		// Joins the meter number and phone number with an underscore, so "123" and "0812" become
		// "123_0812"; a null part becomes the text "null".
		redeem(userDevice, retailerProductId, email, plnNumber + "_" + phoneNumber);
	}


	public static void redeem(EMCoreUserDevice userDevice, String retailerProductId, String email, String redemptionPhoneNumber) {

		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		params.add(new BasicNameValuePair("retailer_product_id", retailerProductId));
		params.add(new BasicNameValuePair("email", email));

		// Only phone_number is optional; the other four fields are always added.
		if(null != redemptionPhoneNumber) {
			params.add(new BasicNameValuePair("phone_number", redemptionPhoneNumber));
		}

		sendRequest(userDevice, "redeem", params);
	}

    /**
     * The advertising id lookup runs on a new thread because
     * AdvertisingIdClient.getAdvertisingIdInfo must not be called on the main thread; the request
     * is then sent from that thread.
     */
    public static void setAdvertisingId(final EMCoreUserDevice userDevice){
        try{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(userDevice.getContext());
                        if(adInfo != null){
                            List<NameValuePair> params = new LinkedList<NameValuePair>();
                            params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
                            params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
                            params.add(new BasicNameValuePair("advertising_id", adInfo.getId()));

                            sendRequest(userDevice, "set_advertising_id", params);
                        }
                    } catch (Exception aException) {}
                }
            }).start();
        } catch (Exception aException) {}
    }



    /**
     * Sends only the stored device id and token under method sync.
     */
    public static void sync(EMCoreUserDevice userDevice){
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
        params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
        sendRequest(userDevice, "sync", params);
    }


}
