/*
 * Shows one help question and its answer, taken by the same index from two parallel string arrays.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

public class EMHelpTopicView extends EMView {

	public EMHelpTopicView(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.help_topic_layout);

		String[] helpQuestions = activity.getResources().getStringArray(
				R.array.help_questions);
		String[] helpAnswers = activity.getResources().getStringArray(
				R.array.help_answers);
		// Without args the first topic is shown; HELP_TOPIC_IDX must be a valid index into both
		// arrays.
		int position = 0;
		if (args != null) {
			position = args.getInt("HELP_TOPIC_IDX");
		}
		
		((TextView) activity.findViewById(R.id.help_question_text)).setText(helpQuestions[position]);
		((TextView) activity.findViewById(R.id.help_answer_text)).setText(helpAnswers[position]);
	}
}
