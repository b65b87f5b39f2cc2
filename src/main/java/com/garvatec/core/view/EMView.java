/*
 * Base class for screens drawn into a shared activity. Each view pushes itself onto the activity's
 * view stack when constructed. show resets the action bar, lets the subclass fill the layout in
 * doShow, then invalidates the options menu so setMenu runs again with this view's menu action.
 */
package com.garvatec.core.view;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

public abstract class EMView {

	protected EMCoreActivity activity = null;
	protected Bundle args = null;

	protected abstract String getMenuAction();

	public EMView(EMCoreActivity activity, Bundle args) {
		this.activity = activity;
		this.args = args;
		// Because the push happens here, creating a view registers it even before show is called.
		this.activity.getViewStack().push(this);
	}

	public final void show() {
		// Reset the action bar to standard navigation before showing the layout
		if (hideActionBar()) {
			activity.getSupportActionBar().setNavigationMode(
					ActionBar.NAVIGATION_MODE_STANDARD);
		}
		doShow();
		activity.invalidateOptionsMenu();
	}

	public abstract void doShow();

	protected boolean hideActionBar() {
		return true;
	}

	public boolean setMenu(Menu menu, MenuInflater mi) {
		boolean result = true;
		menu.clear();// remove the items of the previous view
		// Any action other than help or back gives an empty menu and a false result.
		if (getMenuAction().equals("MENU_ACTION_HELP")) {
			mi.inflate(R.menu.help_menu, menu);
		} else if (getMenuAction().equals("MENU_ACTION_BACK")) {
			mi.inflate(R.menu.back_menu, menu);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns true even when the action matches neither case.
	 */
	public boolean handleMenuSelect() {
		if (getMenuAction().equals("MENU_ACTION_BACK")) {
			 activity.onBackPressed(); 
		}
		if (getMenuAction().equals("MENU_ACTION_HELP")) {
			EMHelpTopicsView helpTopicsView = new EMHelpTopicsView(activity, null);
			helpTopicsView.show();
		}
		return true;
	}
}
