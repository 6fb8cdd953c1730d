/*
 * Keeps one static list of open activities so they can be finished one by one or all at once, and
 * ends the whole process as soon as the list becomes empty. Activities join through addActivity,
 * and finishActivity both finishes and unregisters them. getInstance only creates an object; all
 * state lives in the static list.
 */
package com.zaltenor.bbs;

import android.app.Activity;

import java.util.ArrayList;

public final class ActivityStack {
	private static ArrayList activities = new ArrayList();
	private static ActivityStack instance;

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	private ActivityStack() {
	}

	public static void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activities.remove(activity);
			// The exit check runs even when the activity was not in the list, so finishing any
			// activity while the list is empty also ends the process.
			if (activities.size() == 0) {
				System.exit(0);
			}
		}
	}

	public static void finishAll() {
		// walk backwards, finishActivity removes entries from the list
		for (int i = activities.size() - 1; i >= 0; i--) {
			finishActivity((Activity) activities.get(i));
		}
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}
}
