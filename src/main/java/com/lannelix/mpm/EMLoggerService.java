/*
 * Background service that logs one user action per intent. Each intent recreates the device
 * record, and only a registered device (non-empty id) logs. The "action" extra picks the path:
 * "log_metric_action" records a metric result on the device, and any other value is sent as a
 * survey action with its questionnaire id. The static helpers map raw questionnaire ids to
 * canonical survey names and report whether a survey name allows repeat responses.
 */
package com.lannelix.mpm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;

import java.util.Arrays;

public class EMLoggerService extends IntentService implements EMRestResultHandler {
    private EMUserDevice userDevice = null;

    public EMLoggerService(){
        super("GARVATEC SURVEY LOGGER SERVICE");
    }

    public EMLoggerService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        userDevice = EMUserDevice.create(this);
        // An unregistered device produces no logging, and the intent is dropped.
        if(!(userDevice == null) && !TextUtils.isEmpty(userDevice.getUserDeviceId())){

            String action = intent.getStringExtra("action");

            // The "action" extra must be present, because compareTo is called on it.
            if(action.compareTo("log_metric_action") == 0){

                String metricId = intent.getStringExtra("metric_id");
                String result = intent.getStringExtra("result");
                userDevice.logMetricAction(metricId, action, result);

            } else {
                String surveyId = intent.getStringExtra("questionnaire_id");

                EMRestMethods.logSurveyAction(userDevice, surveyId, action);

            }
        }
    }

    @Override
    public EMResultReceiver getResultReceiver() {
        // Returning null means no result receiver is attached to the REST calls made here.
        return null;
    }

	public static String getSurveyName(String questionnaireId) {
		// A null id maps to "unknown_survey". The "initial" check runs before "demographic", so
		// "initial_demographic_v2" maps to "mobile_initial_survey". Any other id is returned
		// unchanged.
		if (questionnaireId == null) {
			questionnaireId = "unknown_survey";
		} else if (questionnaireId.contains("initial")) {
			//Any questionnaire ID containing "initial" maps to the initial survey
			questionnaireId = "mobile_initial_survey";
		} else if (questionnaireId.contains("demographic")) {
			//Any questionnaire ID containing "demographic" maps to the demographic survey
			questionnaireId = "mobile_demographic_survey";
		}

		return questionnaireId;
	}

	//  This one is used to block any repeat responses to the surveys we don't want to allow
	public static boolean blockRepeat(String surveyId) {
		// Matching is exact, so only the two canonical names from getSurveyName are blocked. For
		// example, "x_initial" returns false unless it is mapped first.
		String[] blockedSurveys = {
			"mobile_initial_survey", "mobile_demographic_survey"
		};

        return  Arrays.asList(blockedSurveys).contains(surveyId);
	}
}
