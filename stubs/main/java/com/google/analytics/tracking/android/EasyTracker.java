// Stand-in for Google Analytics v2's EasyTracker, which no served package holds: the members that
// Report calls, doing nothing, since no analytics service can be reached here.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker _instance = new EasyTracker();

	public static EasyTracker getInstance() {
		return _instance;
	}

	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	public void dispatch() {
	}
}
