/*
 * Reads and seeds the user's preferences, mainly the recording options that together select a
 * RecordingProfile. Construction pulls SharedPreferences and the profile detector from SL and
 * writes any missing defaults. getRecordProfile then turns the stored values back into one of the
 * detector's profiles, or a fallback.
 */
package com.norberex.VoiceRecorder.domain;

import android.content.SharedPreferences;

import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.domain.recording.EncodingFormat;
import com.norberex.VoiceRecorder.domain.recording.profileDetection.RecordingProfile;
import com.norberex.VoiceRecorder.domain.recording.profileDetection.RecordingProfileDetector;

public class Settings {
	private SharedPreferences _pref;
	private RecordingProfileDetector _profileDetector;

	public Settings() {
		// This requires App.onCreate to have registered SharedPreferences in SL; the detector, by
		// contrast, may be created by SL on demand.
		_pref = SL.get(SharedPreferences.class);
		_profileDetector = SL.get(RecordingProfileDetector.class);
		initDefaults();
	}
	
	/**
	 * Each default is written only when its key is missing, so user choices survive. The four
	 * profile keys stay absent when the detector finds no best profile; getRecordProfile then
	 * returns null.
	 */
	public void initDefaults() {
		
		// Standardwerte setzen
		if(!_pref.contains("askForTitle"))
			_pref.edit().putBoolean("askForTitle", true).commit();
		
		// Standard RecordingProfile bestimmen und speichern
		RecordingProfile defaultProfile = _profileDetector.getBestProfile();
	
		if(defaultProfile != null) {
			if(!_pref.contains("fileFormat"))
				_pref.edit().putString("fileFormat", RecordingProfile.getEncodingFormatKey(defaultProfile.getEncodingFormat())).commit();
			if(!_pref.contains("bitrate"))
				_pref.edit().putString("bitrate", String.valueOf(defaultProfile.getBitrate())).commit();
			if(!_pref.contains("sampleRate"))
				_pref.edit().putString("sampleRate", String.valueOf(defaultProfile.getSampleRate())).commit();
			if(!_pref.contains("stereo"))
				_pref.edit().putBoolean("stereo", defaultProfile.isStereo()).commit();
		}
	}
	
	public Boolean promptForTitleAfterRecording() {
		return _pref.getBoolean("askForTitle", true);
	}

	/**
	 * Returns null when any of the four profile keys is missing, and otherwise a profile; it
	 * throws only when nothing matches and the detector has no best profile either.
	 */
	public RecordingProfile getRecordProfile() {
		// Return null if no settings are loaded
		if(!(_pref.contains("stereo") && _pref.contains("bitrate") && _pref.contains("sampleRate") && _pref.contains("fileFormat")))
			return null;
		
		// Load values
		boolean stereo = _pref.getBoolean("stereo", true);
		int bitrate = Integer.valueOf(_pref.getString("bitrate", null));
		int samplerate = Integer.valueOf(_pref.getString("sampleRate", null));
		EncodingFormat fileFormat = RecordingProfile.getEncodingFormatFromKey(_pref.getString("fileFormat", null));
		
		// Search for matching profile
		RecordingProfile result = null;
		for (RecordingProfile profile : _profileDetector.getAllProfiles()) {
			// Stereo, sample rate and format must all match; the stored bitrate is compared only
			// for AAC profiles, so for other formats any bitrate matches.
			if(profile.isStereo() == stereo && profile.getSampleRate() == samplerate && profile.getEncodingFormat() == fileFormat)
				if(profile.getEncodingFormat() != EncodingFormat.AAC || profile.getBitrate() == bitrate)
					return profile;
		}
		
		// If the user has changed settings to some unsupported values, return some working profile
		result = _profileDetector.getBestProfile();
		
		// No usable profile at all
		if(result == null) 
			throw new NoRecordingProfileException();
		
		return result;
	}
}
