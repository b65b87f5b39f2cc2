/*
 * Shows a message and then offers a two-question survey on gender and age group.
 * showMessageThenSurvey is the only public method. It puts up a toast and a confirm dialog, and
 * pressing OK builds the form in getAgeGenderSurvey. The form is then handed to an
 * EMFormViewController together with the server method name other_app_eligibility.
 */
package com.garvatec.core.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.view.form.EMFormViewController;

import java.util.ArrayList;
import java.util.List;

public class EMAgeGenderSurvey {
    public static void showMessageThenSurvey(final EMCoreActivity activity, String message) {
        // When the activity is null or finishing, nothing appears, the toast included.
        if (EMMasterUtil.isValidActivity(activity)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.meter_message)
                    .setMessage(R.string.dont_qualify_take_survey_text)
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel only dismisses; no survey is shown.
                                    dialog.cancel();
                                }
                            })
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showAgeGenderSurvey(activity);
                                }
                            }).show();
        }
    }

    /**
     * A new form and controller are built on each call, so nothing is kept between surveys.
     */
    private static void showAgeGenderSurvey(final EMCoreActivity activity) {
        //construct form
        EMTForm form = getAgeGenderSurvey();
        //show form
        EMFormViewController controller = new EMFormViewController(activity);
        controller.setForm(form);
        controller.setServerMethod("other_app_eligibility");
        controller.showView();
    }

    /**
     * Builds the form from scratch: the gender element with two choices comes first, then the age
     * element with five. Both are DROPDOWN elements, and the choices keep the order in which they
     * are added.
     */
    private static EMTForm getAgeGenderSurvey() {
        List<EMTFormElement> list = new ArrayList<EMTFormElement>();
        EMTFormElement gender = new EMTFormElement();
        gender.id = "id_gender";
        gender.type = "DROPDOWN";
        gender.label = "Gender";
        List<String> choices = new ArrayList<String>();
        choices.add("male");
        choices.add("female");
        gender.choices = choices;
        EMTFormElement age = new EMTFormElement();
        age.id = "id_age";
        age.type = "DROPDOWN";
        age.label = "Age Group";
        List<String> ageChoices = new ArrayList<String>();
        ageChoices.add("less than 18");
        ageChoices.add("18 - 25");
        ageChoices.add("25 - 35");
        ageChoices.add("35 - 55");
        ageChoices.add("over 55");
        age.choices = ageChoices;
        list.add(gender);
        list.add(age);
        EMTForm form = new EMTForm();
        form.elements = list;
        return form;
    }
}
