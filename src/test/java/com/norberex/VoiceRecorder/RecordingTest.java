/*
 * Drives recording end to end: from the main screen's menu through RecordingActivity and back to
 * the list, through SoundInput with WAV and AAC profiles, and directly through the recorder
 * classes and the WAV writer. The preferences written by useProfile decide which profile the next
 * recording uses, and validWavHeader checks each WAV result. Private recorder fields are read by
 * reflection to reach Robolectric's MediaRecorder shadow. Real Thread.sleep calls give the
 * recorders wall-clock time, while idle advances the main looper's clock.
 */
package com.norberex.VoiceRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.domain.AudioFile;
import com.norberex.VoiceRecorder.domain.Settings;
import com.norberex.VoiceRecorder.domain.SoundInput;
import com.norberex.VoiceRecorder.domain.SoundOutput;
import com.norberex.VoiceRecorder.domain.recording.recorder.AudioRecorderImpl;
import com.norberex.VoiceRecorder.domain.recording.recorder.MediaRecorderImpl;
import com.norberex.VoiceRecorder.domain.recording.recorder.audioRecorderFormatWriter.AudioFormatWavWriter;
import com.norberex.VoiceRecorder.gui.activities.MainActivity;
import com.norberex.VoiceRecorder.gui.activities.RecordingActivity;
import com.norberex.VoiceRecorder.gui.services.EditTitleOfAudioFileBag;
import com.norberex.VoiceRecorder.gui.views.Chrono;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

public class RecordingTest extends AppCase {

