/*
 * Drives playback controls for the shared SoundOutput: a play/pause toggle, skip buttons passing
 * offsets of plus or minus 30000 to seek, and a seek bar with position and duration labels.
 * Between onStart and onStop it subscribes to the output's file, state and position events. It
 * calls each handler once at start, so the view matches the output's current state. While the user
 * drags the seek bar, position updates leave the bar and label alone, and the chosen position is
 * applied once on release.
 */
package com.norberex.VoiceRecorder.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.norberex.Common.datatypes.Timespan;
import com.norberex.Common.objectEvents.IHandleEvent;
import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.R;
import com.norberex.VoiceRecorder.domain.AudioFile;
import com.norberex.VoiceRecorder.domain.SoundOutput;

public class PlayerFragment extends SherlockFragment
{
	private TextView _txtLocation;
	private TextView _txtDuration;
	private SeekBar _seekBar;
	private ImageButton _btnPlay;
	private ImageButton _btnForward;
	private ImageButton _btnBackwards;
	private SoundOutput _soundOutput;
	private Context _context;
	/**
	 * True from the start of a seek-bar drag until its release. It is also reset when the state
	 * leaves playing and paused and the bar is disabled.
	 */
	private boolean _isSeeking;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_player, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);

		_txtLocation = (TextView) getView().findViewById(R.id.textViewPlayerLocation);
		_txtDuration = (TextView) getView().findViewById(R.id.textViewPlayerDuration);
		_seekBar = (SeekBar) getView().findViewById(R.id.seekBarPlayer);
		_btnPlay = (ImageButton) getView().findViewById(R.id.button_pause_playing);
		_btnForward = (ImageButton) getView().findViewById(R.id.button_forward);
		_btnBackwards = (ImageButton) getView().findViewById(R.id.button_backwards);
		_soundOutput = SL.get(SoundOutput.class);
		_context = SL.get(Context.class);

		_btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				OnPauseClicked();
			}
		});

		_btnBackwards.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				OnBackwardsClicked();
			}
		});
		
		_btnForward.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				OnForwardClicked();
			}
		});
		
		initSeekBar();
	}
	
	@Override public void onStart() 
	{
		super.onStart();
		_soundOutput.onFileChangedEvent.addListener(this, new IHandleEvent() { @Override public void onEvent() { onFileChanged(); } } );
		_soundOutput.onStateChangedEvent.addListener(this, new IHandleEvent() { @Override public void onEvent() { onStateChanged(); } });
		_soundOutput.onPositionChangedEvent.addListener(this, new IHandleEvent() { @Override public void onEvent() { onPositionChanged(); } });
		onFileChanged();
		onStateChanged();
		onPositionChanged();
	}
	
	@Override
	public void onStop()
	{
		_soundOutput.onFileChangedEvent.removeAllListenersOf(this);
		_soundOutput.onStateChangedEvent.removeAllListenersOf(this);
		_soundOutput.onPositionChangedEvent.removeAllListenersOf(this);
		super.onStop();
	}
	
	@Override public void onResume() {
		super.onResume();
		// Refreshes the buttons and bar again on resume, in addition to the refresh in onStart.
		onStateChanged();
	}
	
	private void OnForwardClicked() {
		_soundOutput.seek(30 * 1000);
	}

	private void OnBackwardsClicked() {
		_soundOutput.seek(-30 * 1000);
	}
	
	private void initSeekBar()
	{
		_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser)
				{
					// During a drag only the label follows the thumb, and the output keeps playing
					// from its old position until release.
					_txtLocation.setText(new Timespan(seekBar.getProgress()).toString());
				}
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {
				_isSeeking = true;
			}
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				_isSeeking = false;
				// The dragged progress is sent as an absolute position only once, at release.
				_soundOutput.setPosition(seekBar.getProgress());
			}
		});
	}

	private void OnPauseClicked() 
	{
		if (!_soundOutput.togglePlayPauseResume())
			Toast.makeText(_context, R.string.str_error_unable_to_play, Toast.LENGTH_LONG).show();
	}	

	public void onStateChanged()
	{
		// Events can arrive while the fragment is detached from its activity, and then the view is
		// left untouched.
		if (getActivity() != null)
		{
			SoundOutput.State state = _soundOutput.getState();
			
			if (state == SoundOutput.State.Playing)
				_btnPlay.setImageResource(R.drawable.ic_action_pause_dark);
			
			// In the Unloaded state the icon keeps its previous image and the button is only
			// disabled.
			if (state == SoundOutput.State.Paused || state == SoundOutput.State.Stopped)
				_btnPlay.setImageResource(R.drawable.ic_action_play_dark);
			
			_btnPlay.setEnabled(state != SoundOutput.State.Unloaded);
			
			Boolean playingOrPause = state == SoundOutput.State.Playing || state == SoundOutput.State.Paused;
			_btnForward.setEnabled(playingOrPause); 
			_btnBackwards.setEnabled(playingOrPause); 
			_seekBar.setEnabled(playingOrPause); 
			if (!playingOrPause)
				_isSeeking = false;

			// The bar's range and progress use the output's values cast to int. The range is reset
			// on every state change, so a newly loaded stream gets its own maximum.
			_seekBar.setMax((int) _soundOutput.getAudioStreamDuration());
			_seekBar.setProgress((int) _soundOutput.getPosition());
			
			_txtLocation.setText(new Timespan(_soundOutput.getPosition()).toString());
		}
	}
	
	public void onFileChanged()
	{
		AudioFile file = _soundOutput.getFile();
		// With no file loaded, the duration label shows a zero Timespan instead of staying at the
		// previous file's length.
		if (file == null)
			_txtDuration.setText(new Timespan(0L).toString());
		else
			_txtDuration.setText(file.getDuration().toString());
	}

	public void onPositionChanged() 
	{
		// Skips updates during a drag, so the thumb is not pulled back under the user's finger.
		if (!_isSeeking)
		{
			_txtLocation.setText(new Timespan(_soundOutput.getPosition()).toString());
			_seekBar.setProgress((int) _soundOutput.getPosition());
		}
	}

	
}
