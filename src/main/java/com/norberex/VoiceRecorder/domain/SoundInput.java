/*
 * Drives one recording at a time: it takes a new file from the repository, builds a recorder from
 * the current profile and times the session with a stopwatch. stop ends the recorder and writes
 * the measured length into the file's metadata. isRecording is true exactly while a recorder is
 * held.
 */
package com.norberex.VoiceRecorder.domain;

import com.norberex.Common.datatypes.Timespan;
import com.norberex.Common.helper.Stopwatch;
import com.norberex.Common.reporting.Report;
import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.domain.recording.profileDetection.RecordingProfile;
import com.norberex.VoiceRecorder.domain.recording.recorder.IRecorder;

public class SoundInput {
	/**
	 * Both dependencies come from SL, so they are the same Settings and repository instances the
	 * rest of the app uses.
	 */
	Settings _settings = SL.get(Settings.class);
	AudioFileRepository _fileRepository = SL.get(AudioFileRepository.class);

	private IRecorder _recorder;
	private AudioFile _file;
	private Stopwatch _stopwatch;
	
	/**
	 * Records into a new timestamped file from the repository. Without a record profile (none
	 * detected) nothing is created or recorded.
	 */
	public void start() {
		if(_settings.getRecordProfile() == null)
			return;
		AudioFile newFile = _fileRepository.createNewAudioFile();
		
		start(newFile);
	}

	/**
	 * A running recording is stopped first, so its duration is saved before the new one begins.
	 */
	public void start(AudioFile file) {
		if(isRecording()) {
			Report.logInfo("Aufnahme soll gestartet werden obwohl noch eine läuft");
			stop();
		}
		
		// The file is assigned before the profile check, so on an early return getFile already
		// reports the new file even though nothing records into it.
		_file = file;
		RecordingProfile profile = _settings.getRecordProfile();
		if(profile == null) {
			Report.logError("Kein Recording Profile, Aufnahme nicht gestartet");
			return;
		}
		Report.logInfo("Starte neue Aufnahme mit dem Recorder: " + profile.toString() + " nach " + file.getFullPath());
		_recorder = profile.createRecorder();

		// The stopwatch is started just before the recorder, so the saved duration covers the
		// recorder's whole run.
		_stopwatch = new Stopwatch();
		_stopwatch.start();
		
		_recorder.start(file);
	}

	/**
	 * Can be called when idle: each part is skipped when it is null, and only the log line is
	 * written.
	 */
	public void stop() {
		Report.logInfo("Stoppe Aufzeichnung");
		if(_recorder != null) {
			_recorder.stop();
			_recorder = null;
		}
		if(_stopwatch != null) {
			// The reported event carries the elapsed milliseconds; setDuration then loads the
			// file's metadata and rewrites the .meta file with the new length.
			Report.event("DomainAction", "Recording", "Completed", _stopwatch.getTimespan().getMilliseconds());
			_stopwatch.stop();
			_file.setDuration(_stopwatch.getTimespan());
			
			_stopwatch = null;
		}
	}
	
	public boolean isRecording() {
		return _recorder != null;
	}
	
	/**
	 * Returns null when not recording, because stop clears the stopwatch.
	 */
	public Timespan getTime() {
		return _stopwatch == null ? null : _stopwatch.getTimespan();
	}
	
	public AudioFile getFile() {
		return _file;
	}
}
