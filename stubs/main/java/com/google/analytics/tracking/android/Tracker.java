// Stand-in for Google Analytics v2's Tracker, which no served package holds: the members that
// Report calls, sending nothing, since no analytics service can be reached here.
package com.google.analytics.tracking.android;

public class Tracker {
	public void sendException(String threadName, Throwable throwable, boolean fatal) {
	}

	public void sendException(String description, boolean fatal) {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}
}
