/*
 * Shows one form element as a spinner of its choices, with the controller supplying the label and
 * the Next button. The spinner starts on the element's current value when that value is one of the
 * choices. Otherwise it stays on the first choice. Each selection writes the chosen string into
 * the value of the element at the controller's current position.
 */
package com.garvatec.core.view.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.view.EMView;

/**
 * A form question answered by choosing one of the element's choices.
 */
public class EMFormDropdownView extends EMView {

    private EMFormViewController controller;
    private EMTFormElement element;

    public EMFormDropdownView(EMCoreActivity activity, EMFormViewController controller, EMTFormElement element) {
        super(activity, null);
        this.controller = controller;
        this.element = element;
    }

    @Override
    protected String getMenuAction() {
        return "MENU_ACTION_BACK";
    }

    @Override
    public void doShow() {
        activity.setContentView(R.layout.form_dropdown_layout);
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.form_element_layout);
        controller.setupLabel(layout, element);

        Spinner spinner = (Spinner) layout.findViewById(R.id.form_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, element.choices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A null value, or one not among the choices, leaves the default position 0; value "Blue"
        // with choices [Red, Blue], for example, selects position 1.
        if (element.value != null && element.choices.contains(element.value)) {
            spinner.setSelection(element.choices.indexOf(element.value));
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Android also reports the initial selection here, so the shown choice becomes the
                // value even without a tap. The element is looked up through the controller's form
                // and position, not the field.
                EMTFormElement current = controller.getForm().elements.get(controller.getPosition());
                current.value = current.choices.get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        controller.setupNextButton(layout);
    }
}
