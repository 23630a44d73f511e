/*
 * Loads the preference layout, then replaces the entries of the fileFormat, sampleRate and bitrate
 * lists with titles and stored values built from what RecordingProfileDetector reports. Stereo is
 * disabled when the detector finds no support for it. The requiredSpace title shows the space
 * needed by the profile built from the current settings. That title is computed once on creation
 * and again on every shared-preference change, through a listener registered in onCreate and
 * removed in onDestroy.
 */
package com.norberex.VoiceRecorder.gui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.R;
import com.norberex.VoiceRecorder.domain.Settings;
import com.norberex.VoiceRecorder.domain.recording.EncodingFormat;
import com.norberex.VoiceRecorder.domain.recording.profileDetection.RecordingProfile;
import com.norberex.VoiceRecorder.domain.recording.profileDetection.RecordingProfileDetector;

/**
 * Lets the user choose the settings that Settings reads; the lists offer only what the detector
 * found on this device.
 */
public class SettingsActivity extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_layout_general);

		RecordingProfileDetector detector = SL.get(RecordingProfileDetector.class);

		EncodingFormat[] formats = detector.getEncodingFormats();
		String[] formatTitles = new String[formats.length];
		String[] formatKeys = new String[formats.length];
		// Titles and keys share an index, so entry i shows formatTitles[i] and stores
		// formatKeys[i].
		for (int i = 0; i < formats.length; i++)
		{
			formatTitles[i] = RecordingProfile.getEncodingFormatDisplayTitle(formats[i]);
			formatKeys[i] = RecordingProfile.getEncodingFormatKey(formats[i]);
		}
		fillList("fileFormat", formatTitles, formatKeys);

		int[] sampleRates = detector.getSampleRates();
		String[] sampleRateTitles = new String[sampleRates.length];
		String[] sampleRateValues = new String[sampleRates.length];
		for (int i = 0; i < sampleRates.length; i++)
		{
			sampleRateTitles[i] = RecordingProfile.getSampleRateAsString(sampleRates[i]);
			// Rates are stored as decimal strings, for example 8000 becomes "8000".
			sampleRateValues[i] = String.valueOf(sampleRates[i]);
		}
		fillList("sampleRate", sampleRateTitles, sampleRateValues);

		// Bitrate choices always come from the AAC list, whatever file format is selected.
		int[] bitrates = detector.getBitrates(EncodingFormat.AAC);
		String[] bitrateTitles = new String[bitrates.length];
		String[] bitrateValues = new String[bitrates.length];
		for (int i = 0; i < bitrates.length; i++)
		{
			bitrateTitles[i] = RecordingProfile.getBitrateAsString(bitrates[i]);
			bitrateValues[i] = String.valueOf(bitrates[i]);
		}
		fillList("bitrate", bitrateTitles, bitrateValues);

		if (!detector.hasStereoSupport())
		{
			findPreference("stereo").setEnabled(false);
			// Both lookups find the same preference. The summary tells the user why it is
			// disabled.
			findPreference("stereo").setSummary(R.string.str_settings_recording_nostereo);
		}

		updateRequiredSpace();
		// Registered after the first update, so the title is already set before any change
		// callback can run.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy()
	{
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		updateRequiredSpace();
	}

	private void fillList(String key, String[] entries, String[] values)
	{
		// The key must name a ListPreference in the loaded layout. Another preference type fails
		// the cast, and a missing key fails on setEntries.
		ListPreference list = (ListPreference) findPreference(key);
		list.setEntries(entries);
		list.setEntryValues(values);
	}

	private void updateRequiredSpace()
	{
		// A null profile leaves the title as the layout defines it.
		RecordingProfile profile = SL.get(Settings.class).getRecordProfile();
		if (profile != null)
			findPreference("requiredSpace").setTitle(getString(R.string.str_settings_recording_required_space,
					RecordingProfile.getRequiredSpaceAsString(profile.getRequiredSpace())));
	}
}
