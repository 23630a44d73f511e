/*
 * Collects a static in-memory log of entries, custom name/value variables and per-install ids, and
 * for each reported exception builds a flat list of form fields from them plus device, settings
 * and storage data, which a ReportTask posts in the background. Report forwards its logging calls
 * here, and ExceptionHandler calls exception and waitForLastReportToTransmit for uncaught
 * throwables. init must run first, since most methods read the stored Application. Indexed data is
 * sent as a count followed by numbered keys, for example logEntryCount, then logEntryType0 and
 * logEntryType1.
 */
package com.norberex.Common.reporting;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExceptionReporting {

	private static ExceptionHandler _exceptionHandler;
	/**
	 * Entries are only ever added in this class, so every report carries all entries logged since
	 * the class was loaded.
	 */
	private static List<LogEntry> _log = new ArrayList<>();
	/**
	 * Drained by every report; see addCustomVarsToData.
	 */
	private static HashMap<String, String> _customVars = new HashMap<>();
	private static String _sessionId;
	private static Application _app;
	/**
	 * The most recently started report, which waitForLastReportToTransmit waits on; each new
	 * report replaces it.
	 */
	private static AsyncTask _lastTask;

	/**
	 * Both keys live in the default shared preferences, so they also appear in the settings
	 * section of every report.
	 */
	private static String prefNameUserId = "etui";
	private static String prefNameSessionsSinceLastCrash = "sessionsSinceLastCrash";

	private static String _userId;

	/**
	 * Must run before any report. Calling it again installs another ExceptionHandler that chains
	 * to the earlier one and counts another session.
	 */
	public static void init(Application app) {
		_app = app;
		
		_exceptionHandler = new ExceptionHandler(_app);

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(_app);
		// Counts sessions; exception resets this to 0 on every report, fatal or not.
		p.edit().putInt(prefNameSessionsSinceLastCrash, p.getInt(prefNameSessionsSinceLastCrash, 0) + 1).commit();

		// The user id is generated once and read back on later inits, while the session id below
		// is new on each init.
		if (!p.contains(prefNameUserId)) {
			p.edit().putString(prefNameUserId, UUID.randomUUID().toString()).commit();
		}
		
		_userId = p.getString(prefNameUserId, null);
		
		_sessionId = UUID.randomUUID().toString();
	}

	public static void exception(Throwable throwable, boolean fatal) {
		exception(null, throwable, fatal);
	}

	public static void exception(String message, boolean fatal) {
		exception(message, null, fatal);
	}

	public static void exception(String message, Throwable throwable, boolean fatal) {

		// Logged first, so the log entries sent with this report include this error too.
		logError(message, throwable);

		ArrayList<NameValuePair> data = createDeviceData();

		
		if (throwable != null)
		{
			data.add(new BasicNameValuePair("exceptionName", throwable.getClass().getName()));
			data.add(new BasicNameValuePair("exceptionMessage", throwable.getMessage()));
			data.add(new BasicNameValuePair("exceptionStacktrace", getStacktraceAsString(throwable)));
		}

		if (message != null)
		{
			data.add(new BasicNameValuePair("message", message));
		}

		data.add(new BasicNameValuePair("fatal", fatal ? "1" : "0"));

		// isDeveloperDevice caches its answer, so this check is cheap after the first report.
		data.add(new BasicNameValuePair("deviceType", Report.isDeveloperDevice() ? "dev" : "public"));

		data.add(new BasicNameValuePair("userId", _userId));
		data.add(new BasicNameValuePair("sessionId", _sessionId));

		// Custom vars are drained here, so a var set once appears only in the next report unless
		// it is set again.
		addCustomVarsToData(data);
		addLogEntries(data);
		// Runs before the counter reset below, so the report carries the session count as it was
		// before this report.
		addSettings(data);

		addFileSystemStats(data);

		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(_app);
		p.edit().putInt(prefNameSessionsSinceLastCrash, 0).commit();

		// execute starts ReportTask off the calling thread; the returned task is kept for
		// waitForLastReportToTransmit.
		_lastTask = new ReportTask(data).execute();
	}

	private static void addFileSystemStats(ArrayList<NameValuePair> data) {
		StatFs fsExtern = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The block count is cast to long so the product is computed in 64 bits: 4096-byte blocks
		// times 1,000,000 blocks is 4,096,000,000, which exceeds the int maximum of 2,147,483,647.
		data.add(new BasicNameValuePair("fsExternSize", String.valueOf(fsExtern.getBlockSize() * (long) fsExtern.getBlockCount())));
		data.add(new BasicNameValuePair("fsExternAvailable", String.valueOf(fsExtern.getBlockSize() * (long) fsExtern.getAvailableBlocks())));
		data.add(new BasicNameValuePair("fsExternFree", String.valueOf(fsExtern.getBlockSize() * (long) fsExtern.getFreeBlocks())));

		StatFs fsIntern = new StatFs(Environment.getDataDirectory().getPath());
		data.add(new BasicNameValuePair("fsInternSize", String.valueOf(fsIntern.getBlockSize() * (long) fsIntern.getBlockCount())));
		data.add(new BasicNameValuePair("fsInternAvailable", String.valueOf(fsIntern.getBlockSize() * (long) fsIntern.getAvailableBlocks())));
		data.add(new BasicNameValuePair("fsInternFree", String.valueOf(fsIntern.getBlockSize() * (long) fsIntern.getFreeBlocks())));
	}

	/**
	 * Waits only for the last task, not for earlier reports that may still be running.
	 * Interruption or a failure inside the task is printed, not rethrown.
	 */
	public static void waitForLastReportToTransmit() {
		if (_lastTask != null) {
			try {
				_lastTask.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	private static void addSettings(ArrayList<NameValuePair> data) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(_app);

		// Holds every entry of the default preferences. For two stored entries it yields
		// settingsEntryCount=2, then settingsEntryName0/Value0 and Name1/Value1 in the map's
		// iteration order; a null value is sent as the text "null".
		Map<String, ?> map = p.getAll();

		data.add(new BasicNameValuePair("settingsEntryCount", String.valueOf(map.size())));

		int index = 0;
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			data.add(new BasicNameValuePair("settingsEntryName" + index, entry.getKey()));
			if (entry.getValue() == null) {
				data.add(new BasicNameValuePair("settingsEntryValue" + index, "null"));
			} else {
				data.add(new BasicNameValuePair("settingsEntryValue" + index, entry.getValue().toString()));
			}

			index++;
		}
	}

	/**
	 * Captures the full printStackTrace output, including causes, as a single string.
	 */
	private static String getStacktraceAsString(Throwable throwable) {
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		return writer.toString();
	}

	/**
	 * For each entry, the type and timestamp are always sent, but the message and the exception
	 * fields only when present, so numbered keys can have gaps; for example, logEntryMessage1 is
	 * absent when entry 1 had no message.
	 */
	private static void addLogEntries(ArrayList<NameValuePair> data) {
		data.add(new BasicNameValuePair("logEntryCount", String.valueOf(_log.size())));

		for (int i = 0; i < _log.size(); i++) {
			LogEntry entry = _log.get(i);

			data.add(new BasicNameValuePair("logEntryType" + i, entry.getType()));
			data.add(new BasicNameValuePair("logEntryTimestamp" + i, String.valueOf(entry.getTimestamp())));

			if (entry.getMessage() != null) {
				data.add(new BasicNameValuePair("logEntryMessage" + i, entry.getMessage()));
			}

			Throwable e = entry.getException();
			if (e != null) {
				data.add(new BasicNameValuePair("logEntryExceptionName" + i, e.getClass().getName()));
				if (e.getMessage() != null) {
					data.add(new BasicNameValuePair("logEntryExceptionMessage" + i, e.getMessage()));
				}
				data.add(new BasicNameValuePair("logEntryExceptionStacktrace" + i, getStacktraceAsString(e)));
			}
		}
	}

	private static void addCustomVarsToData(ArrayList<NameValuePair> data) {
		data.add(new BasicNameValuePair("customVarCount", String.valueOf(_customVars.size())));

		int i = 0;
		// Removal goes through the iterator, because removing from the map directly inside this
		// loop would throw ConcurrentModificationException.
		Iterator<Map.Entry<String, String>> it = _customVars.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pairs = it.next();
			data.add(new BasicNameValuePair("customVarName" + i, pairs.getKey()));
			data.add(new BasicNameValuePair("customVarValue" + i, pairs.getValue()));
			// reported custom vars are removed from the map
			it.remove();
			i++;
		}
	}

	/**
	 * Returns an empty string if the label lookup throws NoSuchFieldError. The result is used as
	 * the logcat tag.
	 */
	private static String getAppName() {
		String label = "";
		try {
			label = String.valueOf(_app.getApplicationInfo().loadLabel(_app.getPackageManager()));
		} catch (NoSuchFieldError e) {

		}
		return label;
	}

	/**
	 * Each field sits in its own try block, so a field missing on an older platform
	 * (NoSuchFieldError) drops only that key instead of the whole report.
	 */
	private static ArrayList<NameValuePair> createDeviceData() {

		ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

		try {
			data.add(new BasicNameValuePair("appPackage", _app.getApplicationInfo().packageName));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("appLabel", getAppName()));
		} catch (NoSuchFieldError e) {

		}

		try {
			// Catches Exception because getPackageInfo throws the checked NameNotFoundException;
			// on failure the key is simply omitted.
			data.add(new BasicNameValuePair("appVersionCode", String.valueOf(_app.getPackageManager().getPackageInfo(_app.getPackageName(), 0).versionCode)));
		} catch (Exception e) {

		}

		try {
			data.add(new BasicNameValuePair("appVersionName", _app.getPackageManager().getPackageInfo(_app.getPackageName(), 0).versionName));
		} catch (Exception e) {

		}

		try {
			data.add(new BasicNameValuePair("product", Build.PRODUCT));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("serial", Build.SERIAL));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("board", Build.BOARD));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("bootloader", Build.BOOTLOADER));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("brand", Build.BRAND));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("cpu_abi", Build.CPU_ABI));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("cpu_abi2", Build.CPU_ABI2));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("device", Build.DEVICE));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("display", Build.DISPLAY));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("fingerprint", Build.FINGERPRINT));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("hardware", Build.HARDWARE));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("host", Build.HOST));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("manufacturer", Build.MANUFACTURER));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("model", Build.MODEL));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("tags", Build.TAGS));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("time", String.valueOf(Build.TIME)));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("type", Build.TYPE));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("user", Build.USER));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("version_codename", Build.VERSION.CODENAME));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("version_incremental", Build.VERSION.INCREMENTAL));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("version_release", Build.VERSION.RELEASE));
		} catch (NoSuchFieldError e) {

		}

		try {
			data.add(new BasicNameValuePair("sdk_int", String.valueOf(Build.VERSION.SDK_INT)));
		} catch (NoSuchFieldError e) {

		}

		return data;
	}

	/**
	 * Always appends to the in-memory log, and echoes to logcat only on developer devices.
	 */
	public static void logInfo(String info) {
		_log.add(new LogEntry("info", info, null));

		if (Report.isDeveloperDevice()) {
			Log.v(getAppName(), info);
		}
	}

	public static void logError(String error) {
		_log.add(new LogEntry("error", error, null));

		if (Report.isDeveloperDevice()) {
			Log.e(getAppName(), error);
		}
	}

	public static void logError(String error, Throwable throwable) {
		_log.add(new LogEntry("error", error, throwable));

		if (Report.isDeveloperDevice()) {
			Log.e(getAppName(), error, throwable);
		}
	}

	/**
	 * Overwrites any earlier value for the name and records the change in the log;
	 * setCustomVar("level", 3) logs "level -> 3".
	 */
	public static void setCustomVar(String name, String value) {
		_customVars.put(name, value);
		_log.add(new LogEntry("customVarChanged", name + " -> " + value, null));
	}

	/**
	 * The typed overloads format with String.valueOf, so true becomes "true" and 1.5f becomes
	 * "1.5".
	 */
	public static void setCustomVar(String name, int value) {
		setCustomVar(name, String.valueOf(value));
	}

	public static void setCustomVar(String name, long value) {
		setCustomVar(name, String.valueOf(value));
	}

	public static void setCustomVar(String name, double value) {
		setCustomVar(name, String.valueOf(value));
	}

	public static void setCustomVar(String name, float value) {
		setCustomVar(name, String.valueOf(value));
	}

	public static void setCustomVar(String name, boolean value) {
		setCustomVar(name, String.valueOf(value));
	}

	public static void clearCustomVars() {
		_customVars.clear();
		_log.add(new LogEntry("customVarChanged", "Alle customVars gecleared", null));
	}

	/**
	 * The log text includes the activity's title, read at the time of the call.
	 */
	public static void activityStart(Activity activity) {
		_log.add(new LogEntry("activity", "Activity gestartet: " + activity.getTitle(), null));
	}

	public static void activityStop(Activity activity) {
		_log.add(new LogEntry("activity", "Activity gestoppt: " + activity.getTitle(), null));
	}

	public static void event(String string) {
		_log.add(new LogEntry("event", string, null));
	}
}
