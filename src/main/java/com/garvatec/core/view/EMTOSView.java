/*
 * Shows the terms of service text in the shared message layout, with Back as the menu action.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

/**
 * Shows the terms of service.
 */
public class EMTOSView extends EMView {

	public EMTOSView(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.message_layout);
		((TextView) activity.findViewById(R.id.message_text)).setText(R.string.tos_text);
		// The layout's button has no role on this page, so it is hidden.
		activity.findViewById(R.id.message_button).setVisibility(View.GONE);
	}
}
