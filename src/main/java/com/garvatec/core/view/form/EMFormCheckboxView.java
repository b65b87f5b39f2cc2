/*
 * Shows one CHECKBOX form element either as a single consent box or as a multi-select list, and
 * writes the user's answer into the element at the controller's current position. doShow picks the
 * layout from the element token. Both setups set the label through the controller first and attach
 * the controller's next button last, so the answer is stored before nextPressed validates it. A
 * list answer is kept as a string of choices, each followed by "|", in the order they were ticked.
 */
package com.garvatec.core.view.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.view.EMView;

/**
 * The CheckBox Form View used to display the CheckBox from the server.
 */
public class EMFormCheckboxView extends EMView {

    private EMFormViewController controller;
    private EMTFormElement element;

    /**
     * Constructor.
     * @param activity the activity class.
     * @param controller the EMFormController.
     * @param element the EMTFormElement.
     */
    public EMFormCheckboxView(EMCoreActivity activity, EMFormViewController controller, EMTFormElement element) {
        super(activity, null);
        this.controller = controller;
        this.element = element;
    }

    /**
     * @return the menu action.
     */
    @Override
    protected String getMenuAction() {
        return "MENU_ACTION_BACK";
    }

    @Override
    public void doShow() {
        // Any token containing CONSENT, such as "TERMS_CONSENT", gets the single agree box. Every
        // other checkbox element gets the list.
        if (element.token.contains("CONSENT")) {
            setupOneCheckBox(element);
        } else {
            setupLstCheckBox(element);
        }
    }

    /**
     * Set up the consent checkbox view.
     * @param aElement the EMTFormElement.
     */
    public void setupOneCheckBox(EMTFormElement aElement) {
        activity.setContentView(R.layout.form_checkbox_one_layout);
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.form_element_layout);
        controller.setupLabel(layout, element);
        TextView textView = (TextView) layout.findViewById(R.id.form_checkTextBox);
        String entireString = "";
        // The choices are joined into one block of text with no separator between them. With null
        // or no choices the text is empty.
        if (aElement.choices != null && aElement.choices.size() > 0) {
            for (String c : aElement.choices) {
                entireString = entireString + c;
            }
        }
        textView.setText(entireString);
        CheckBox checkBoxView = (CheckBox) layout.findViewById(R.id.form_checkBox);
        checkBoxView.setText(activity.getResources().getString(R.string.i_agree));
        // Ticking stores "YES" and unticking stores an empty string, so the value holds "YES" only
        // while the box is checked.
        checkBoxView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                CheckBox checkBoxView = (CheckBox) v.findViewById(R.id.form_checkBox);
                if (checkBoxView.isChecked()) {
                    controller.getForm().elements.get(controller.getPosition()).value = "YES";
                } else {
                    controller.getForm().elements.get(controller.getPosition()).value = "";
                }
            }
        });
        controller.setupNextButton(layout);
    }

    /**
     * Set up the checkbox view.
     * @param aElement the EMTFormElement.
     */
    public void setupLstCheckBox(EMTFormElement aElement) {
        activity.setContentView(R.layout.form_checkbox_lst_layout);
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.form_element_layout);
        controller.setupLabel(layout, element);
        final ListView listView = (ListView) layout.findViewById(R.id.form_listView);
        // values is filled in the same order as choices, so a list position is also an index into
        // the element's choices.
        String[] values = new String[aElement.choices == null ? 0 : aElement.choices.size()];
        int counter = 0;
        if (aElement.choices != null && aElement.choices.size() > 0) {
            for (String c : aElement.choices) {
                if (counter < values.length) {
                    values[counter] = c;
                }
                counter++;
            }
        }

        // Rows that can't take focus let taps reach the item click listener.
        listView.setItemsCanFocus(false);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (position >= 0) {
                    String formvalue = controller.getForm().elements.get(controller.getPosition()).value;
                    // Each choice is stored with a trailing "|"; for choice "Red", userChoice is
                    // "Red|".
                    String userChoice = controller.getForm().elements.get(controller.getPosition()).choices.get(position) + "|";
                    // A null value or the text "null" means there is no answer yet, so the tapped
                    // choice starts the answer.
                    if (formvalue == null || formvalue.equals("null")) {
                        controller.getForm().elements.get(controller.getPosition()).value = userChoice;
                    } else {
                        // Whole choices are matched, so "Apple|" is not found inside "Big Apple|".
                        if (("|" + formvalue).contains("|" + userChoice)) {
                            // Tapping an already chosen choice removes it. For value "Apple|Big
                            // Apple|" and a tap on Apple, "|Apple|Big Apple|" becomes "|Big
                            // Apple|", and substring(1) drops the added leading "|" to give "Big
                            // Apple|".
                            controller.getForm().elements.get(controller.getPosition()).value = ("|" + formvalue).replace("|" + userChoice, "|").substring(1);
                        } else {
                            EMTFormElement element = controller.getForm().elements.get(controller.getPosition());
                            // A choice not yet in the answer is appended, so "Red|" plus "Blue|"
                            // gives "Red|Blue|".
                            element.value = element.value + userChoice;
                        }
                    }
                }
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_multiple_choice, values);
        // In multiple choice mode the list toggles each row's tick on a tap by itself, while the
        // listener above keeps the value in step.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        // Shown again, the list starts from the answer: its choices ticked and the "|" that
        // validate cut put back.
        if (aElement.hasValue() && !aElement.value.equals("null")) {
            if (!aElement.value.endsWith("|")) {
                aElement.value = aElement.value + "|";
            }
            for (int i = 0; i < values.length; i++) {
                // For value "Red|Blue|", the string "|Red|Blue|" contains "|Blue|", so Blue is
                // ticked, but a choice named "Re" is not.
                listView.setItemChecked(i, ("|" + aElement.value).contains("|" + values[i] + "|"));
            }
        }
        controller.setupNextButton(layout);
    }

}
