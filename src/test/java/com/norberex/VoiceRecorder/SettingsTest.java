/*
 * Checks how recording profiles are detected, stored and chosen, and how the settings screen and
 * Settings turn them into the format of the next recording. Most tests seed the supportedProfiles
 * preference with '#'-joined profile texts, which a RecordingProfileDetector then treats as the
 * device's supported list. Settings matches the stored format, sample rate, stereo and bitrate
 * keys against that list and falls back to the detector's best profile. The profile text constants
 * come from RecordingProfile.toString, so stored and expected values share its exact wording.
 */
package com.norberex.VoiceRecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.domain.NoRecordingProfileException;
import com.norberex.VoiceRecorder.domain.Settings;
import com.norberex.VoiceRecorder.domain.SoundInput;
import com.norberex.VoiceRecorder.domain.recording.EncodingFormat;
import com.norberex.VoiceRecorder.domain.recording.profileDetection.RecordingProfile;
import com.norberex.VoiceRecorder.domain.recording.profileDetection.RecordingProfileDetector;
import com.norberex.VoiceRecorder.gui.activities.MainActivity;
import com.norberex.VoiceRecorder.gui.activities.SettingsActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppCase {
	private static final String WAV_44100_STEREO = new RecordingProfile(0, EncodingFormat.WAV, 44100, true, 0).toString();
	private static final String WAV_22050_STEREO = new RecordingProfile(0, EncodingFormat.WAV, 22050, true, 0).toString();
	private static final String WAV_22050_MONO = new RecordingProfile(0, EncodingFormat.WAV, 22050, false, 0).toString();
	private static final String AAC_22050_MONO_96 = new RecordingProfile(0, EncodingFormat.AAC, 22050, false, 96000).toString();
	private static final String AAC_16000_MONO_32 = new RecordingProfile(0, EncodingFormat.AAC, 16000, false, 32000).toString();

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** What an earlier detection on this device found, as the detector stores it. */
	private void supported(String... profiles) {
		prefs().edit().putString("supportedProfiles", String.join("#", profiles)).commit();
	}

	private static List<String> profiles(RecordingProfileDetector detector) {
		List<String> list = new ArrayList<>();
		for (RecordingProfile profile : detector.getAllProfiles())
			list.add(profile.toString());
		return list;
	}

	@Test
	public void choosingWav22050MonoOnTheScreenMakesTheNextRecordingSo() throws Exception {
		// AAC at 16000 is dropped because no WAV profile has that rate. So the screen offers only
		// 44100 and 22050 and the single bitrate 96000, shown as 96 kbit/s, and stereo is enabled
		// because a stereo profile exists.
		supported(AAC_16000_MONO_32, AAC_22050_MONO_96, WAV_44100_STEREO, WAV_22050_STEREO, WAV_22050_MONO);
		MainActivity main = startMain().get();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListPreference format = (ListPreference) screen.findPreference("fileFormat");
		ListPreference sampleRate = (ListPreference) screen.findPreference("sampleRate");
		ListPreference bitrate = (ListPreference) screen.findPreference("bitrate");
		CheckBoxPreference stereo = (CheckBoxPreference) screen.findPreference("stereo");
		assertArrayEquals(new String[] {"wave", "aac"}, format.getEntryValues());
		assertArrayEquals(new String[] {app.getString(R.string.str_displayname_wav), app.getString(R.string.str_displayname_aac)}, format.getEntries());
		assertArrayEquals(new String[] {"44100", "22050"}, sampleRate.getEntryValues());
		assertArrayEquals(new String[] {"96000"}, bitrate.getEntryValues());
		assertArrayEquals(new String[] {"96 kbit/s"}, bitrate.getEntries());
		assertTrue(stereo.isEnabled());

		// Setting the preference values on the screen is enough for Settings to return the
		// matching profile at once.
		format.setValue("wave");
		sampleRate.setValue("22050");
		stereo.setChecked(false);
		RecordingProfile chosen = SL.get(Settings.class).getRecordProfile();
		assertEquals(WAV_22050_MONO, chosen.toString());
		// The required space is 22050 samples × 2 bytes × 60 seconds = 2,646,000 bytes per minute
		// for mono.
		assertEquals(app.getString(R.string.str_settings_recording_required_space, RecordingProfile.getRequiredSpaceAsString(22050 * 2 * 60)),
				screen.findPreference("requiredSpace").getTitle());

		SoundInput input = SL.get(SoundInput.class);
		// A real 200 ms recording must then be a WAV file whose header says 1 channel at 22050 Hz.
		input.start();
		Thread.sleep(200);
		input.stop();
		assertTrue(input.getFile().getFileName().endsWith(".wav"));
		ByteBuffer header = RecordingTest.validWavHeader(new File(input.getFile().getFullPath()));
		assertEquals(1, header.getShort(22));
		assertEquals(22050, header.getInt(24));
	}

	@Test
	public void stereoIsDisabledWhenTheDeviceRecordsNone() {
		supported(WAV_22050_MONO);
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// With only a mono profile, the stereo box is disabled and shows the no-stereo summary.
		// Without AAC, the bitrate list is empty.
		assertFalse(screen.findPreference("stereo").isEnabled());
		assertEquals(app.getString(R.string.str_settings_recording_nostereo), screen.findPreference("stereo").getSummary());
		assertEquals(0, ((ListPreference) screen.findPreference("bitrate")).getEntryValues().length);
	}

	@Test
	public void detectionListsWavFirstAndTriesAacOnlyAtWavSampleRates() {
		supported(AAC_16000_MONO_32, AAC_22050_MONO_96, WAV_22050_MONO);
		// WAV comes first, and AAC 16000 is left out because no WAV profile has that rate.
		assertEquals(List.of(WAV_22050_MONO, AAC_22050_MONO_96), profiles(new RecordingProfileDetector()));
	}

	@Test
	public void detectionStoresWhatItFoundAndTheNextDetectorUsesItWithoutProbing() {
		RecordingProfileDetector probing = new RecordingProfileDetector();
		// With nothing stored, the detector probes the device, which here finds WAV 44100 stereo.
		// It saves the result '#'-joined in supportedProfiles.
		assertTrue(profiles(probing).contains(WAV_44100_STEREO));
		assertEquals(String.join("#", profiles(probing)), prefs().getString("supportedProfiles", null));

		supported(WAV_22050_MONO);
		// The next detector uses a stored list as it stands, so only the one seeded profile comes
		// back.
		assertEquals(List.of(WAV_22050_MONO), profiles(new RecordingProfileDetector()));

		supported("");
		// An empty stored string counts as nothing stored, so detection runs again and finds the
		// same list as the first probe.
		assertEquals(profiles(probing), profiles(new RecordingProfileDetector()));
	}

	@Test
	public void bestProfilePrefersAacAndDetectsAgainOnceWhenNothingIsSupported() {
		supported(WAV_22050_MONO, AAC_22050_MONO_96);
		// Among the supported profiles, AAC wins over WAV.
		assertEquals(AAC_22050_MONO_96, new RecordingProfileDetector().getBestProfile().toString());

		supported("unknown");
		RecordingProfileDetector detector = new RecordingProfileDetector();
		// An unknown stored text matches no profile. getBestProfile(false) then returns null,
		// while the no-argument form detects again, which both returns a profile and refills the
		// list.
		assertNull(detector.getBestProfile(false));
		assertNotNull(detector.getBestProfile());
		assertTrue(profiles(detector).contains(WAV_44100_STEREO));
	}

	@Test
	public void initDefaultsWritesOnlyMissingKeysFromTheBestProfile() {
		supported(WAV_22050_MONO, AAC_22050_MONO_96);
		// fileFormat and askForTitle are already set and must survive. The missing keys are filled
		// from the best profile, AAC 22050 mono 96000, while fileFormat stays wave.
		prefs().edit().putString("fileFormat", "wave").putBoolean("askForTitle", false).commit();
		SL.get(Settings.class);
		assertEquals("wave", prefs().getString("fileFormat", null));
		assertFalse(prefs().getBoolean("askForTitle", true));
		assertEquals("96000", prefs().getString("bitrate", null));
		assertEquals("22050", prefs().getString("sampleRate", null));
		assertFalse(prefs().getBoolean("stereo", true));
	}

	private RecordingProfile stored(String format, String sampleRate, boolean stereo, String bitrate) {
		prefs().edit().putString("fileFormat", format).putString("sampleRate", sampleRate).putBoolean("stereo", stereo)
				.putString("bitrate", bitrate).commit();
		return SL.get(Settings.class).getRecordProfile();
	}

	@Test
	public void recordProfileMatchesTheStoredValuesOrFallsBackToTheBest() {
		supported(WAV_22050_STEREO, WAV_22050_MONO, AAC_22050_MONO_96);
		// For WAV the stored bitrate is ignored, so 64000 still matches the mono WAV profile. An
		// unsupported rate such as 12345 falls back to the best profile, AAC 22050 mono.
		assertEquals(WAV_22050_MONO, stored("wave", "22050", false, "64000").toString());
		assertEquals(WAV_22050_STEREO, stored("wave", "22050", true, "0").toString());
		assertEquals(AAC_22050_MONO_96, stored("aac", "22050", false, "96000").toString());
		assertEquals(AAC_22050_MONO_96, stored("wave", "12345", false, "0").toString());

		// A missing key gives null instead of the fallback.
		prefs().edit().remove("stereo").commit();
		assertNull(SL.get(Settings.class).getRecordProfile());
	}

	@Test(expected = NoRecordingProfileException.class)
	public void recordProfileFailsWhenTheDeviceSupportsNone() {
		supported("unknown");
		// The detector in SL is replaced by one whose best profile is always null. The unmatched
		// stored values then have nothing to fall back on, so getRecordProfile throws.
		SL.setInstance(RecordingProfileDetector.class, new RecordingProfileDetector() {
			@Override public RecordingProfile getBestProfile(Boolean recheckIfNull) {
				return null;
			}
		});
		stored("wave", "22050", false, "0");
	}

	@Test
	public void recordingProfileTexts() {
		RecordingProfile aac = new RecordingProfile(0, EncodingFormat.AAC, 44100, true, 128000);
		RecordingProfile wav = new RecordingProfile(0, EncodingFormat.WAV, 44100, true, 0);
		// Sample rates are written with grouping commas and the bitrate in plain bit/s.
		// getBitrateAsString drops the remainder, so 96999 becomes 96 kbit/s.
		assertEquals("aac 44,100 Hz - Stereo - 128000 bit/s", aac.toString());
		assertEquals("wave 22,050 Hz - Mono - 0 bit/s", WAV_22050_MONO);
		assertSame(EncodingFormat.WAV, RecordingProfile.getEncodingFormatFromKey(RecordingProfile.getEncodingFormatKey(EncodingFormat.WAV)));
		assertSame(EncodingFormat.AAC, RecordingProfile.getEncodingFormatFromKey("aac"));
		assertNull(RecordingProfile.getEncodingFormatFromKey("mp3"));
		assertEquals("mp4", RecordingProfile.getEncodingFileExtension(EncodingFormat.AAC));
		assertEquals("wav", RecordingProfile.getEncodingFileExtension(EncodingFormat.WAV));
		assertEquals("96 kbit/s", RecordingProfile.getBitrateAsString(96999));
		// AAC needs no fixed space. WAV 44100 stereo needs 44100 × 2 channels × 2 bytes × 60 =
		// 10,584,000 bytes per minute, and 10,584,000 / 1,048,576 ≈ 10.09 prints as 10.1 MB/m.
		assertEquals(0, aac.getRequiredSpace());
		assertEquals(10_584_000, wav.getRequiredSpace());
		assertEquals("10.1 MB/m", RecordingProfile.getRequiredSpaceAsString(wav.getRequiredSpace()));
		// Exactly 1024 bytes still prints in b/m, while 2048 prints as 2.0 kb/m.
		assertEquals("1024.0 b/m", RecordingProfile.getRequiredSpaceAsString(1024));
		assertEquals("2.0 kb/m", RecordingProfile.getRequiredSpaceAsString(2048));
		assertEquals("22,050 hz", RecordingProfile.getSampleRateAsString(22050));
	}
}
