/*
 * Shows the quick help form: a topic spinner filled from TOPIC_LABELS, an email field prefilled
 * with the user's stored email, and a Send button. On Send, the spinner position picks a code from
 * TOPIC_CODES. The prompt's code brings up a message asking for a topic. Any other code goes to
 * the activity's onHandleSupportRequest with the address, but only when EMMasterUtil.isValidEmail
 * accepts that address.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.util.EMMasterUtil;

/**
 * Quick help: the user picks a topic and gives an email, and the request goes to support.
 */
public class EMGetQuickHelpView extends EMView {
	// Position 0 of the spinner is the prompt, which stands for no topic.
	private static final String[] TOPIC_CODES = {EMCoreConstant.SUPPORT_NOTHING_SELECTED,
			EMCoreConstant.SUPPORT_MISSING_SURVEY_POINTS, EMCoreConstant.SUPPORT_MISSING_METER_POINTS,
			EMCoreConstant.SUPPORT_STUCK_IN_REFRESH, EMCoreConstant.SUPPORT_NONE_OF_THE_ABOVE};
	/**
	 * Labels in the same order as TOPIC_CODES, so one spinner position indexes both arrays; the
	 * two arrays must stay the same length.
	 */
	private static final int[] TOPIC_LABELS = {R.string.quick_help_choose_topic,
			R.string.quick_help_missing_survey_points, R.string.quick_help_missing_meter_points,
			R.string.quick_help_stuck_in_refresh, R.string.none_of_the_above};

	public EMGetQuickHelpView(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.quick_help_layout);
		final Spinner topics = (Spinner) activity.findViewById(R.id.quick_help_topic);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int label : TOPIC_LABELS) {
			adapter.add(activity.getString(label));
		}
		topics.setAdapter(adapter);

		final EditText email = (EditText) activity.findViewById(R.id.quick_help_email);
		email.setText(activity.getUserDevice().getEmail());

		Button send = (Button) activity.findViewById(R.id.quick_help_send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The position indexes TOPIC_CODES directly; position 2, for example, gives
				// SUPPORT_MISSING_METER_POINTS.
				String topic = TOPIC_CODES[topics.getSelectedItemPosition()];
				String address = email.getText().toString();
				if (topic.equals(EMCoreConstant.SUPPORT_NOTHING_SELECTED)) {
					EMMasterUtil.showMessage(activity, activity.getString(R.string.quick_help_choose_a_topic));
				} else if (EMMasterUtil.isValidEmail(activity, address)) {
					activity.onHandleSupportRequest(topic, address);
				}
			}
		});
	}
}
