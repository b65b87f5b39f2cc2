/*
 * Builds the summary screen that lists each non-HIDDEN element of the controller's form as a bold
 * label row followed by an answer row, and submits the form when finish is pressed. The controller
 * shows this screen when no writable element is left after the current position. It is also shown
 * right away when the form has read-only elements but none writable. Labels and answers are
 * rendered as HTML.
 */
package com.garvatec.core.view.form;

import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.view.EMView;

/**
 * The form confirm view.
 * Lists the answers of all visible elements before the form is submitted.
 */
public class EMFormConfirmView extends EMView {

    private EMFormViewController controller;

    /**
     * Constructor.
     * @param activity the activity class.
     * @param controller the EMFormViewController.
     */
    public EMFormConfirmView(EMCoreActivity activity, EMFormViewController controller) {
        super(activity, null);
        this.controller = controller;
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
        activity.setContentView(R.layout.form_table_layout);
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.form_element_layout);
        ((TextView) layout.findViewById(R.id.form_element_label)).setText(Html.fromHtml(activity.getResources().getString(R.string.please_check_your_answers)));
        TableLayout table = (TableLayout) layout.findViewById(R.id.form_tableLayout);
        // Stretched columns and weighted params let each single-cell row take the full table
        // width.
        table.setStretchAllColumns(true);

        TableLayout.LayoutParams rowLp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        TableRow.LayoutParams cellLp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // Both rows are built for every element but are added to the table only for visible types,
        // so HIDDEN elements leave nothing on screen.
        for (EMTFormElement e : controller.getForm().elements) {
            TableRow row = new TableRow(activity);
            row.setPadding(10, 10, 0, 0);
            TableRow row2 = new TableRow(activity);
            row2.setPadding(10, 10, 0, 0);

            if (!e.type.equals("HIDDEN")) {
                TextView label = new TextView(activity);
                label.setPadding(0, 0, 10, 10);
                label.setText(Html.fromHtml(e.label));
                label.setTypeface(null, Typeface.BOLD);

                row.addView(label, cellLp);

                TextView value = new TextView(activity);
                value.setPadding(0, 0, 10, 10);
                // The answer shown is the value when it is non-empty, else a non-empty default
                // value, else nothing. An empty value and a null value both fall back to the
                // default.
                if (e.value != null) {
                    if (!e.value.isEmpty()) {
                        value.setText(Html.fromHtml(e.value));
                    } else if (e.defaultValue != null && !e.defaultValue.isEmpty()) {
                        value.setText(Html.fromHtml(e.defaultValue));
                    }
                } else if (e.defaultValue != null && !e.defaultValue.isEmpty()) {
                    value.setText(Html.fromHtml(e.defaultValue));
                }
                row2.addView(value, cellLp);
                table.addView(row, rowLp);
                table.addView(row2, rowLp);
            }
        }

        Button button = (Button) layout.findViewById(R.id.form_button);
        button.setText(activity.getResources().getString(R.string.finish));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no user device, pressing finish does nothing and the screen stays as it is.
                EMCoreUserDevice userDevice = activity.getUserDevice();
                if (userDevice != null) {
                    // A form tagged with a server method is sent under that method.
                    String method = controller.getServerMethod();
                    // Without a stored server method the form is sent under "submit".
                    EMRestMethods.submit(activity.getUserDevice(), controller.getForm(), method == null ? "submit" : method);
                }
            }
        });

    }

}
