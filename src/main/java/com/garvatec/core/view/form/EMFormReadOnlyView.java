/*
 * Shows the controller's read-only elements as a two-column table under an additional info
 * heading, with the label in bold and the value beside it. Both the label and the value are parsed
 * as HTML. Next calls the controller's showView to move on.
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
import com.garvatec.core.view.EMView;

/**
 * Shows the form's read-only elements as label and value rows before its questions.
 */
public class EMFormReadOnlyView extends EMView {

    private EMFormViewController controller;

    public EMFormReadOnlyView(EMCoreActivity activity, EMFormViewController controller) {
        super(activity, null);
        this.controller = controller;
    }

    @Override
    protected String getMenuAction() {
        return "MENU_ACTION_BACK";
    }

    @Override
    public void doShow() {
        activity.setContentView(R.layout.form_table_layout);
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.form_element_layout);
        ((TextView) layout.findViewById(R.id.form_element_label)).setText(R.string.additional_info);
        TableLayout table = (TableLayout) layout.findViewById(R.id.form_tableLayout);
        // Rows follow the order of controller.readonlyElements; an empty list leaves only the
        // heading and Next.
        for (EMTFormElement e : controller.readonlyElements) {
            TableRow row = new TableRow(activity);
            TextView label = new TextView(activity);
            label.setText(Html.fromHtml(e.label));
            label.setTypeface(null, Typeface.BOLD);
            // Right and bottom padding of 10 pixels separate the label from its value and from the
            // next row.
            label.setPadding(0, 0, 10, 10);
            row.addView(label);
            TextView value = new TextView(activity);
            // An element whose hasValue is false gets an empty cell rather than a parsed value.
            value.setText(e.hasValue() ? Html.fromHtml(e.value) : "");
            row.addView(value);
            table.addView(row);
        }

        // The questions start after this page, so Next moves the controller on without
        // validating an element.
        Button button = (Button) layout.findViewById(R.id.form_button);
        button.setText(R.string.next);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                controller.showView();
            }
        });
    }
}
