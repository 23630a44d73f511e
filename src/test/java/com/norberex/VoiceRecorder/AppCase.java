/*
 * Base class for the Robolectric tests. Before each test it fetches the App and installs the host
 * device hooks, keeping the billing handle for tests to control. After each test it stops any
 * player or recorder still held by SL, clears SL and DomainEvents through reflection, and resets
 * the recordings folder path and the default uncaught-exception handler. Helpers write WAV files
 * into the recordings folder with the app's writer, start MainActivity through its full lifecycle
 * and advance the main looper's clock.
 */
package com.norberex.VoiceRecorder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norberex.Common.domainEvents.DomainEvents;
import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.domain.AudioFileRepository;
import com.norberex.VoiceRecorder.domain.SoundInput;
import com.norberex.VoiceRecorder.domain.SoundOutput;
import com.norberex.VoiceRecorder.domain.recording.recorder.audioRecorderFormatWriter.AudioFormatWavWriter;
import com.norberex.VoiceRecorder.gui.activities.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import host.BillingServiceStandIn;
import host.HostDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * App as Robolectric starts it, with the host's device stand-ins; the app's static state (SL's
 * instances, DomainEvents' listeners, the recordings folder) is reset after each test, since the
 * next test gets a new App and new folders.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected App app;
	protected BillingServiceStandIn billing;

	@Before
	public void installHost() {
		app = (App) RuntimeEnvironment.getApplication();
		billing = HostDevice.install(app);
	}

	@After
	public void resetAppState() throws Exception {
		// Reads SL's private map directly rather than through SL.get, so a service the test never
		// touched is not created just to be stopped.
		Map<Class<?>, Object> instances = staticField(SL.class, "_instances");
		if (instances.get(SoundOutput.class) != null)
			((SoundOutput) instances.get(SoundOutput.class)).stop();
		if (instances.get(SoundInput.class) != null)
			((SoundInput) instances.get(SoundInput.class)).stop();
		instances.clear();
		DomainEvents.clear();
		Field basePath = AudioFileRepository.class.getDeclaredField("_basePath");
		basePath.setAccessible(true);
		basePath.set(null, null);
		// Removes any handler installed during the test so it cannot catch errors from the next
		// one.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@SuppressWarnings("unchecked")
	static <T> T staticField(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(null);
	}

	static File recording(String name) {
		return new File(AudioFileRepository.getBasePath(), name);
	}

	/** A silent 8 kHz mono WAV of the given length, written with the app's own writer. */
	static File writeWav(String name, int millis) {
		File file = recording(name);
		AudioFormatWavWriter writer = new AudioFormatWavWriter();
		writer.setPCMSettings(1, 8000);
		writer.start(file.getPath());
		// At 8000 Hz mono with 16-bit samples, one millisecond is 8 samples of 2 bytes, so 16
		// bytes. For example, 2000 ms gives 32000 zero bytes.
		writer.addBlock(new byte[millis * 16]);
		writer.finish();
		return file;
	}

	static ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the tasks already posted to the main looper without moving its clock.
		idle(Duration.ZERO);
		return main;
	}

	static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}
}