	/**
	 * Writes the preference keys the settings screen uses. commit is synchronous, so the values
	 * are stored before the test goes on.
	 */
	private void useProfile(String format, int sampleRate, int bitrate, boolean stereo, boolean askForTitle) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fileFormat", format)
				.putString("sampleRate", String.valueOf(sampleRate)).putString("bitrate", String.valueOf(bitrate))
				.putBoolean("stereo", stereo).putBoolean("askForTitle", askForTitle).commit();
	}

	/** Checks the RIFF/WAVE header against the file's length and returns it, little-endian. */
	static ByteBuffer validWavHeader(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		// Reads 4 bytes at offset 0, 8 at offset 8 and 4 at offset 36, so a valid file yields
		// RIFF, then WAVEfmt with its trailing space, then data.
		assertEquals("RIFFWAVEfmt data", new String(bytes, 0, 4) + new String(bytes, 8, 8) + new String(bytes, 36, 4));
		// The RIFF size excludes its own tag and size field, and the data size excludes the
		// 44-byte header. For example, 500 data bytes make a 544-byte file with 536 at offset 4,
		// so any extra chunk fails one of these checks.
		assertEquals(bytes.length - 8, header.getInt(4));
		assertEquals(bytes.length - 44, header.getInt(40));
		return header;
	}

	private AudioFile recordFromMainScreen(boolean askForTitle) throws Exception {
		useProfile("wave", 8000, 0, false, askForTitle);
		ActivityController<MainActivity> main = startMain();
		shadowOf(main.get()).clickMenuItem(R.id.menu_start_recording);
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		// Main is paused and stopped as it would be behind the new activity. It is restarted and
		// resumed later, when the list is checked for the new file.
		main.pause().stop();
		RecordingActivity recording = Robolectric.buildActivity(RecordingActivity.class, next).setup().get();
		// The sleep lets the recorder run for real time, and the idle moves the looper clock so
		// the Chrono ticks. After both, the fifth Chrono child must read 01.
		Thread.sleep(1200);
		idle(Duration.ofMillis(1200));
		assertEquals("01", ((TextView) ((Chrono) recording.findViewById(R.id.chrono)).getChildAt(4)).getText());

		recording.findViewById(R.id.button_stop_recording).performClick();
		assertTrue(recording.isFinishing());
		main.restart().resume();
		idle(Duration.ZERO);

		// After returning, SoundOutput holds the file just recorded, which is how the test finds
		// it.
		AudioFile file = SL.get(SoundOutput.class).getFile();
		ByteBuffer header = validWavHeader(new File(file.getFullPath()));
		assertEquals(8000, header.getInt(24));
		// This checks for at least one second of 16-bit mono audio at 8000 Hz: 8000 samples times
		// 2 bytes is 16000 data bytes.
		assertTrue(header.getInt(40) >= 8000 * 2);
		assertTrue(file.getDuration().getMilliseconds() >= 1000);
		ListView list = (ListView) main.get().findViewById(R.id.listView);
		// The new file must be the list's first row.
		assertEquals(file.getDisplayName(), ((TextView) list.getChildAt(0).findViewById(R.id.row_title)).getText().toString());
		return file;
	}

	@Test
	public void recordingFromTheMainScreenMakesAValidWavAndAsksForATitle() throws Exception {
		AudioFile file = recordFromMainScreen(true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With askForTitle set, the title dialog opens on return, and EditTitleOfAudioFileBag
		// holds the same AudioFile instance while it is shown. Confirming the dialog clears it.
		assertEquals(app.getString(R.string.str_dialog_title_caption), shadowOf(dialog).getTitle());
		assertSame(file, SL.get(EditTitleOfAudioFileBag.class).getCurrent());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		assertNull(SL.get(EditTitleOfAudioFileBag.class).getCurrent());
	}

	@Test
	public void recordingWithoutTitlePromptOpensNoDialog() throws Exception {
		recordFromMainScreen(false);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void wavWriterHeaderDescribesMonoAndStereoPcm() throws Exception {
		// Runs once for mono and once for stereo at 44100 Hz. The two blocks of 400 and 100 bytes
		// must add up to a data size of 500.
		for (int channels = 1; channels <= 2; channels++) {
			File file = recording("header" + channels + ".wav");
			AudioFormatWavWriter writer = new AudioFormatWavWriter();
			writer.setPCMSettings(channels, 44100);
			writer.start(file.getPath());
			writer.addBlock(new byte[400]);
			writer.addBlock(new byte[100]);
			writer.finish();

			ByteBuffer header = validWavHeader(file);
			// Offsets 16 to 34 form the fmt chunk: size 16, format 1 (PCM), channels, sample rate,
			// byte rate, block align and 16 bits per sample. For stereo, the byte rate is 44100 ×
			// 2 × 2 = 176400 and the block align is 4.
			assertEquals(16, header.getInt(16));
			assertEquals(1, header.getShort(20));
			assertEquals(channels, header.getShort(22));
			assertEquals(44100, header.getInt(24));
			assertEquals(44100 * channels * 2, header.getInt(28));
			assertEquals(channels * 2, header.getShort(32));
			assertEquals(16, header.getShort(34));
			assertEquals(500, header.getInt(40));
		}
	}

	/**
	 * Reads a private field by name. getDeclaredField searches only the object's own runtime
	 * class, not its superclasses.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void aacRecordingDrivesMediaRecorderAndSavesItsDuration() throws Exception {
		useProfile("aac", 44100, 128000, true, false);
		SoundInput input = SL.get(SoundInput.class);
		input.start();
		// SoundInput's _recorder holds a _mediaRecorder, whose shadow exposes the state and the
		// settings the profile passed to MediaRecorder.
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field(field(input, "_recorder"), "_mediaRecorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(44100, recorder.getAudioSamplingRate());
		assertEquals(128000, recorder.getAudioEncodingBitRate());
		assertEquals(2, recorder.getAudioChannels());
		assertEquals(input.getFile().getFullPath(), recorder.getOutputPath());
		// The sleep gives the recording at least 50 ms of wall-clock length, which the saved
		// duration must reflect.
		Thread.sleep(50);

		input.stop();
		// stop releases the MediaRecorder. The AAC file gets the mp4 extension and a duration that
		// a fresh AudioFile can read back.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertTrue(input.getFile().getFileName().endsWith(".mp4"));
		assertTrue(new AudioFile(input.getFile().getFullPath()).getDuration().getMilliseconds() >= 50);

		// Built directly with the MIC source to check that the source given to the constructor
		// reaches MediaRecorder. It reuses the path of the AAC recording above.
		MediaRecorderImpl mic = new MediaRecorderImpl(MediaRecorder.AudioSource.MIC, 8000, 1, 12200);
		mic.start(input.getFile());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf((MediaRecorder) field(mic, "_mediaRecorder")).getAudioSource());
		mic.stop();
	}

	@Test
	public void recordingScreenClosesWhenNoProfileCanRecord() {
		// Settings is created first, so that writing its defaults does not bring back the key
		// removed next. With fileFormat missing no profile matches, so the screen finishes with
		// the error toast and no file is started.
		SL.get(Settings.class);
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("fileFormat").commit();
		RecordingActivity recording = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		assertTrue(recording.isFinishing());
		assertEquals(app.getString(R.string.str_error_unable_to_record), ShadowToast.getTextOfLatestToast());
		assertNull(SL.get(SoundInput.class).getFile());
	}

	@Test
	public void wavRecorderWithoutAValidBufferSizeRecordsNothing() {
		File file = recording("2013-02-15 09-30-05.wav");
		// With these arguments no valid buffer size can be had, so start and stop must leave no
		// file behind.
		AudioRecorderImpl recorder = new AudioRecorderImpl(MediaRecorder.AudioSource.MIC, 4, 1);
		recorder.start(new AudioFile(file.getPath()));
		recorder.stop();
		assertFalse(file.exists());
	}

	@Test
	public void startingWhileRecordingStopsAndSavesTheRunningRecordingFirst() throws Exception {
		useProfile("wave", 8000, 0, false, false);
		SoundInput input = SL.get(SoundInput.class);
		input.start();
		AudioFile first = input.getFile();
		Thread.sleep(300);

		// Starting a new file while the first is running must stop and save the first. Its saved
		// duration covers the 300 ms sleep and its header shows data, while the new recording
		// keeps running to the given path.
		input.start(new AudioFile(recording("2013-02-15 09-30-05.wav").getPath()));
		assertTrue(new AudioFile(first.getFullPath()).getDuration().getMilliseconds() >= 300);
		assertTrue(validWavHeader(new File(first.getFullPath())).getInt(40) > 0);
		assertTrue(input.isRecording());
		input.stop();
		validWavHeader(recording("2013-02-15 09-30-05.wav"));
	}
}
