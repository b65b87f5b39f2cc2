/*
 * Shows the result of a redemption in one status text. doShow reads a SUCCESS flag from the args
 * bundle. On success it finds the first RETAIL transaction in the user device history and formats
 * a congratulation message from it. Every failure or missing piece is thrown as an EMException
 * inside one try block. The catch writes that message into the same status text, so errors and
 * results share one display path.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.model.EMTTransaction;

import java.util.List;

public class EMRedeemStatusView extends EMView {

	public EMRedeemStatusView(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.redeem_status_layout);
		// Read once up front because the failure and success wordings are picked by reward mode
		// and airtime mode.
		int rewardModeInt = activity.getUserDevice().getRewardModeInt();
		boolean isAirtimeMode = activity.getUserDevice().isAirtimeMode(); 

		try {
			// A missing bundle cannot carry the SUCCESS flag, so it is reported as undisplayable
			// details rather than as a failed redemption.
			if (args == null) {
				if (isAirtimeMode)
					throw new EMException(activity.getResources().getString(
							R.string.we_are_unable_to_display_details_at));
				else
					throw new EMException(activity.getResources().getString(
							R.string.we_are_unable_to_display_details));
			}

			// getBoolean returns false for an absent key, so a bundle without SUCCESS is treated
			// as a failed redemption.
			boolean success = args.getBoolean("SUCCESS");
			if (!success) {
				// Redeem failed message varies by reward mode
				if (rewardModeInt == EMRewardMode.REWARD_MODE_AT)
					throw new EMException(activity.getResources().getString(
							R.string.redeem_failed_message_at));
				else if (rewardModeInt == EMRewardMode.REWARD_MODE_AT_MULTI)
					throw new EMException(activity.getResources().getString(
							R.string.redeem_failed_message_at_multi));
				else
					throw new EMException(activity.getResources().getString(
							R.string.redeem_failed_message));
			} else {
				// Search the history for the first "RETAIL" trans
				List<EMTTransaction> history = activity.getUserDevice().getHistory();
				if (history == null || history.size() == 0) {
					if (isAirtimeMode)
						throw new EMException(activity.getResources().getString(
								R.string.we_are_unable_to_display_details_at));
					else
						throw new EMException(activity.getResources().getString(
								R.string.we_are_unable_to_display_details));
				}

				// The loop stops at the first match, so when the history holds several RETAIL
				// transactions only the one nearest the start of the list is shown.
				EMTTransaction trans = null;
				for (int i = 0; i < history.size(); i++) {
					EMTTransaction candidate = history.get(i);
					if (candidate.transTypeName != null && candidate.transTypeName.equals("RETAIL")) {
						trans = candidate;
						break;
					}
				}

				// No "RETAIL" trans found
				if (trans == null) {
					if (isAirtimeMode)
						throw new EMException(activity.getResources().getString(
								R.string.we_are_unable_to_display_details_at));
					else
						throw new EMException(activity.getResources().getString(
								R.string.we_are_unable_to_display_details));
				}
				
				// This should not happen
				if (trans.transStatusTypeName == null) {
					if (isAirtimeMode)
						throw new EMException(activity.getResources().getString(
								R.string.we_are_unable_to_display_details_at));
					else
						throw new EMException(activity.getResources().getString(
								R.string.we_are_unable_to_display_details));
				}
				
				// Trans canceled means the user is not allowed to redeem right now
				if (trans.transStatusTypeName.equals("CANCELED")) {
					if (isAirtimeMode)
						throw new EMException(activity.getResources().getString(
								R.string.current_redemption_trans_canceled_at));
					else
						throw new EMException(activity.getResources().getString(
								R.string.current_redemption_trans_canceled));
				}

				// Trans is completed successfully
				// Show transaction details to user
				String redeemStatus;
				// Any status other than CANCELED reaches here and counts as completed. Each reward
				// mode formats its own success string with the transaction's detailsDisplay, or
				// with that mode's default text when detailsDisplay is null.
				if (rewardModeInt == EMRewardMode.REWARD_MODE_AT_MULTI) {
					redeemStatus = activity.getResources().getString(
							R.string.congrats_redemption_success_at_multi);
					if (trans.detailsDisplay != null)
						redeemStatus = String.format(redeemStatus, trans.detailsDisplay);
					else
						redeemStatus = String.format(redeemStatus, activity
								.getResources().getString(R.string.default_details_display_at_multi));
				}
				else if (rewardModeInt == EMRewardMode.REWARD_MODE_AT) {
					redeemStatus = activity.getResources().getString(
							R.string.congrats_redemption_success_at);
					if (trans.detailsDisplay != null)
						redeemStatus = String.format(redeemStatus, trans.detailsDisplay);
					else
						redeemStatus = String.format(redeemStatus, activity
								.getResources().getString(R.string.default_details_display_at));
				}
				else {
					// This branch covers every reward mode other than REWARD_MODE_AT_MULTI and
					// REWARD_MODE_AT.
					redeemStatus = activity.getResources().getString(
						R.string.congrats_redemption_success);
				if (trans.detailsDisplay != null)
					redeemStatus = String.format(redeemStatus, trans.detailsDisplay);
				else
					redeemStatus = String.format(redeemStatus, activity
							.getResources().getString(R.string.default_details_display));
				}

				((TextView) activity.findViewById(R.id.redeem_status))
						.setText(redeemStatus);
			}
		} catch (EMException ue) {
			((TextView) activity.findViewById(R.id.redeem_status))
					.setText(ue.getMessage());
		}
	}
}
