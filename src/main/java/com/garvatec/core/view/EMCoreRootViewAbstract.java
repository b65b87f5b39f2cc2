/*
 * Runs the root screen as action-bar tabs for home, rewards and history, each of which replaces
 * the activity's whole content view when selected. The first doShow builds the tabs from a string
 * array with this object as their listener; later calls only reselect the tab stored in
 * currentTabPos. onTabSelected records the position and dispatches to the matching screen. The
 * home screen itself comes from the subclass through showHomeView, after which the redeem, agent
 * and refresh buttons are wired to the activity's handlers.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.adapter.EMHistoryAdapter;
import com.garvatec.core.adapter.EMRewardsAdapter;
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.model.EMTTransaction;
import com.garvatec.core.util.EMMasterUtil;

import java.util.List;

public abstract class EMCoreRootViewAbstract extends EMView implements
		ActionBar.TabListener {

	/**
	 * Set once initActionBar has added this instance's tabs, so later doShow calls do not build
	 * them again.
	 */
	protected boolean hasActionBar = false;
	/**
	 * Index of the last selected tab, reselected by showMainView; starts at 0, the home tab.
	 */
	protected int currentTabPos = 0;

	public EMCoreRootViewAbstract(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_HELP";
	}

	@Override
	public void doShow() {
		if (!hasActionBar) {
			initActionBar();
		} else {
			showMainView();
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		currentTabPos = tab.getPosition();
		// Tab order follows R.array.tab_labels: 0 home, 1 rewards, 2 history. Any other index is
		// recorded but changes nothing on screen.
		switch (currentTabPos) {
		case 0:
			showHomeViewDefault();
			break;
		case 1:
			showRewardsView();
			break;
		case 2:
			showHistoryView();
			break;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	protected void showMainView() {
		showActionBar();
		// Reselects the stored tab rather than starting again at home.
		activity.getSupportActionBar().setSelectedNavigationItem(currentTabPos);
	}

	protected void showActionBar() {
		activity.getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_TABS);
	}

	@Override
	protected boolean hideActionBar() {
		return false;
	}

	public void initActionBar() {
		if (!hasActionBar) {
			showActionBar();
			// A new root view's tabs replace those of an earlier root view.
			activity.getSupportActionBar().removeAllTabs();

			String[] tabLabels = activity.getResources().getStringArray(
					R.array.tab_labels);

			// Tabs are added one per label in array order, so the number and order of labels must
			// match the switch in onTabSelected.
			for (int i = 0; i < tabLabels.length; i++) {
				ActionBar.Tab tab = activity.getSupportActionBar().newTab();
				tab.setText(tabLabels[i]);
				tab.setTabListener(this);
				activity.getSupportActionBar().addTab(tab);
			}
			hasActionBar = true;
		}
	}

	public void showHomeViewDefault() {
		// The buttons below exist only after showHomeView has set its layout, and each is
		// null-checked because a layout may lack it.
		showHomeView();

		Button redeemButton = (Button) activity.findViewById(R.id.redeemButton);
		if (redeemButton != null) {
			redeemButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {
						activity.onHandleRedeem();
					}
				}
			});
		}
		// NoSuchFieldError is thrown when the loaded R class has no field for an id or drawable
		// referenced here. Catching it skips the agent button setup and still lets the refresh
		// button be wired.
		try {
			ImageButton agentButton = (ImageButton) activity
					.findViewById(R.id.agent_button);
			if (agentButton != null) {
				agentButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (activity != null) {
							activity.onHandleAgent();
						}
					}
				});
			}

			setAgentButton();
		} catch (java.lang.NoSuchFieldError e) {
		}

		try {
			ImageButton refreshButton = (ImageButton) activity
					.findViewById(R.id.sync_button);
			if (refreshButton != null) {
				refreshButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (activity != null) {
							activity.onHandleRefresh();
						}
					}
				});
			}
		} catch (java.lang.NoSuchFieldError e) {
		}
	}

	protected abstract void showHomeView();

	/**
	 * Uses a stop icon while getAgentStatus() equals "RUNNING" and a play icon otherwise.
	 */
	protected void setAgentButton() throws java.lang.NoSuchFieldError {
		ImageButton agentButton = (ImageButton) activity
				.findViewById(R.id.agent_button);
		if (agentButton != null) {
			if (activity.getAgentStatus().equals("RUNNING")) {
				agentButton.setImageResource(R.drawable.ic_action_stop);
			} else {
				agentButton.setImageResource(R.drawable.ic_action_play);
			}
		}
	}

	public void showRewardsView() {
		activity.setContentView(R.layout.rewards_layout);
		ListView rewardsView = (ListView) activity
				.findViewById(R.id.reward_items);
		EMRewardsAdapter adapter = new EMRewardsAdapter(activity);
		rewardsView.setAdapter(adapter);

		rewardsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Bundle args = new Bundle();
				// The list leaves hidden rewards out, so the tapped reward is found by its id.
				args.putInt("REWARD_ITEM_IDX", activity.getUserDevice().getRewardIndex(
						((EMTActionItem) adapter.getItemAtPosition(position)).id));
				new EMRewardDescView(activity, args).show();
			}
		});
	}

	public void showHistoryView() {
		activity.setContentView(R.layout.history_layout);
		ListView historyView = (ListView) activity
				.findViewById(R.id.history_items);
		EMHistoryAdapter adapter = new EMHistoryAdapter(activity);
		historyView.setAdapter(adapter);

		historyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any failure below, including a null device, an empty history or a position past
				// its end, ends in the unable_to_show_history_item message instead of the detail
				// view.
				try {
					if (activity.getUserDevice() == null) {
						throw new Exception("user device is null");
					}
					
					List<EMTTransaction> history = activity.getUserDevice().getHistory();
					if (history == null || history.size() == 0) {
						throw new Exception("history is null");
					}
					
					// The row position is used directly as the history index, so the adapter must
					// list transactions one per row in history order.
					EMTTransaction trans = history.get(position);
					if (trans == null) {
						throw new Exception("trans is null");
					}

					// These keys are read back by EMHistoryItemView; type name and details text
					// are computed here from the device, so the detail view gets only strings.
					Bundle args = new Bundle();
					args.putString("TRANS_ID", trans.transId);
					args.putString("TRANS_DATE", trans.transDate);
					args.putString("STATUS_TYPE_NAME", trans.transStatusTypeName);
					args.putString("AMOUNT_IN_CURRENCY", trans.amountInCurrency);
					args.putString("TRANS_TYPE_NAME",
							activity.getUserDevice().getTransTypeString(trans));
					args.putString("DETAILS_DISPLAY", activity.getUserDevice()
							.getTransDetailsDisplay(trans));
					new EMHistoryItemView(activity, args).show();
				}
				catch (Exception e) {
					// ui message: data not found
					EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.unable_to_show_history_item));
				}
			}
		});
	}
}
