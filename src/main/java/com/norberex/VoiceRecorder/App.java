/*
 * Sets up the app's shared services when the process starts and keeps static handles to the
 * application and its main activity. onCreate fills the service locator first, then starts
 * reporting, runs data migrations and records version numbers. Later code such as Settings fetches
 * its dependencies from SL, so nothing may ask SL for these types before onCreate has run.
 */
package com.norberex.VoiceRecorder;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norberex.Common.helper.VersionMigration;
import com.norberex.Common.reporting.Report;
import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.versionMigration.ToVersion4;

public class App extends Application {
	
	public App() {
		super();
		// Stored in the constructor so that App.get() works even before onCreate has finished.
		_currentApp = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Setup ServiceLocator
		SL.setInstance(Application.class, this);
		SL.setInstance(Context.class, getApplicationContext());
		SL.setInstance(NotificationManager.class, getSystemService(Context.NOTIFICATION_SERVICE));
		// SharedPreferences must be registered here, because it is an interface and SL could not
		// create it on demand when Settings asks for it.
		SL.setInstance(SharedPreferences.class, PreferenceManager.getDefaultSharedPreferences(this));

		// Init Reporting
		Report.init(this);
		
		// Migrate Data
		VersionMigration migration = new VersionMigration(this);
		// Migrators are added before execute, which runs them against the existing data before
		// bootstrapping continues.
		migration.addMigrator(new ToVersion4());
		migration.execute();

		// Start Bootstrapping
		Bootstrapper.check();
	}
	
	private static App _currentApp;
	public static App get() {
		return _currentApp;
	}

	private static Activity _mainActivity;
	public static void setMainActivity(Activity mainActivity) {
		_mainActivity = mainActivity;
	}
	
	/**
	 * setMainActivity must have been called first, since _mainActivity is used directly;
	 * SoundOutput's position timer posts its updates through this method.
	 */
	public static void runOnUiThread(Runnable runnable) {
		_mainActivity.runOnUiThread(runnable);
	}
}
