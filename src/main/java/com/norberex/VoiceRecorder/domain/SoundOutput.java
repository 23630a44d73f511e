/*
 * Wraps one MediaPlayer for playing a recording and announces changes through three events: state,
 * file and position. The state is not stored but derived from three fields: no file means
 * Unloaded, no player means Stopped, and then _isPaused picks Paused or Playing. Every action that
 * changes state calls updateTimer, which starts a 10 ms timer while Playing and cancels it
 * otherwise. That timer raises position events on the UI thread, so App.setMainActivity must have
 * been called before playback.
 */
package com.norberex.VoiceRecorder.domain;

import android.media.MediaPlayer;

import com.norberex.Common.objectEvents.Event;
import com.norberex.Common.reporting.Report;
import com.norberex.VoiceRecorder.App;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SoundOutput {

	private MediaPlayer _player;
	private boolean _isPaused;
	private AudioFile _currentFile;
	
	public final Event onStateChangedEvent = new Event();
	public final Event onFileChangedEvent = new Event();
	public final Event onPositionChangedEvent = new Event();
	
	/**
	 * Acts on the derived state: Stopped starts playback, Playing pauses and Paused resumes; in
	 * Unloaded nothing happens and false is returned.
	 */
	public boolean togglePlayPauseResume() {
		State state = getState(); 
		if(state == State.Stopped)
			return start();
		else if(state == State.Playing)
			return pause();
		else if(state == State.Paused)
			return resume();
		return false;
	}
	
	public State getState() {
		if(_currentFile == null)
			return State.Unloaded;
		
		if(_player == null)
			return State.Stopped;
		
		if(_isPaused)
			return State.Paused;
			
		return State.Playing;
	}
	
	//TODO: Rename start() to playStart() because of confusion with prepare(), stop() etc.
	public boolean start(AudioFile file) {
		setFile(file);
		return start();
	}

	/**
	 * setFile must have been called first, since _currentFile is read without a null check. Any
	 * previous player is released, and a fresh one is built, loaded and started; false means
	 * loading failed and the player was released again.
	 */
	public boolean start() {
		
		// Falls der aktuelle Player noch nicht freigegeben wurde
		if(_player != null)
			this.stop();
		
	  	Report.logInfo("Start Wiedergabe von: " + (_currentFile == null ? "null" : _currentFile.getFullPath()));
	  	
	  	// Resetting the high-water mark lets getPosition report positions from zero for the new
	  	// playback.
	  	_max = 0;
	  	_isPaused = false;
		_player = new MediaPlayer();
		
		// Fehlerbehandlungs-Handler 
		_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Report.exception("MediaPlayer onError What: " + what + " Extras: " + extra);
				// Returning false lets MediaPlayer go on to call the completion listener, which
				// stops and releases the player.
				return false;
			}
		});
		_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Report.logInfo("Aktuelle Wiedergabe wurde bis zum Ende abgespielt");
				SoundOutput.this.stop();
			}
		});
		
		// Datei prüfen und laden
		File file = new File(_currentFile.getFullPath());
		// A missing file is only logged; opening the stream below then throws
		// FileNotFoundException, which the IOException handler catches.
		if(!file.exists())
			Report.logInfo("Datei exestiert nicht.");
		// The data source is a file descriptor, and the stream is closed once prepare has run.
		try (FileInputStream fis = new FileInputStream(_currentFile.getFullPath())) {
			_player.reset();
			FileDescriptor fd = fis.getFD();
			_player.setDataSource(fd);
			_player.prepare();
			} catch (IOException e) {
				Report.logInfo("Dateigröße: " + String.valueOf(file.length()));
				Report.exception(e);
				this.stop();
				return false;
			}
		
		_player.start();
		
		onStateChangedEvent.raise();
		updateTimer();
		return true;
	}
	
	private Timer _timer;
	private void updateTimer() {
		// Creates at most one timer while Playing; in any other state an existing timer is
		// cancelled, so pause and stop end the position updates.
		if(getState() == State.Playing) {
			if(_timer == null) {
				_timer = new Timer();
				_timer.scheduleAtFixedRate(new TimerTask() {
				     @Override
				     public void run() {
				    	 App.runOnUiThread(new Runnable() {
							
							public void run() {
								// Since the timer will still trigger when the program is stopping 
								// or when the stop-method was called in another thread just before, 
								// we check whether we are playing before signalizing change
								if(getState() == State.Playing)
									onPositionChangedEvent.raise();
							}
						});
				     }
				 }, 0, 10);
			}
		} else if(_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}
	
	/**
	 * This requires a live player; called in the Stopped or Unloaded state it fails, because
	 * _player is null.
	 */
	public boolean pause() {
		_player.pause();
		_isPaused = true;

		onStateChangedEvent.raise();
		updateTimer();
		return true;
	}
	
	public boolean resume() {
		try {
			_player.start();
		} catch (Exception e) {
			Report.exception(e);
			return false;
		}
		_isPaused = false;
				
		onStateChangedEvent.raise();
		updateTimer();
		return true;
	}
	
	/**
	 * Keeps _currentFile, so the state becomes Stopped rather than Unloaded, and raises the state
	 * event even when no player was running.
	 */
	public void stop() {
		if(_player != null) {
			if(_currentFile != null)
				Report.logInfo("Stoppe aktuelle Wiedergabe");
			_player.stop();
			_player.reset();
			_player.release();
			_player = null;
		}
		
		_isPaused = false;

		onStateChangedEvent.raise();
		updateTimer();
	}
	
	private long _max = 0;
	/**
	 * Never reports less than the highest position seen since the last start or seek: if the
	 * player returns 500 and then 480, both calls give 500.
	 */
	public long getPosition() {
		long val;
		if(_player == null)
			val = 0;
		else {
			val = _player.getCurrentPosition();

			// Position nie kleiner als die bisher größte gemeldete zurückgeben
			if(val < _max) 
				val = _max;
			else
				_max = val;
		}
		
		return val;
	}
	
	public void setPosition(long pos) {
		// Setting _max to the target allows a backward seek; otherwise getPosition would keep
		// returning the old, higher value.
		_max = pos;
		_player.seekTo((int) pos);
		this.onPositionChangedEvent.raise();
		updateTimer();
	}
	
	public long getAudioStreamDuration() {
		if(_player == null)
			return 0;
		else 
			return _player.getDuration();
	}
	
	public Boolean hasFileToPlay() {
		return _currentFile != null;
	}
	
	/**
	 * Clamps the target into the stream: with a 1000 ms duration, 900 plus 200 gives 999 and 300
	 * minus 1000 gives 0. When no player is loaded, setPosition fails, because _player is null.
	 */
	public void seek(int offset) {
		long max = getAudioStreamDuration();
		long newVal = getPosition() + offset;
		if(newVal < 0) newVal = 0;
		if(newVal > max) newVal = max-1;
		setPosition(newVal);
	}

	public void setFile(AudioFile file) {
		// The comparison is by reference, so setting the same AudioFile object again raises no
		// events.
		Boolean changed = file != _currentFile;
		_currentFile = file;
		if(changed) {
			onStateChangedEvent.raise();
			onFileChangedEvent.raise();
		}
		
	}
	
	public AudioFile getFile() {
		return _currentFile;
	}
	
	public enum State {
		Unloaded,
		Stopped,
		Playing,
		Paused
	}
}
