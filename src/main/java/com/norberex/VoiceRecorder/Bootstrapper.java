/*
 * Stores the app's version code in the default shared preferences each time the app starts.
 * versionInstall is written only on the first run, because the key is checked first, while
 * versionLastStart is overwritten on every start.
 */
package com.norberex.VoiceRecorder;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.norberex.Common.reporting.Report;

public class Bootstrapper {
	
	private static boolean _shouldRunAnalytics;
	public static void check() {
		initVersionNumbers();
	}

	private static void initVersionNumbers() {
		PackageInfo pInfo = null;
		try {
			// The flag 0 asks for no extra package details, because only versionCode is read.
			pInfo = App.get().getPackageManager().getPackageInfo(App.get().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Report.exception(e);
		}
		int currentVersion = pInfo.versionCode;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.get());
		if(!prefs.contains("versionInstall")) {
			prefs.edit().putInt("versionInstall", currentVersion).commit();
		}
		prefs.edit().putInt("versionLastStart", currentVersion).commit();
	}
}
