/*
 * Stand-in for Google Analytics' EasyTracker, which no registry serves. It is not the analytics
 * service: it records and sends nothing, and only lets the app's onStart/onStop calls run.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	/**
	 * Empty here; the library's call starts tracking the activity.
	 */
	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
