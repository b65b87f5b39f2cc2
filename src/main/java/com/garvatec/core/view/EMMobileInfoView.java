/*
 * Collects the user's mobile operator and phone number, then hands the number to a button
 * listener. doShow builds an operator spinner whose selection is written straight onto the user
 * device. It also prefills the number field from the stored phone number and wires the finish
 * button to mobileInfoPreHandler. That handler reads the operator back from the user device, so a
 * choice only counts once the spinner listener has stored it. It then checks the entered number
 * and either shows an error message or passes the number on.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMButtonInterface;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.model.EMTOperator;
import com.garvatec.core.model.EMTRegion;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;

import java.util.List;

public class EMMobileInfoView extends EMView {

	/**
	 * Overwritten from the user device on each finish press, so the constructor value is only a
	 * starting point.
	 */
	private String selectedOperator;
	/**
	 * Region given by the caller; its calling code drives the leading calling code check in
	 * mobileInfoPreHandler.
	 */
	private EMTRegion region;
	private EMButtonInterface buttonListener;

	public EMMobileInfoView(EMCoreActivity activity, EMButtonInterface buttonListener, String selectedOperator, EMTRegion region, Bundle args) {
		super(activity, args);
		this.buttonListener = buttonListener;
		this.selectedOperator = selectedOperator;
		this.region = region;
	}

	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		// Both layouts must hold the spinner, calling code, phone number and finish button ids
		// looked up below.
		if (activity.getUserDevice().getRewardModeInt() == EMRewardMode.REWARD_MODE_AT_MULTI)
			activity.setContentView(R.layout.mobile_info_layout_multi);
		else
			activity.setContentView(R.layout.mobile_info_layout);

		Spinner operatorSpinner = (Spinner) activity.findViewById(R.id.operator_spinner);
		ArrayAdapter<String> operatorSpinnerAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		operatorSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operatorSpinner.setAdapter(operatorSpinnerAdapter);

		// The adapter holds the prompt at position 0, the operator names at 1 to n and the none
		// entry at n + 1; the selection listener depends on this order.
		operatorSpinnerAdapter.add(activity.getResources().getString(R.string.choose_mobile_operator));
		List<EMTOperator> operators = activity.getUserDevice().getOperators();
		for (int i = 0; i < operators.size(); i++) {
			operatorSpinnerAdapter.add(operators.get(i).operatorName);
		}

		// special case, none of the above
		operatorSpinnerAdapter.add(activity.getResources().getString(R.string.none_of_the_above));
		operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {

				EMCoreUserDevice userDevice = activity.getUserDevice();
				if (userDevice != null && userDevice.getOperators() != null) {

					List<EMTOperator> operators = userDevice.getOperators();
					int chooseIdx = 0;
					// With three operators, position 0 is the prompt, 1 to 3 are operators and 4
					// is none, so noneIdx is 4 and picking position 2 selects operators.get(1).
					int noneIdx = operators.size() + 1;

					// Dropdown gives the idx + 1, since we need to shift 1 for
					// the "choose operator:" message
					int operatorIdx = pos - 1;

					if (pos == chooseIdx) {
						// An empty name marks no choice, which mobileInfoPreHandler rejects with
						// the choose operator message.
						userDevice.setSelectedOperatorName("");
					} else if (pos == noneIdx) {
						// This marker string is compared literally in mobileInfoPreHandler to
						// report an unsupported operator.
						userDevice.setSelectedOperatorName("NONE_OF_THE_ABOVE");
					} else {
						userDevice.setSelectedOperatorName(operators.get(operatorIdx).operatorName);
					}
				} else {
					EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.we_have_encountered_an_error));
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The calling code shown here comes from the user device region, not the constructor
		// argument.
		EMTRegion region = activity.getUserDevice().getRegion();
		((TextView) activity.findViewById(R.id.calling_code)).setText("+" + region.callingCode);

		// Prefill the phone number box with the stored number, if it is valid
		TextView phoneNumberView = ((TextView) activity.findViewById(R.id.phone_number));
		String phoneNumber = activity.getUserDevice().getPhoneNumber();
		if (!TextUtils.isEmpty(phoneNumber) && Patterns.PHONE.matcher(phoneNumber).matches()) {

			// Remove the non-digits and the + sign
			phoneNumber = phoneNumber.replaceAll("[^\\d]", "");

			// Check that no calling code duplicate
			if (phoneNumber.matches("^" + region.callingCode + ".*")) {

				// Chop off the calling code, leaving the actual phone number
				// without calling code
				phoneNumber = phoneNumber.substring(region.callingCode.length());
			}

			// For a calling code of "1", a stored "+1 555-0100" becomes "15550100" and then
			// "5550100". The shortened form is saved back to the user device as well as shown.
			activity.getUserDevice().setPhoneNumber(phoneNumber);
			phoneNumberView.setText(phoneNumber);
		} else {

			// Do not show an invalid stored phone number
			phoneNumberView.setText("");
		}

		Button btnFinish = (Button) activity.findViewById(R.id.button_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mobileInfoPreHandler();
			}

		});
	}

	/**
	 * Runs the checks in a fixed order, so the first failing rule decides the message: missing
	 * view, empty number, no operator, unsupported operator, bad phone pattern, non-digits, then a
	 * leading calling code. Each failure is thrown as an EMException and its message is shown. Any
	 * other exception shows the generic error instead.
	 */
	private void mobileInfoPreHandler() {
		// The spinner stores the choice on the user device.
		selectedOperator = activity.getUserDevice().getSelectedOperatorName();
		try {

			if (activity.findViewById(R.id.phone_number) == null) {
				throw new EMException(activity.getResources().getString(R.string.we_have_encountered_an_error));
			}

			String phoneNumber = ((TextView) activity.findViewById(R.id.phone_number)).getText().toString();

			// Check for phone number present
			if (TextUtils.isEmpty(phoneNumber)) {
				throw new EMException(activity.getResources().getString(R.string.please_enter_phone_number));
			}

			// Check mobile operator present
			if (TextUtils.isEmpty(selectedOperator)) {
				throw new EMException(activity.getResources().getString(R.string.please_choose_mobile_op));
			}

			// Check that operator is supported
			if (selectedOperator.equals("NONE_OF_THE_ABOVE")) {
				throw new EMException(activity.getResources().getString(R.string.mobile_operator_not_supported));
			}

			// Validate phone number format
			if (!Patterns.PHONE.matcher(phoneNumber).matches()) {
				throw new EMException(activity.getResources().getString(R.string.invalid_phone_number));
			}

			// A phone number cannot have any special symbols such as minus
			// signs and the plus sign
			if (!TextUtils.isDigitsOnly(phoneNumber)) {
				throw new EMException(activity.getResources().getString(R.string.non_numeric_phone_number));
			}

			// Check that no calling code duplicate
			if (phoneNumber.matches("^" + region.callingCode + ".*")) {
				throw new EMException(activity.getResources().getString(R.string.dup_calling_code));
			}

			// The number reaches the listener only after every check passes; with no listener the
			// press has no further effect.
			if (buttonListener != null) {
				buttonListener.onHandleMobileInfo(phoneNumber);
			}
		} catch (EMException ue) {
			EMMasterUtil.showMessage(activity, ue.getMessage());
		} catch (Exception e) {
			EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.we_have_encountered_an_error));
		}

	}

}
