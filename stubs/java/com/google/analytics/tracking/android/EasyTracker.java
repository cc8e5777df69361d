/*
 * Stand-in for Google Analytics' EasyTracker, which no registry serves and which is not rebuilt
 * here: it records nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	public void setContext(Context pContext) {
	}

	public void activityStart(Activity pActivity) {
	}

	public void activityStop(Activity pActivity) {
	}
}
