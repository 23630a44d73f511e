/*
 * Deletes three obsolete keys from the app's default shared preferences as the migration step that
 * reports target version 4.
 */
package com.norberex.VoiceRecorder.versionMigration;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norberex.Common.helper.IMigrator;
import com.norberex.VoiceRecorder.App;

public class ToVersion4 implements IMigrator
{
	@Override
	public int getVersionToMigrateTo()
	{
		return 4;
	}

	@Override
	public void execute()
	{
		//remove old recordQuality, fileFormat and bitrate keys
		SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(App.get());
		
		// Each removal runs only when the key exists, and commit() writes to storage synchronously
		// before the next key is checked.
		if (prefs.contains("recordQuality"))
			prefs.edit().remove("recordQuality").commit();
		if (prefs.contains("fileFormat"))
			prefs.edit().remove("fileFormat").commit();
		if (prefs.contains("bitrate"))
			prefs.edit().remove("bitrate").commit();
	}
}
