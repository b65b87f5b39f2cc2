/*
 * Shows the registration welcome screen and passes the user's button presses to the activity.
 * doShow picks a register layout by reward mode, then attaches listeners to the register, decline
 * and terms buttons. Each button is null-checked, so a layout lacking a button simply gets no
 * listener. Register calls the pre-register or register handler only when the terms checkbox is
 * ticked.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.util.EMMasterUtil;

public class EMWelcomeView extends EMView {

	public EMWelcomeView(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	/**
	 * This action matches neither menu case in the base class, so the welcome screen shows no
	 * options menu.
	 */
	protected String getMenuAction() {
		return "MENU_ACTION_NONE";
	}

	@Override
	public void doShow() {
		int rewardMode = activity.getUserDevice().getRewardModeInt();
		if (rewardMode == EMRewardMode.REWARD_MODE_AT_MULTI)
			activity.setContentView(R.layout.register_layout_at_multi);
		else if (rewardMode == EMRewardMode.REWARD_MODE_AT)
			activity.setContentView(R.layout.register_layout_at);
		else
			activity.setContentView(R.layout.register_layout);
		
		Button btnRegister = (Button) activity.findViewById(R.id.buttonRegister);
		if (btnRegister != null) {
			btnRegister.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {
						CheckBox tos = (CheckBox) activity.findViewById(R.id.tos);
						// Unticked terms only show a reminder; neither registration handler runs.
						if (!tos.isChecked()) {
							EMMasterUtil.showMessage(activity, activity.getString(R.string.please_accept_tos));
						}
						else  {

							// Check if the host app needs to pre-register
							if (activity.hasPreRegisterView()) {
								activity.onHandlePreRegister();
							}

							// Otherwise register directly
							else {
								activity.onHandleRegister();
							}
						}
					}
				}
			});
		}
		
		Button btnDecline = (Button) activity.findViewById(R.id.buttonDecline);
		if (btnDecline != null) {
			btnDecline.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {
						activity.onHandleDecline();
					}
				}
			});
		}
		
		Button btnTos= (Button) activity.findViewById(R.id.buttonTos);
		if (btnTos!= null) {
			btnTos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {
						activity.onHandleTos();
					}
				}
			});
		}
		
	}
}
