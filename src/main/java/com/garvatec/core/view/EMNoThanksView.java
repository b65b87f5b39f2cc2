/*
 * Shown after the user declines to join: the shared message layout carries a goodbye text, and its
 * button becomes Exit. Exit calls onHandleExit on the listener given at construction, not on the
 * activity.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMButtonInterface;
import com.garvatec.core.activity.EMCoreActivity;

/**
 * Shown when the user declines to join: a goodbye text and an Exit button.
 */
public class EMNoThanksView extends EMView {
	/**
	 * Must not be null, since the Exit click calls it without a check.
	 */
	private EMButtonInterface listener;

	public EMNoThanksView(EMCoreActivity activity, Bundle args, EMButtonInterface listener) {
		super(activity, args);
		this.listener = listener;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.message_layout);
		((TextView) activity.findViewById(R.id.message_text)).setText(R.string.no_thanks_text);
		Button exit = (Button) activity.findViewById(R.id.message_button);
		exit.setText(R.string.exit);
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onHandleExit();
			}
		});
	}
}
