/*
 * Shows one reward from the user device's action items, chosen by the REWARD_ITEM_IDX argument.
 * doShow checks the index against the bundle and the action item list, then fills the name, Meter
 * Points amount and description. Only items with a page get a next button. That button either
 * opens the invite feature or requests the reward's form by the id from getRewardId, which looks
 * the item up again by the stored rewardIdx.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;

import java.util.List;

public class EMRewardDescView extends EMView {

	/**
	 * Kept as a field so the click handler and getRewardId resolve the same item after doShow
	 * returns.
	 */
	private int rewardIdx;

	public EMRewardDescView(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.reward_desc_layout);
		
		// Reset on each show, so a failed lookup leaves the index at 0.
		rewardIdx = 0;
		// getInt with a default of -1 turns a missing key into a negative value, so absent and
		// negative indexes both show the unavailable message.
		if (args == null) {
			EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.reward_unavailable));
		} else if (args.getInt("REWARD_ITEM_IDX", -1) < 0) {
			EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.reward_unavailable));
		} else {
			// Extract the reward that user pressed
			rewardIdx = args.getInt("REWARD_ITEM_IDX");
			EMCoreUserDevice userDevice = activity.getUserDevice();

			if (userDevice == null) {
				EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.reward_unavailable));
			}
			else {
				List<EMTActionItem> actionItems = userDevice.getActionItems();
				// An index equal to or past the list size, such as 3 for a three-item list, is
				// rejected before get is called.
				if (actionItems.size() <= rewardIdx) {
					EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.reward_unavailable));
				}
				else {
					EMTActionItem item = actionItems.get(rewardIdx);
					((TextView) activity.findViewById(R.id.reward_name)).setText(item.shortText);
					
					// Amount in Meter Points
					((TextView) activity.findViewById(R.id.amount_in_currency)).setText(item.amountInCurrency);
					
					setRewardDesc(item);

					// Items without a page leave the form button as the layout defines it.
					if (!TextUtils.isEmpty(item.page)) {
						ViewGroup rewardDescLayout = (ViewGroup) activity.findViewById(R.id.reward_desc_linear_layout);
						Button nextButton = (Button) rewardDescLayout.findViewById(R.id.form_button);
						nextButton.setText(activity.getResources().getString(R.string.next));
						nextButton.setVisibility(View.VISIBLE);

						nextButton.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								EMCoreUserDevice userDevice = activity.getUserDevice();
								
								if (userDevice != null) {
									// The item is fetched again at click time, so the outcome
									// follows the action items as they stand then rather than when
									// the screen was shown.
									EMTActionItem item = userDevice.getActionItem(rewardIdx);
									if (item != null && item.isInvite()) {
										activity.showInviteFeature();
									}
									else {
										EMRestMethods.getForm(activity.getUserDevice(), getRewardId());
									}
								}

							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Invite items show a fixed help string instead of their own long text.
	 */
	private void setRewardDesc(EMTActionItem item) {
		String text;
		if(item.isInvite()) {
			text = activity.getString(R.string.invite_help_short);
		}
		else {
			text = item.longText;
		}
		((TextView) activity.findViewById(R.id.reward_desc)).setText(text);
	}
	
	/**
	 * Returns null when the user device or the item at rewardIdx is missing.
	 */
	public String getRewardId() {
		EMCoreUserDevice userDevice = activity.getUserDevice();
		if (userDevice != null) {
			EMTActionItem actionItem = userDevice.getActionItem(rewardIdx);
			if (actionItem != null) {
				return actionItem.id;
			}
		}
		return null;
	}
}
