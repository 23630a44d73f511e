/*
 * Drives MainActivity with two WAV recordings named by date. It checks the list order and rows,
 * playback from a tap, the player controls, the title, share and delete items of the context menu,
 * and delete-all from the options menu. Metadata is written through AudioFile before the screen
 * starts, so the first list load reads it. The helpers read row text, click rows and pick
 * context-menu items, and each one idles the main looper so posted updates have run before the
 * asserts.
 */
package com.norberex.VoiceRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.domain.AudioFile;
import com.norberex.VoiceRecorder.domain.SoundOutput;
import com.norberex.VoiceRecorder.gui.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppCase {
	private File _older;
	private File _newer;
	private MainActivity _activity;
	private ListView _list;

	@Before
	public void twoRecordings() throws Exception {
		// 2000 ms and 45000 ms of silence. _newer, with the later date in its name, is expected in
		// row 0.
		_older = writeWav("2013-01-20 08-00-00.wav", 2000);
		_newer = writeWav("2013-02-15 09-30-05.wav", 45000);
		// Only _older gets a stored duration, and only _newer gets a title.
		new AudioFile(_older.getPath()).setDuration(new com.norberex.Common.datatypes.Timespan(2000));
		new AudioFile(_newer.getPath()).setTitle("Shopping list");
		_activity = startMain().get();
		_list = (ListView) _activity.findViewById(R.id.listView);
	}

	private String rowText(int position, int id) {
		return ((TextView) _list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) _activity.findViewById(id)).getText().toString();
	}

	private void clickRow(int position) {
		_list.performItemClick(_list.getChildAt(position), position, position);
		idle(Duration.ZERO);
	}

	private void contextMenu(int position, int item) {
		assertTrue(_list.showContextMenuForChild(_list.getChildAt(position)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle(Duration.ZERO);
	}

	@Test
	public void listShowsRecordingsNewestFirstWithTitleDurationAndMarker() {
		assertEquals(2, _list.getAdapter().getCount());
		// A titled row puts the title on its own line. The untitled row has no line break.
		assertTrue(rowText(0, R.id.row_title).startsWith("Shopping list\n"));
		// Row 0 shows 00:00 although its file holds 45 s, because no duration was stored for it.
		// Row 1 shows the 2000 ms stored for _older.
		assertEquals("00:00", rowText(0, R.id.row_duration));
		assertFalse(rowText(1, R.id.row_title).contains("\n"));
		assertEquals("00:02", rowText(1, R.id.row_duration));
		assertEquals(View.INVISIBLE, _list.getChildAt(1).findViewById(R.id.marker_is_playing).getVisibility());

		// Loading a file into the player moves the playing marker to its row without any tap.
		SL.get(SoundOutput.class).setFile(SL.get(com.norberex.VoiceRecorder.domain.AudioFileRepository.class).get(_older.getPath()));
		idle(Duration.ZERO);
		assertEquals(View.VISIBLE, _list.getChildAt(1).findViewById(R.id.marker_is_playing).getVisibility());
		assertEquals(View.INVISIBLE, _list.getChildAt(0).findViewById(R.id.marker_is_playing).getVisibility());
	}

	@Test
	public void tappingARowPlaysItAndAnUnplayableFileShowsAnError() throws Exception {
		clickRow(1);
		SoundOutput output = SL.get(SoundOutput.class);
		assertEquals(SoundOutput.State.Playing, output.getState());
		assertEquals(_older.getPath(), output.getFile().getFullPath());

		// Overwriting the file with text makes it unplayable. The next tap must show the error
		// toast and leave the player Stopped.
		Files.write(_newer.toPath(), "not audio".getBytes());
		clickRow(0);
		assertEquals(_activity.getString(R.string.str_error_unable_to_play), ShadowToast.getTextOfLatestToast());
		assertEquals(SoundOutput.State.Stopped, output.getState());
	}

	@Test
	public void playerFollowsPlaybackAndSeeksWithinTheRecording() throws Exception {
		ImageButton play = (ImageButton) _activity.findViewById(R.id.button_pause_playing);
		ImageButton forward = (ImageButton) _activity.findViewById(R.id.button_forward);
		ImageButton backwards = (ImageButton) _activity.findViewById(R.id.button_backwards);
		SeekBar seekBar = (SeekBar) _activity.findViewById(R.id.seekBarPlayer);
		// The controls start disabled while nothing is loaded.
		assertFalse(play.isEnabled());

		clickRow(0);
		// The duration text reads 00:00 while the seek bar's maximum is the file's 45000 ms.
		assertEquals("00:00", text(R.id.textViewPlayerDuration));
		assertTrue(play.isEnabled() && forward.isEnabled() && backwards.isEnabled() && seekBar.isEnabled());
		assertEquals(R.drawable.ic_action_pause_dark, shadowOf(play.getDrawable()).getCreatedFromResId());
		assertEquals(45000, seekBar.getMax());

		// Advancing the looper by 5 s lets playback move forward. The sleep gives the timer thread
		// time to post, and the second idle runs that post.
		idle(Duration.ofSeconds(5));
		// The player's position timer runs on its own thread and posts to the main thread.
		Thread.sleep(100);
		idle(Duration.ZERO);
		assertEquals("00:05", text(R.id.textViewPlayerLocation));

		play.performClick();
		assertEquals(SoundOutput.State.Paused, SL.get(SoundOutput.class).getState());
		assertEquals(R.drawable.ic_action_play_dark, shadowOf(play.getDrawable()).getCreatedFromResId());
		// Backwards from 5 s lands at 0. Two forward clicks stop at 44999, one below the 45000 ms
		// maximum, and the seek bar follows.
		backwards.performClick();
		assertEquals(0, SL.get(SoundOutput.class).getPosition());
		forward.performClick();
		forward.performClick();
		assertEquals(44999, SL.get(SoundOutput.class).getPosition());
		assertEquals(44999, seekBar.getProgress());
		play.performClick();
		assertEquals(SoundOutput.State.Playing, SL.get(SoundOutput.class).getState());
	}

	@Test
	public void titleFromTheContextMenuIsStoredAndCancelKeepsIt() {
		// Item 0 opens the title dialog. Its positive button stores the text in the file's
		// metadata and refreshes the row.
		contextMenu(1, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Interview");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		assertEquals("Interview", new AudioFile(_older.getPath()).getTitle());
		assertTrue(rowText(1, R.id.row_title).startsWith("Interview\n"));

		contextMenu(1, 0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Something else");
		// The negative button discards the edited text, so the stored title stays.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(Duration.ZERO);
		assertEquals("Interview", new AudioFile(_older.getPath()).getTitle());
	}

	@Test
	public void shareSendsTheFileThroughAChooser() {
		// Item 1 on row 0 shares _newer.
		contextMenu(0, 1);
		Intent chooser = shadowOf(_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/wav", send.getType());
		// The stream extra is a file Uri of the recording itself.
		assertEquals(Uri.fromFile(_newer), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteRemovesTheFilesStopsItsPlaybackAndTheRow() {
		clickRow(0);
		// Deleting the playing file also removes the .meta file beside it and clears the player.
		contextMenu(0, 2);
		assertFalse(_newer.exists());
		assertFalse(new File(_newer.getPath().replace(".wav", ".meta")).exists());
		assertNull(SL.get(SoundOutput.class).getFile());
		assertEquals(1, _list.getAdapter().getCount());
		// The remaining row is untitled, so its text includes the date from its file name.
		assertTrue(rowText(0, R.id.row_title).contains("2013"));
		assertTrue(_older.exists());
	}

	@Test
	public void deleteAllAsksFirstAndNoKeepsEverything() {
		clickRow(0);
		shadowOf(_activity).clickMenuItem(R.id.menu_delete_all);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No keeps both rows. The following yes empties the list, deletes both files and leaves
		// the player Unloaded rather than Stopped.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(Duration.ZERO);
		assertEquals(2, _list.getAdapter().getCount());

		shadowOf(_activity).clickMenuItem(R.id.menu_delete_all);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		assertEquals(0, _list.getAdapter().getCount());
		assertFalse(_older.exists() || _newer.exists());
		assertEquals(SoundOutput.State.Unloaded, SL.get(SoundOutput.class).getState());
	}
}
