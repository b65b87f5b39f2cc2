/*
 * Builds the pre-registration survey screen and handles its two buttons. doShow sets the layout
 * and fills the age spinner with a placeholder plus ages 13 to 99. It fills the gender spinner
 * with a placeholder plus the localized male and female labels, then wires Register and Decline.
 * Register reads the three answers, checks them with validationPasses, stores an EMUserProfile
 * with the gender in English on the activity's user device and calls onHandleRegister. Decline
 * calls onHandleDecline without any checks.
 */
package com.lannelix.mpm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMUserProfile;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;

public class EMPreRegisterSurveyView extends EMView {
    public EMPreRegisterSurveyView(EMCoreActivity aActivity, Bundle aArgs) {
        super(aActivity, aArgs);
    }

    protected String getMenuAction() {
        return "MENU_ACTION_NONE";
    }

    public void doShow() {
        activity.setContentView(R.layout.pre_register_survey);
        final Spinner spinnerAge = (Spinner) activity.findViewById(R.id.spinner_age);
        setAgeSpinner(spinnerAge);
        final Spinner spinnerGender = (Spinner) activity.findViewById(R.id.spinner_gender);
        setGenderSpinner(spinnerGender);
        final EditText etZip = (EditText) activity.findViewById(R.id.editText_zip);



        Button btnRegister = (Button) activity.findViewById(R.id.button_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (activity != null) {
                    // The placeholder at index 0 comes through as a string like any other entry;
                    // validationPasses decides whether it is acceptable.
                    String age = spinnerAge.getSelectedItem().toString();
                    String gender = spinnerGender.getSelectedItem().toString();
                    // The profile stores "male", "female" or "" rather than the localized label,
                    // so the saved value does not depend on the UI language.
                    String genderEng = getEnglishGenderString(gender);
                    String zip = etZip.getText().toString();
                    // On failure validationPasses has already shown a message, and nothing is
                    // stored or registered.
                    if (validationPasses(age, gender, zip)) {
                        activity.getUserDevice().setUserProfile(new EMUserProfile(age, genderEng, zip));
                        activity.onHandleRegister();
                    }
                }
            }
        });

        Button btnDecline = (Button) activity.findViewById(R.id.button_decline);
        btnDecline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (activity != null) {
                    activity.onHandleDecline();
                }
            }
        });
    }

    private void setAgeSpinner(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add(activity.getResources().getString(R.string.choose));
        // The upper bound is exclusive, so this adds ages 13 through 99: 87 entries after the
        // placeholder.
        for (int i = 13; i < 100; i++) {
            adapter.add(String.valueOf(i));
        }
        spinner.setAdapter(adapter);
    }

    private void setGenderSpinner(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.add(activity.getResources().getString(R.string.choose));
        adapter.add(activity.getString(R.string.male));
        adapter.add(activity.getString(R.string.female));
        spinner.setAdapter(adapter);
    }

    private String getEnglishGenderString(String gender) {
        // Compares against the same localized strings that fill the gender spinner, so any other
        // text, including the placeholder, maps to the empty string.
        return (TextUtils.isEmpty(gender)) ? ""
                :(gender.equals(activity.getString(R.string.male))) ? "male"
                :(gender.equals(activity.getString(R.string.female))) ? "female"
                : "";
    }

    /**
     * Checks run in a fixed order, and the first failure shows one message and returns false.
     * Gender must equal the localized male or female label, and age and zip must be digits only. A
     * zip that passes the digit check but is not five characters long gets its own message: "1234"
     * shows invalid_zip_code, while "12a45" shows the general message. TextUtils counts an empty
     * zip as digits only, so it reaches the length check and fails there.
     */
    private boolean validationPasses(String age, String gender, String zip) {
        boolean result = false;
        String errorMessage = activity.getString(R.string.invalid_pre_reg_answers);
        if (age != null && gender != null && zip != null) {
            if (!gender.equals(activity.getString(R.string.male)) && !gender.equals(activity.getString(R.string.female))) {
                EMMasterUtil.showMessage(activity, errorMessage);
            } else if (!TextUtils.isDigitsOnly(age)) {
                EMMasterUtil.showMessage(activity, errorMessage);
            } else if (!TextUtils.isDigitsOnly(zip)) {
                EMMasterUtil.showMessage(activity, errorMessage);
            } else if (zip.length() != 5) {
                errorMessage = activity.getString(R.string.invalid_zip_code);
                EMMasterUtil.showMessage(activity, errorMessage);
            } else {
                result = true;
            }
        } else {
            EMMasterUtil.showMessage(activity, errorMessage);
        }
        return result;
    }
}
