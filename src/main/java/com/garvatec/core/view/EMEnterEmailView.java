/*
 * Shows an email form, adds a phone field in both airtime reward modes, prefills them from the
 * device, and passes the values to the listener once they validate. The Next button and the
 * keyboard's done or enter actions both go through doneHandler. doShow must run before any input
 * is handled, because the fields are only found in setupGc or setupAt; in gift card mode etPhone
 * stays null and the phone is passed on as null.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMButtonInterface;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.util.EMMasterUtil;

public class EMEnterEmailView extends EMView implements TextView.OnEditorActionListener {
	private EditText etEmail;
	private EditText etPhone;
	private EMButtonInterface listener;

	public EMEnterEmailView(EMCoreActivity activity, Bundle args,
			EMButtonInterface listener) {
		super(activity, args);
		this.listener = listener;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		int rewardModeInt = activity.getUserDevice().getRewardModeInt();
		if (rewardModeInt == EMRewardMode.REWARD_MODE_AT_MULTI) {
			setupAt();
		} 
		else if (rewardModeInt == EMRewardMode.REWARD_MODE_AT) {
			setupAt();
		}
		else {
			setupGc();
		}
	}

	private void setupGc() {
		activity.setContentView(R.layout.email_layout);

		etEmail = (EditText) activity.findViewById(R.id.email);
		if (activity.getUserDevice() != null
				&& activity.getUserDevice().getEmail() != null) {
			etEmail.setText(activity.getUserDevice().getEmail());
		}
		etEmail.setOnEditorActionListener(this);

		Button btn = (Button) activity.findViewById(R.id.buttonNext);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doneHandler();
			}
		});
	}

	private void setupAt() {
		activity.setContentView(R.layout.email_layout_at);

		etEmail = (EditText) activity.findViewById(R.id.email);
		etPhone = (EditText) activity.findViewById(R.id.phone_number);
		
		// The current retailer must already be set when this view is shown in airtime mode; a
		// calling code of 44 is shown as "+44".
		String callingCode = "+" + activity.getCurrentRetailer().callingCode;
		TextView callingCodeText = (TextView) activity.findViewById(R.id.calling_code);
		callingCodeText.setText(callingCode);
		
		if (activity.getUserDevice() != null && activity.getUserDevice().getEmail() != null) {
			etEmail.setText(activity.getUserDevice().getEmail());
		}
		if (activity.getUserDevice() != null && activity.getUserDevice().getPhoneNumber() != null) {
			etPhone.setText(activity.getUserDevice().getPhoneNumber());
		}
		etEmail.setOnEditorActionListener(this);

		Button btn = (Button) activity.findViewById(R.id.buttonNext);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doneHandler();
			}
		});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// -1 stands for the case with no KeyEvent, as with an on-screen keyboard action, where
		// only actionId decides.
		int keyCode = -1;
		if (event != null) {
			keyCode = event.getKeyCode();
			// A hardware key sends a down and an up event; only the down one acts.
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
		}
		// Done, next and unspecified actions and the center, enter and numpad enter keys all
		// submit; returning true marks the event handled.
		if (actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
			doneHandler();
			return true;
		}

		return false;
	}

	private void doneHandler() {

		
		// if initialized for at, we will also have a phone number field
		String email = null;
		String phone = null;
		
		// Each check returns early on an invalid value, so the listener is only called with input
		// that passed; the keyboard is hidden before the email is checked.
		if (etEmail != null) {
			email = etEmail.getText().toString();
			EMMasterUtil.hideKeyboard(activity, etEmail);
			if (!EMMasterUtil.isValidEmail(activity, email)) {
				return;
			}
		}
		
		if (etPhone != null) {
			phone = etPhone.getText().toString();
			String callingCode = activity.getCurrentRetailer().callingCode;
			if (!EMMasterUtil.isValidPhoneNumber(activity, phone, callingCode)) {
				return;
			}
		}

		// email is null only when etEmail was never set, meaning doShow has not run, and then
		// nothing is passed on.
		if (listener != null && email != null) {
			listener.onHandleEnterEmail(email, phone);
		}
	}
}
