/*
 * Confirms that the support request was sent, using the shared message layout with Back as its
 * menu action.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

/**
 * Tells the user that the support request was sent.
 */
public class EMGetQuickHelpStatusView extends EMView {

	public EMGetQuickHelpStatusView(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.message_layout);
		((TextView) activity.findViewById(R.id.message_text)).setText(R.string.quick_help_status_text);
		// The shared layout's button has no role on this page, so it is hidden.
		activity.findViewById(R.id.message_button).setVisibility(View.GONE);
	}
}
