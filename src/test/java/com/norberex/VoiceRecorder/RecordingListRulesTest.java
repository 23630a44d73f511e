/*
 * Checks the rules behind the recording list, using files written into the base case's recordings
 * folder. It covers how an AudioFile reads its date from a timestamp name, keeps its title and
 * duration together in a sibling .meta file and builds its display name. It also covers which
 * names AudioFileRepository accepts, how it orders them, and how SoundOutput steps through its
 * states. Each test reads through a fresh AudioFile on the same path, so the assertions check what
 * was persisted, not what one instance holds.
 */
package com.norberex.VoiceRecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norberex.Common.datatypes.Timespan;
import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.domain.AudioFile;
import com.norberex.VoiceRecorder.domain.AudioFileRepository;
import com.norberex.VoiceRecorder.domain.SoundOutput;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

public class RecordingListRulesTest extends AppCase {

	@Test
	public void dateComesFromTheNameWithTheMonthZeroBasedAsWritten() {
		// The written month 02 is taken as Calendar's zero-based month index, so 2013-02-15 yields
		// MARCH. Day, hour, minute and second are read as written.
		Calendar date = new AudioFile("/x/2013-02-15 09-30-05.wav").getDate();
		assertEquals(2013, date.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
		assertEquals(15, date.get(Calendar.DAY_OF_MONTH));
		assertEquals(9, date.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, date.get(Calendar.MINUTE));
		assertEquals(5, date.get(Calendar.SECOND));
	}

	@Test
	public void metaFileKeepsTheTitleWhenTheDurationChangesAndTheOtherWayRound() throws Exception {
		// Title and duration are written through separate instances, so each read after a write
		// passes only if that write kept the value it did not set.
		String path = writeWav("2013-02-15 09-30-05.wav", 10).getPath();
		new AudioFile(path).setTitle("Memo");
		new AudioFile(path).setDuration(new Timespan(1234));
		AudioFile read = new AudioFile(path);
		assertEquals("Memo", read.getTitle());
		assertEquals(1234, read.getDuration().getMilliseconds());

		new AudioFile(path).setTitle("Other");
		assertEquals(1234, new AudioFile(path).getDuration().getMilliseconds());
		File meta = new File(path.replace(".wav", ".meta"));
		assertTrue(meta.exists());
		// Lists the process's open descriptors through Linux /proc. None may resolve to the .meta
		// file, so every read and write must have closed it.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(meta.getCanonicalPath(), fd.getCanonicalPath());
	}

	@Test
	public void displayNameHasTheTitleAsFirstLineOnlyWhenThereIsOne() {
		AudioFile file = new AudioFile(writeWav("2013-02-15 09-30-05.wav", 10).getPath());
		// Without a title, the display name is a single line holding the date (with its year) and
		// a ' - ' separator.
		String plain = file.getDisplayName();
		assertFalse(plain.contains("\n"));
		assertTrue(plain.contains("2013") && plain.contains(" - "));
		// Surrounding spaces are trimmed, so '  Memo ' becomes the first line 'Memo' above the
		// unchanged untitled name.
		file.setTitle("  Memo ");
		assertEquals("Memo\n" + plain, file.getDisplayName());
	}

	@Test
	public void repositoryListsOnlyTimestampNamedRecordingsNewestFirst() throws Exception {
		// Only names that are a full date and time count. The .mp4 file qualifies, while the
		// date-only 2013-02-16.wav and notes.txt do not, which leaves two entries ordered newest
		// date first.
		String older = writeWav("2013-01-20 08-00-00.wav", 10).getPath();
		String newer = writeWav("2013-02-15 09-30-05.mp4", 10).getPath();
		writeWav("2013-02-16.wav", 10);
		assertTrue(recording("notes.txt").createNewFile());

		AudioFileRepository repository = new AudioFileRepository();
		assertEquals(2, repository.getFileCount());
		assertEquals(newer, repository.get(0).getFullPath());
		assertEquals(older, repository.get(1).getFullPath());
		// Lookup by path returns the very instance held at its index, and an unknown path gives
		// null.
		assertSame(repository.get(1), repository.get(older));
		assertNull(repository.get(recording("notes.txt").getPath()));
	}

	@Test
	public void soundOutputMovesThroughItsStatesAndNeverReportsAnEarlierPosition() {
		App.setMainActivity(Robolectric.buildActivity(Activity.class).setup().get());
		// The listener keeps the Robolectric shadow of each MediaPlayer created. It uses a
		// one-element array because a lambda can only assign into an effectively final variable.
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
		SoundOutput output = SL.get(SoundOutput.class);
		assertEquals(SoundOutput.State.Unloaded, output.getState());
		// With no file loaded, the toggle does nothing and reports false.
		assertFalse(output.togglePlayPauseResume());

		output.setFile(new AudioFile(writeWav("2013-02-15 09-30-05.wav", 5000).getPath()));
		assertEquals(SoundOutput.State.Stopped, output.getState());
		assertTrue(output.togglePlayPauseResume());
		assertEquals(SoundOutput.State.Playing, output.getState());
		// Idling advances the looper clock by 1250 ms while playing, so the position taken on
		// pause is at least that.
		idle(Duration.ofMillis(1250));
		assertTrue(output.togglePlayPauseResume());
		assertEquals(SoundOutput.State.Paused, output.getState());
		long reported = output.getPosition();
		assertTrue(reported >= 1250);
		// Moving the shadow player 50 ms below the reported position must not lower what
		// getPosition returns. Only an explicit setPosition, as on the next line, may move it
		// backwards.
		player[0].setCurrentPosition((int) reported - 50);
		assertEquals(reported, output.getPosition());
		output.setPosition(1000);
		assertEquals(1000, output.getPosition());

		assertTrue(output.togglePlayPauseResume());
		assertEquals(SoundOutput.State.Playing, output.getState());
		// Five more seconds from position 1000 runs past the end of the file, so playback ends on
		// its own, the state falls back to Stopped and the position resets to 0.
		idle(Duration.ofSeconds(5));
		assertEquals(SoundOutput.State.Stopped, output.getState());
		assertEquals(0, output.getPosition());
	}
}
