/*
 * Checks what the reporting code sends. Each test has its own ReportCollector, triggers a report
 * through Report, waits for the transmission and reads the report back as a map of field names to
 * values. Lists such as log entries, settings and custom variables arrive as numbered name and
 * value fields, which pairs turns back into maps.
 */
package com.norberex.VoiceRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norberex.Common.reporting.ExceptionReporting;
import com.norberex.Common.reporting.Report;

import java.util.HashMap;
import java.util.Map;

import host.ReportCollector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReportTest extends AppCase {
	private ReportCollector _collector;

	@Before
	public void startCollector() throws Exception {
		_collector = new ReportCollector();
	}

	@After
	public void stopCollector() {
		_collector.stop();
	}

	/**
	 * Waits for the last transmission, then requires exactly one report beyond the before already
	 * seen and returns it. A second report or a missing one fails here.
	 */
	private Map<String, String> onlyNewReport(int before) {
		ExceptionReporting.waitForLastReportToTransmit();
		assertEquals(before + 1, _collector.getReports().size());
		return _collector.getReports().get(before);
	}

	/**
	 * Collects numbered fields from 0 until the first missing index. For example, customVarName0
	 * screen and customVarValue0 main give {screen=main}, and a gap in the numbering ends the map
	 * early.
	 */
	private static Map<String, String> pairs(Map<String, String> report, String name, String value) {
		Map<String, String> pairs = new HashMap<>();
		for (int i = 0; report.containsKey(name + i); i++)
			pairs.put(report.get(name + i), report.get(value + i));
		return pairs;
	}

	@Test
	public void exceptionReportCarriesErrorLogSettingsAndCustomVars() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The counter is 1 at the start, and a reported exception resets it to 0. Report.init then
		// counts a new session again.
		assertEquals(1, prefs.getInt("sessionsSinceLastCrash", -1));
		Report.setCustomVar("screen", "main");
		Report.exception(new IllegalStateException("boom"));

		Map<String, String> first = onlyNewReport(0);
		assertEquals(IllegalStateException.class.getName(), first.get("exceptionName"));
		assertEquals("boom", first.get("exceptionMessage"));
		assertTrue(first.get("exceptionStacktrace").contains("IllegalStateException: boom"));
		assertEquals("0", first.get("fatal"));
		int count = Integer.parseInt(first.get("logEntryCount"));
		// The reported exception is the newest log entry: an error carrying its message.
		assertEquals("error", first.get("logEntryType" + (count - 1)));
		assertEquals("boom", first.get("logEntryExceptionMessage" + (count - 1)));
		Map<String, String> settings = pairs(first, "settingsEntryName", "settingsEntryValue");
		// Every stored preference key is sent, and no others.
		assertEquals(prefs.getAll().keySet(), settings.keySet());
		assertEquals("4", settings.get("versionLastStart"));
		assertEquals(Map.of("screen", "main"), pairs(first, "customVarName", "customVarValue"));
		assertEquals(0, prefs.getInt("sessionsSinceLastCrash", -1));

		Report.init(app);
		assertEquals(1, prefs.getInt("sessionsSinceLastCrash", -1));
		Report.exception(new RuntimeException("again"));
		Map<String, String> second = onlyNewReport(1);
		// A second init keeps the user id but starts a new session id and drops the custom
		// variables set before it.
		assertEquals(first.get("userId"), second.get("userId"));
		assertNotEquals(first.get("sessionId"), second.get("sessionId"));
		assertEquals("0", second.get("customVarCount"));
	}

	@Test
	public void messageReportHasNoExceptionFields() {
		// With labelRes 0, the label comes from nonLocalizedLabel.
		app.getApplicationInfo().labelRes = 0;
		app.getApplicationInfo().nonLocalizedLabel = "Recorder";
		Report.exception("disk full");
		Map<String, String> report = onlyNewReport(0);
		assertEquals("Recorder", report.get("appLabel"));
		assertEquals("disk full", report.get("message"));
		// A plain message report carries the text but none of the three exception fields.
		assertFalse(report.containsKey("exceptionName") || report.containsKey("exceptionMessage") || report.containsKey("exceptionStacktrace"));
	}

	@Test
	public void uncaughtExceptionIsPostedAsFatalThenHandedOn() throws Exception {
		Throwable[] handedOn = new Throwable[1];
		// The handler is set before Report.init, so init finds it as the handler to pass crashes
		// on to. The join waits for the worker's uncaught exception to go through both.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		Report.init(app);
		RuntimeException crash = new RuntimeException("crash");
		Thread worker = new Thread(() -> {
			throw crash;
		});
		worker.start();
		worker.join();

		Map<String, String> report = onlyNewReport(0);
		assertEquals("1", report.get("fatal"));
		assertEquals("crash", report.get("exceptionMessage"));
		assertSame(crash, handedOn[0]);
	}
}
