/*
 * Immutable record of one log line: a type tag, an optional message and throwable, and its
 * creation time in milliseconds since the epoch, which ExceptionReporting.addLogEntries reads.
 */
package com.norberex.Common.reporting;

import java.util.Calendar;

public class LogEntry {
	private final String _type;
	private final String _message;
	private final Throwable _throwable;
	private final long _timestamp;

	public LogEntry(String type, String message, Throwable throwable) {
		_type = type;
		_message = message;
		_throwable = throwable;
		_timestamp = Calendar.getInstance().getTimeInMillis();
	}

	public String getType() {
		return _type;
	}

	public String getMessage() {
		return _message;
	}

	public Throwable getException() {
		return _throwable;
	}

	public long getTimestamp() {
		return _timestamp;
	}
}
