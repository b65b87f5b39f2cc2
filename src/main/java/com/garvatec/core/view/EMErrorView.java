package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

/**
 * Shows an error message with a button that retries (a sync).
 */
public class EMErrorView extends EMView {
	private String message;

	public EMErrorView(EMCoreActivity activity, Bundle args, String msg) {
		super(activity, args);
		this.message = msg;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_HELP";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.message_layout);
		((TextView) activity.findViewById(R.id.message_text)).setText(message);
		Button retry = (Button) activity.findViewById(R.id.message_button);
		retry.setText(R.string.retry);
		retry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The error view must not stay the stack's root once the retry succeeds.
				activity.getViewStack().clearStack();
				activity.onHandleRefresh();
			}
		});
	}
}
