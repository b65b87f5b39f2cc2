/*
 * Fills the redemption confirmation screen for the activity's current retailer product and wires
 * its finish button to the listener. doShow picks a layout from airtime mode, the retailer name
 * and the reward mode. It then writes the product text, the Meter Points cost and the current
 * balance into that layout. Depending on the mode it also writes the calling code or the phone
 * number.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMButtonInterface;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMRewardMode;

public class EMRedeemView extends EMView {
	private EMButtonInterface buttonListener = null;

	public EMRedeemView(EMCoreActivity activity, EMButtonInterface buttonListener, Bundle args) {
		super(activity, args);
		this.buttonListener = buttonListener;
	}

	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		// The price string is parsed and scaled by 100 to give Meter Points: a price of "1.25"
		// gives 125.0, rounded to 125. A non-numeric price throws here, before any layout is set.
		Double costInCurrency = Double.parseDouble(activity.getCurrentRetailerProduct().priceInDollars) * 100.0;
		int costInCurrencyInt = (int) Math.round(costInCurrency);
		
		// Meter Points required
		String costInCurrencyStr = activity.getResources().getString(R.string.meter_points_required) + ": " + costInCurrencyInt + " Meter Points";
		
		int rewardMode = activity.getUserDevice().getRewardModeInt();
		// Only this exact retailer name selects the dedicated airtime layout.
		boolean isPlnRetailer = activity.getCurrentRetailer().retailerName.equals("PLN Prepaid Electricity Voucher");
		String product;
		if (activity.getUserDevice().isAirtimeMode()) {
			if (isPlnRetailer) {
				activity.setContentView(R.layout.redeem_layout_at_pln);
			}
			else if (rewardMode == EMRewardMode.REWARD_MODE_AT_MULTI) {
				activity.setContentView(R.layout.redeem_layout_at_multi);
			}
			else {
				activity.setContentView(R.layout.redeem_layout_at);
			}
			
			product = activity.getCurrentRetailerProduct().denominationInDollars;
			product = activity.getResources().getString(R.string.your_gift_card_at) + " " + product;
		}
		else {
			activity.setContentView(R.layout.redeem_layout);
			product = "$" + activity.getCurrentRetailerProduct().denominationInDollars + " " + activity.getCurrentRetailer().retailerName + " " + activity.getResources().getString(R.string.gift_card);
			product = activity.getResources().getString(R.string.your_gift_card) + " " + product;
		}
		
		((TextView) activity.findViewById(R.id.redeem_product)).setText(product);
		
		// Only the REWARD_MODE_AT_MULTI and REWARD_MODE_AT layouts get a calling code or phone
		// number; other modes leave those views untouched.
		if (rewardMode == EMRewardMode.REWARD_MODE_AT_MULTI) {
			String callingCode = "+" + activity.getCurrentRetailer().callingCode;
			((TextView) activity.findViewById(R.id.calling_code)).setText(callingCode);
		}
		else if (rewardMode == EMRewardMode.REWARD_MODE_AT) {
			String phoneNumber = activity.getResources().getString(R.string.your_phone_number) + activity.getUserDevice().getPhoneNumber();
			((TextView) activity.findViewById(R.id.phone_number)).setText(phoneNumber);
		}
		
		((TextView) activity.findViewById(R.id.redeem_currency_required)).setText(costInCurrencyStr);

		// Current balance in Meter Points
		String balanceString = "0";
		// A null or empty balance is shown as "0" rather than left blank.
		if(!TextUtils.isEmpty(activity.getUserDevice().getBalanceInCurrency())) {
			balanceString = activity.getUserDevice().getBalanceInCurrency();
		}
		((TextView) activity.findViewById(R.id.redeem_currency_balance)).setText(activity.getResources().getString(R.string.current_balance) + ": " + balanceString + " Meter Points");

		TextView email = ((TextView) activity.findViewById(R.id.email));
		// With no stored email, the field keeps whatever text the layout gives it.
		if (!TextUtils.isEmpty(activity.getUserDevice().getEmail())) {
			email.setText(activity.getUserDevice().getEmail());
		}

		Button finishButton = (Button) activity.findViewById(R.id.finish_button);
		finishButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Finishing does nothing when no listener was given.
				if(buttonListener != null) {
					buttonListener.onRedeemFinish();
				}
			}
		});
	}
}
