/*
 * Logs survey actions to the server from a background IntentService and maps questionnaire ids to
 * survey names. Each intent builds a user device from stored state. When that device has an id,
 * the intent's questionnaire_id and action extras go out through EMRestMethods.logSurveyAction.
 * The static helpers name a survey from its id and tell whether repeat events for that survey are
 * to be blocked.
 */
package com.lannelix.mpm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;

import java.util.Arrays;

public class EMSurveyLoggerService extends IntentService implements EMRestResultHandler {
    private EMUserDevice userDevice = null;

    public EMSurveyLoggerService() {
        super("ACME SURVEY LOGGER SERVICE");
    }

    public EMSurveyLoggerService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        this.userDevice = EMUserDevice.create(this);
        // Without a device id nothing is sent and the intent is dropped.
        if (userDevice != null && !TextUtils.isEmpty(userDevice.getUserDeviceId())) {
            String questionnaireId = intent.getStringExtra("questionnaire_id");
            String action = intent.getStringExtra("action");
            EMRestMethods.logSurveyAction(userDevice, questionnaireId, action);
        }
    }

    @Override
    public EMResultReceiver getResultReceiver() {
        return null;
    }

    /**
     * Maps a questionnaire id to a survey name.
     */
    public static String getSurveyName(String qId) {
        // Ids are matched by substring, and "initial" is tested before "demographic", so an id
        // containing both maps to mobile_initial_survey. A null id gives unknown_survey, and any
        // other id is returned unchanged.
        String surveyName = null;
        if (qId == null) {
            surveyName = "unknown_survey";
        } else if (qId.contains("initial")) {
            surveyName = "mobile_initial_survey";
        } else if (qId.contains("demographic")) {
            surveyName = "mobile_demographic_survey";
        } else {
            surveyName = qId;
        }
        return surveyName;
    }

    /**
     * Based on which onboarding survey this is, determine whether we want to block logging a repeat
     * event.
     */
    public static boolean blockRepeat(String surveyName) {
        // Only these two onboarding names return true, and they are exactly the names
        // getSurveyName gives for ids containing "initial" or "demographic".
        String[] keys = new String[] {"mobile_initial_survey", "mobile_demographic_survey"};
        return Arrays.asList(keys).contains(surveyName);
    }
}
