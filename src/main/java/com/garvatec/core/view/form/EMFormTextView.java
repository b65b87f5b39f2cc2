/*
 * Shows a TEXT element as a single edit box and keeps the element's value equal to what is typed.
 * setupText fills the box from the element's value, or else its hint, then applies size, length
 * and input-type rules from its fields and flags, and opens the keyboard. The keyboard's done or
 * enter action, like the next button, goes to the controller's nextPressed, which validates the
 * element and moves on.
 */
package com.garvatec.core.view.form;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;

/**
 * The Text Form View used to display the Text from the server.
 */
public class EMFormTextView extends EMView implements TextView.OnEditorActionListener {

    private EMFormViewController controller;
    private EMTFormElement element;

    /**
     * Constructor.
     * @param activity the activity class.
     * @param controller the EMFormController.
     * @param element the EMTFormElement.
     */
    public EMFormTextView(EMCoreActivity activity, EMFormViewController controller, EMTFormElement element) {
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
        activity.setContentView(R.layout.form_text_layout);
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.form_element_layout);
        controller.setupLabel(layout, element);
        setupText(layout);
        controller.setupNextButton(layout);
    }

    /**
     * Set up the text view.
     * @param layout the ViewGroup.
     */
    private void setupText(ViewGroup layout) {
        EditText editTextView = (EditText) layout.findViewById(R.id.form_textBox);
        if (!TextUtils.isEmpty(element.value)) {
            editTextView.setText(element.value);
            // A READONLY element is locked only when isEmptyFromServer is false. The controller
            // sets that flag on every writable element when the form starts.
            if (element.hasFlag("READONLY") && !element.isEmptyFromServer) {
                editTextView.setEnabled(false);
                editTextView.setClickable(false);
            }
        } else if (!TextUtils.isEmpty(element.hint)) {
            editTextView.setHint(element.hint);
        }

        // size and maxLength are strings that must hold decimal integers, since Integer.valueOf
        // throws otherwise.
        if (!TextUtils.isEmpty(element.size)) {
            editTextView.setMinEms(Integer.valueOf(element.size));
        }
        if (!TextUtils.isEmpty(element.maxLength)) {
            InputFilter[] filterArray = new InputFilter[1];
            // The length filter replaces any filters already on the box. A maxLength of "20" caps
            // input at 20 characters.
            filterArray[0] = new InputFilter.LengthFilter(Integer.valueOf(element.maxLength));
            editTextView.setFilters(filterArray);
        }

        // Only an enabled box writes back to the element, so a locked READONLY field keeps its
        // value unchanged.
        if (editTextView.isEnabled()) {
            editTextView.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    controller.getForm().elements.get(controller.getPosition()).value = s.toString();
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
            });
        }
        editTextView.setPadding(10, 10, 10, 10);
        // The value is read again from the controller's current element and set after the watcher
        // is attached, so this setText also fires afterTextChanged and stores the same text back.
        String value = controller.getForm().elements.get(controller.getPosition()).value;
        if (value != null) {
            editTextView.setText(value);
        }
        // The first matching flag wins, so a field flagged both numeric and email gets the number
        // keyboard.
        if (element.hasFlag("NUMERIC_FORMAT_REQUIRED")) {
            editTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (element.hasFlag("EMAIL_FORMAT_REQUIRED")) {
            editTextView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        } else if (element.hasFlag("PHONE_NUMBER_FORMAT_REQUIRED")) {
            editTextView.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            editTextView.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        EMMasterUtil.showKeyboard(activity, editTextView);
        editTextView.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean capture = false;
        // keyCode stays -1 when no KeyEvent comes with the action, so then only actionId decides.
        int keyCode = -1;

        if (event != null) {
            keyCode = event.getKeyCode();
        }
        // IME_ACTION_UNSPECIFIED is included because a plain enter key reports that action.
        // Returning true consumes the action so the editor does not handle it too.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            controller.nextPressed();
            capture = true;
        }
        return capture;
    }

}
