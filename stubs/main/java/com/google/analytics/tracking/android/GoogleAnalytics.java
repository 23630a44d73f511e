// Stand-in for Google Analytics v2's GoogleAnalytics, which no served package holds: the members
// that Report calls; it hands out one Tracker stand-in and sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics _instance;
	private final Tracker _tracker = new Tracker();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (_instance == null)
			_instance = new GoogleAnalytics();
		return _instance;
	}

	public void setAppOptOut(boolean optOut) {
	}

	public Tracker getDefaultTracker() {
		return _tracker;
	}
}
