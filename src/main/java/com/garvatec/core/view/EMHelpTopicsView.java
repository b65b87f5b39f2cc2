/*
 * Lists the help questions through an EMHelpAdapter with Back as the menu action. Tapping a row
 * builds and shows an EMHelpTopicView for that row.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.adapter.EMHelpAdapter;

/**
 * Lists the help questions; a tap opens that topic's answer.
 */
public class EMHelpTopicsView extends EMView {

	public EMHelpTopicsView(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.help_topics_layout);
		ListView topics = (ListView) activity.findViewById(R.id.help_topics);
		topics.setAdapter(new EMHelpAdapter(activity));
		topics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle topicArgs = new Bundle();
				// The tapped row's position goes under HELP_TOPIC_IDX, so the adapter's order
				// decides which topic opens; the third row, for example, passes 2.
				topicArgs.putInt("HELP_TOPIC_IDX", position);
				new EMHelpTopicView(activity, topicArgs).show();
			}
		});
	}
}
