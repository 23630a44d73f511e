/*
 * Gives the app one facade that sends activity lifecycle changes, events and exceptions both to
 * the GoogleAnalytics/EasyTracker trackers and to ExceptionReporting, and forwards log and
 * custom-var calls to ExceptionReporting only. It also decides whether the device is a developer
 * device and whether the configured tracking id is the test one; together these turn analytics off
 * through opt-out. init must be called first with the Application.
 */
package com.norberex.Common.reporting;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

public class Report {

	private static Application _app;
	private static boolean _isDeveloperDeviceCheckDone;
	private static boolean _isDeveloperDevice;

	/**
	 * _app is set before isDeactivated runs, because isTestAnalyticsId reads resources through it;
	 * ExceptionReporting.init also installs the uncaught-exception handler.
	 */
	public static void init(Application app) {
		_app = app;

		EasyTracker.getInstance().setContext(app);
		ExceptionReporting.init(app);

		GoogleAnalytics.getInstance(_app).setAppOptOut(isDeactivated());
	}

	public static void startActivity(Activity activity) {
		EasyTracker.getInstance().activityStart(activity);
		EasyTracker.getInstance().dispatch();
		ExceptionReporting.activityStart(activity);
	}

	public static void stopActivity(Activity activity) {
		EasyTracker.getInstance().activityStop(activity);
		EasyTracker.getInstance().dispatch();
		ExceptionReporting.activityStop(activity);
	}

	public static void exception(Throwable throwable) {
		exception(throwable, false);
	}

	public static void exception(String message, Throwable throwable) {
		exception(message, throwable, false);
	}

	public static void exception(String message) {
		exception(message, false);
	}

	/**
	 * throwable must be non-null, because printStackTrace is called on it after both reports are
	 * sent.
	 */
	public static void exception(Throwable throwable, boolean fatal) {
		GoogleAnalytics.getInstance(_app).getDefaultTracker().sendException("main", throwable, true);

		ExceptionReporting.exception(throwable, fatal);

		throwable.printStackTrace();
	}

	public static void exception(String message, Throwable throwable, boolean fatal) {
		GoogleAnalytics.getInstance(_app).getDefaultTracker().sendException("main", throwable, true);

		ExceptionReporting.exception(message, throwable, fatal);

		throwable.printStackTrace();
	}

	/**
	 * This message-only path gives the message to the tracker as the description and prints no
	 * stack trace.
	 */
	public static void exception(String message, boolean fatal) {
		GoogleAnalytics.getInstance(_app).getDefaultTracker().sendException(message, true);

		ExceptionReporting.exception(message, fatal);
	}

	public static void event(String category, String action, String label, long value) {
		GoogleAnalytics.getInstance(_app).getDefaultTracker().sendEvent(category, action, label, value);

		// event("ui", "click", "save", 1) logs "ui -> click -> save (1)".
		ExceptionReporting.event(category + " -> " + action + " -> " + label + " (" + value + ")");
	}

	/**
	 * Computed once and then cached in the two static flags. The result is true when the build
	 * serial equals one fixed value or the product name is "sdk_x86" or "sdk". Each field read is
	 * guarded against NoSuchFieldError, so a missing field just counts as no match.
	 */
	public static boolean isDeveloperDevice() {
		if (_isDeveloperDeviceCheckDone)
			return _isDeveloperDevice;

		_isDeveloperDevice = false;

		try {
			String serial = null;
			String produkt = null;

			try {
				serial = Build.SERIAL;
			} catch (NoSuchFieldError ex) {
			}

			try {
				produkt = Build.PRODUCT;
			} catch (NoSuchFieldError ex) {
			}

			if ((serial != null && serial.equals("003e7cc8974de9dc")) || (produkt != null && (produkt.equals("sdk_x86") || produkt.equals("sdk")))) {
				_isDeveloperDevice = true;
			}

		} catch (Exception ex) {
		}
		_isDeveloperDeviceCheckDone = true;
		return _isDeveloperDevice;
	}

	public static boolean isTestAnalyticsId() {
		// Looks the id up by resource name. If no string named "ga_trackingId" exists,
		// getIdentifier returns 0 and getString throws Resources.NotFoundException.
		int trackingIdRes = _app.getResources().getIdentifier("ga_trackingId", "string", _app.getPackageName());
		String id = _app.getString(trackingIdRes);

		return id.equals("UA-00000000-0");
	}

	public static void logInfo(String info) {
		ExceptionReporting.logInfo(info);
	}

	public static void logError(String error) {
		ExceptionReporting.logError(error);
	}

	public static void logError(String error, Throwable throwable) {
		ExceptionReporting.logError(error, throwable);
	}

	public static void setCustomVar(String name, String value) {
		ExceptionReporting.setCustomVar(name, value);
	}

	public static void setCustomVar(String name, int value) {
		ExceptionReporting.setCustomVar(name, value);
	}

	public static void setCustomVar(String name, long value) {
		ExceptionReporting.setCustomVar(name, value);
	}

	public static void setCustomVar(String name, double value) {
		ExceptionReporting.setCustomVar(name, value);
	}

	public static void setCustomVar(String name, float value) {
		ExceptionReporting.setCustomVar(name, value);
	}

	public static void setCustomVar(String name, boolean value) {
		ExceptionReporting.setCustomVar(name, value);
	}

	public static void clearCustomVars() {
		ExceptionReporting.clearCustomVars();
	}

	/**
	 * Only developer devices with a non-test id opt out, so a developer device configured with the
	 * test id still reports.
	 */
	public static boolean isDeactivated() {
		return isDeveloperDevice() && !isTestAnalyticsId();
	}

	/**
	 * The two conditions exclude each other, since isDeactivated requires a non-test id, so at
	 * most one toast appears.
	 */
	public static void showStatusToast(Activity activity) {
		if (isDeactivated()) {
			logInfo("Reporting deactivated");
			Toast.makeText(activity, "Reporting deactivated", Toast.LENGTH_LONG).show();
		}

		if (isTestAnalyticsId()) {
			logInfo("Reporting to Test Account");
			Toast.makeText(activity, "Reporting to Test Account", Toast.LENGTH_LONG).show();
		}
	}
}
