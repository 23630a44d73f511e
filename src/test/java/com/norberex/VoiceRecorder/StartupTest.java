/*
 * Checks what startup leaves behind: the services registered with SL, and the version numbers and
 * migrations in the default shared preferences, with each upgrade case seeding the preferences and
 * calling onCreate again before reading the keys back.
 */
package com.norberex.VoiceRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norberex.Common.serviceLocator.SL;

import org.junit.Test;

public class StartupTest extends AppCase {

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void startRegistersTheAppsServices() {
		// assertSame demands the very instances, so SL must hand back the objects registered at
		// startup rather than new ones.
		assertSame(app, SL.get(Application.class));
		assertSame(app.getApplicationContext(), SL.get(Context.class));
		assertSame(app.getSystemService(Context.NOTIFICATION_SERVICE), SL.get(NotificationManager.class));
		assertSame(prefs(), SL.get(SharedPreferences.class));
	}

	@Test
	public void upgradeFromVersion3RemovesTheOldRecordingKeysOnly() {
		// commit writes synchronously, so onCreate sees these values; they model an install at
		// version 2 last started at 3, and only versionLastStart is expected to move, to 4.
		prefs().edit().clear().putInt("versionInstall", 2).putInt("versionLastStart", 3).putString("recordQuality", "high")
				.putString("fileFormat", "aac").putString("bitrate", "64000").putBoolean("askForTitle", false).commit();
		app.onCreate();

		assertFalse(prefs().contains("recordQuality") || prefs().contains("fileFormat") || prefs().contains("bitrate"));
		assertFalse(prefs().getBoolean("askForTitle", true));
		assertEquals(2, prefs().getInt("versionInstall", -1));
		assertEquals(4, prefs().getInt("versionLastStart", -1));
	}

	@Test
	public void freshInstallWritesBothVersionsAndRunsNoMigrator() {
		assertEquals(4, prefs().getInt("versionInstall", -1));
		assertEquals(4, prefs().getInt("versionLastStart", -1));

		// With both version keys cleared, onCreate takes this as a fresh install, so no migrator
		// may remove fileFormat.
		prefs().edit().clear().putString("fileFormat", "aac").commit();
		app.onCreate();
		assertEquals("aac", prefs().getString("fileFormat", null));
		assertEquals(4, prefs().getInt("versionInstall", -1));
	}
}
