/*
 * Checks the Notifier's single notification. Playing or recording while the app's process is
 * marked background shows it, and returning to the foreground or using its action removes it.
 * inBackground sets the importance that ActivityManager reports for this process. Each scenario
 * sets it before the activity's stop, so the Notifier update during stop sees a background app.
 * The recording test stores settings first, then checks that the action ends the recording, keeps
 * at least the time waited and loads the file into the player.
 */
package com.norberex.VoiceRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.domain.AudioFile;
import com.norberex.VoiceRecorder.domain.SoundInput;
import com.norberex.VoiceRecorder.domain.SoundOutput;
import com.norberex.VoiceRecorder.gui.activities.MainActivity;
import com.norberex.VoiceRecorder.gui.activities.RecordingActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NotificationTest extends AppCase {

	private void inBackground(boolean background) {
		// Only this package's own process is reported, at background or foreground importance.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Plays a recording from the main screen, then sends the app to the background. */
	private ActivityController<MainActivity> playInBackground() {
		writeWav("2013-02-15 09-30-05.wav", 60000);
		ActivityController<MainActivity> main = startMain();
		ListView list = (ListView) main.get().findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(SoundOutput.State.Playing, SL.get(SoundOutput.class).getState());
		inBackground(true);
		// Stop calls Notifier.update, which now sees a background process and a playing file.
		main.pause().stop();
		return main;
	}

	@Test
	public void playingInTheBackgroundShowsOneNotificationUntilTheAppReturns() {
		ActivityController<MainActivity> main = playInBackground();
		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.str_status_playing) + " " + SL.get(SoundOutput.class).getFile().getDisplayName(),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all.
		assertNotEquals(0, notification.flags & Notification.FLAG_NO_CLEAR);
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// The single action is the one the next test sends to stop playback.
		assertEquals(1, notification.actions.length);

		inBackground(false);
		// restart runs onStart, whose Notifier update sees a foreground process and removes the
		// notification.
		main.restart();
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void playStopActionStopsPlaybackAndRemovesTheNotification() throws Exception {
		playInBackground();
		// Sending the action's PendingIntent stops playback. Idling runs its handling on the main
		// looper.
		notifications().get(0).actions[0].actionIntent.send();
		idle(Duration.ZERO);
		assertEquals(SoundOutput.State.Stopped, SL.get(SoundOutput.class).getState());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void recordingInTheBackgroundShowsItsNotificationWhoseStopActionSavesTheRecording() throws Exception {
		// The settings are stored before the recording screen is built, since its onCreate starts
		// recording with the profile they describe.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fileFormat", "wave").putString("sampleRate", "8000")
				.putBoolean("stereo", false).putString("bitrate", "0").commit();
		ActivityController<MainActivity> main = startMain();
		shadowOf(main.get()).clickMenuItem(R.id.menu_start_recording);
		// The main screen stops while the process is still foreground, so no notification appears
		// yet. The recording screen is then built from the intent the menu item started.
		main.pause().stop();
		ActivityController<RecordingActivity> recording = Robolectric.buildActivity(RecordingActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		inBackground(true);
		// Only this stop sees both a running recording and a background process.
		recording.pause().stop();

		assertEquals(1, notifications().size());
		Notification notification = notifications().get(0);
		assertEquals(app.getString(R.string.str_status_recording), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The content intent opens the recording screen, not the main one.
		assertEquals(RecordingActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// 300 ms of real time pass, so the saved file's duration can be checked against that
		// amount.
		Thread.sleep(300);
		notification.actions[0].actionIntent.send();
		idle(Duration.ZERO);
		SoundInput input = SL.get(SoundInput.class);
		assertFalse(input.isRecording());
		assertTrue(new AudioFile(input.getFile().getFullPath()).getDuration().getMilliseconds() >= 300);
		// The stop action hands the same AudioFile object to the player.
		assertSame(input.getFile(), SL.get(SoundOutput.class).getFile());
		assertTrue(notifications().isEmpty());
	}
}
