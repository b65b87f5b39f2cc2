package com.garvatec.core.view;

import com.garvatec.core.activity.EMCoreActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity's stack of views; the bottom one is the root.
 */
public class EMViewStack {
	private final List<EMView> views = new ArrayList<EMView>();

	public EMViewStack(EMCoreActivity activity) {
		// Views push themselves as they are made (see EMView).
	}

	public void push(EMView view) {
		views.add(view);
	}

	public EMView getCurrentView() {
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}

	/**
	 * Drops the top view and returns the new top, or null when nothing is left below it.
	 */
	public EMView popToBack() {
		if (views.size() < 2) {
			return null;
		}
		views.remove(views.size() - 1);
		return getCurrentView();
	}

	/**
	 * Drops all but the bottom view and returns it, or null when the stack is empty.
	 */
	public EMView popToRoot() {
		while (views.size() > 1) {
			views.remove(views.size() - 1);
		}
		return getCurrentView();
	}

	public void clearStack() {
		views.clear();
	}
}
