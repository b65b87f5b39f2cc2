/*
 * Replaces the activity's content with a message that the form answers were submitted. The message
 * is followed by the user's current balance in Meter Points. The message button is hidden, so the
 * Back menu action is the way out.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

/**
 * Tells the user that the form answers were submitted, with the new balance.
 */
public class EMFormStatusView extends EMView {

	public EMFormStatusView(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.message_layout);
		((TextView) activity.findViewById(R.id.message_text)).setText(activity.getString(R.string.form_status_text)
				+ "\n\n" + activity.getString(R.string.current_balance) + ": "
				+ activity.getUserDevice().getBalanceInCurrency() + " Meter Points");
		activity.findViewById(R.id.message_button).setVisibility(View.GONE);
	}
}
