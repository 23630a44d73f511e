package com.norberex.VoiceRecorder.gui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.norberex.Common.domainEvents.DomainEvents;
import com.norberex.Common.helper.UIUpdater;
import com.norberex.Common.reporting.Report;
import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.R;
import com.norberex.VoiceRecorder.domain.AudioFile;
import com.norberex.VoiceRecorder.domain.Settings;
import com.norberex.VoiceRecorder.domain.SoundInput;
import com.norberex.VoiceRecorder.domain.SoundOutput;
import com.norberex.VoiceRecorder.domain.events.AudioFilesUpdatedEvent;
import com.norberex.VoiceRecorder.gui.services.EditTitleOfAudioFileBag;
import com.norberex.VoiceRecorder.gui.services.Notifier;
import com.norberex.VoiceRecorder.gui.views.Chrono;

/**
 * Records into a new file from its creation until the stop button is pressed.
 */
public class RecordingActivity extends SherlockActivity
{
	private SoundInput _soundInput;
	private Chrono _chrono;
	private UIUpdater _chronoUpdater;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recording);
		_soundInput = SL.get(SoundInput.class);
		_chrono = (Chrono) findViewById(R.id.chrono);

		findViewById(R.id.button_stop_recording).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onStopClicked();
			}
		});

		// Opened again from the recording notification, the running recording goes on. onStart,
		// which follows, updates the Notifier for the new recording.
		if (!_soundInput.isRecording())
			_soundInput.start();

		_chronoUpdater = new UIUpdater(new Runnable() {
			@Override public void run() {
				if (_soundInput.isRecording())
					_chrono.setTime(_soundInput.getTime());
			}
		}, 200);
		_chronoUpdater.startUpdates();

		// With no record profile on this device nothing records, and the screen closes.
		if (!_soundInput.isRecording()) {
			Toast.makeText(this, R.string.str_error_unable_to_record, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Report.startActivity(this);
		SL.get(Notifier.class).update();
	}

	@Override
	protected void onStop()
	{
		Report.stopActivity(this);
		SL.get(Notifier.class).update();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		_chronoUpdater.stopUpdates();
		super.onDestroy();
	}

	private void onStopClicked()
	{
		_soundInput.stop();
		AudioFile file = _soundInput.getFile();
		SL.get(SoundOutput.class).setFile(file);
		DomainEvents.raise(new AudioFilesUpdatedEvent());
		SL.get(Notifier.class).update();

		// The main screen's list opens the title dialog for the file in the bag.
		if (SL.get(Settings.class).promptForTitleAfterRecording())
			SL.get(EditTitleOfAudioFileBag.class).setCurrent(file);

		finish();
	}
}
