/*
 * Shows one history transaction from the strings the history list put in args, with a note for
 * pending or canceled status added below any details text. If args is missing or any step throws,
 * a transaction_details_not_available message is shown instead.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.util.EMMasterUtil;

public class EMHistoryItemView extends EMView {

	public EMHistoryItemView(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		// Setting the layout before the try block keeps it in place even when the arguments fail.
		activity.setContentView(R.layout.history_item_details);
		try {
			if (args == null) {
				throw new Exception ("arguments missing is missing");
			}
			
			((TextView) activity.findViewById(R.id.transId)).setText("Transaction Id: " + args.getString("TRANS_ID"));
			((TextView) activity.findViewById(R.id.transDate)).setText(activity.getResources().getString(R.string.date) + ": " + args.getString("TRANS_DATE"));
			((TextView) activity.findViewById(R.id.transStatusTypeName)).setText(activity.getResources().getString(R.string.status) + ": " + args.getString("STATUS_TYPE_NAME"));
			((TextView) activity.findViewById(R.id.amountInCurrency)).setText(activity.getResources().getString(R.string.amount) + ": " + args.getString("AMOUNT_IN_CURRENCY") + " Meter Points");
			((TextView) activity.findViewById(R.id.transTypeName)).setText("" + args.getString("TRANS_TYPE_NAME"));

			// A missing DETAILS_DISPLAY counts as empty.
			String detailsDisplay = args.getString("DETAILS_DISPLAY", "");
			
			// For PENDING the note is appended after a blank line only if details already exist:
			// details "Code 7" give "Code 7\n\n" plus the note, while empty details give the note
			// alone. CANCELED works the same way below.
			String transStatusTypeName = args.getString("STATUS_TYPE_NAME");
			if (!TextUtils.isEmpty(transStatusTypeName)) {
				
				if (transStatusTypeName.equals("PENDING")) {
					if (!TextUtils.isEmpty(detailsDisplay)) {
						detailsDisplay = detailsDisplay + "\n\n";
					}
					detailsDisplay = detailsDisplay + activity.getResources().getString(R.string.transaction_pending);
				}
			}
			
			if (!TextUtils.isEmpty(transStatusTypeName)) {
				
				if (transStatusTypeName.equals("CANCELED")) {
					if (!TextUtils.isEmpty(detailsDisplay)) {
						detailsDisplay = detailsDisplay + "\n\n";
					}
					detailsDisplay = detailsDisplay + activity.getResources().getString(R.string.transaction_canceled);
				}
			}


			// Non-empty text gets the additional_info heading; otherwise the field is cleared.
			if (!TextUtils.isEmpty(detailsDisplay)) {
				((TextView) activity.findViewById(R.id.detailsDisplay)).setText(activity.getResources().getString(R.string.additional_info) + ":\n\n" + detailsDisplay);
			}
			else {
				((TextView) activity.findViewById(R.id.detailsDisplay)).setText("");
			}
		}
		catch(Exception e) {
			EMMasterUtil.showMessage(activity,  activity.getResources().getString(R.string.transaction_details_not_available));
		}
	}
}
