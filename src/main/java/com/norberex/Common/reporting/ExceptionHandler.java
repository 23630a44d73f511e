/*
 * Replaces the process-wide default uncaught-exception handler, reports each uncaught throwable as
 * fatal, then passes it on to the handler it replaced, if any.
 */
package com.norberex.Common.reporting;

import android.app.Application;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler _oldHandler;

	public ExceptionHandler(Application app) {
		_oldHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		ExceptionReporting.exception(ex, true);
		// Blocks until the report task finishes, so sending is attempted before the previous
		// handler runs.
		ExceptionReporting.waitForLastReportToTransmit();

		if (_oldHandler != null)
		{
			_oldHandler.uncaughtException(thread, ex);
		}

	}

}
