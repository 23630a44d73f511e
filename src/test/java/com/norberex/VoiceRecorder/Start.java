/*
 * Runs the whole start as a single Robolectric test, in order: host setup, copying recordings,
 * building MainActivity, printing the list, the player controls and the visible menu items,
 * drawing the screen to a PNG and listing the reports received. The ReportCollector is created
 * before everything else and is stopped in the finally block whatever fails. The NoAacEncoder
 * shadow applies to this run, and native graphics mode lets the decor view draw into a real
 * bitmap.
 */
package com.norberex.VoiceRecorder;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.norberex.Common.reporting.ExceptionReporting;
import com.norberex.VoiceRecorder.domain.AudioFileRepository;
import com.norberex.VoiceRecorder.gui.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import host.HostDevice;
import host.NoAacEncoder;
import host.ReportCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/**
 * The start under Robolectric (mvn -B test -Dtest=Start -Dstart.recordings=DIR): Robolectric
 * creates App from the manifest; this copies the recordings of DIR into the app's recordings
 * folder, installs the host's device stand-ins, brings MainActivity to resumed, prints what the
 * main screen shows, saves it as target/start-screen.png and prints the reports that the collector
 * stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoAacEncoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		ReportCollector collector = new ReportCollector();
		try {
			HostDevice.install(RuntimeEnvironment.getApplication());
			String recordings = System.getProperty("start.recordings");
			// Without the property nothing is copied, and the list shows whatever the recordings
			// folder already holds. With it, each entry of DIR is copied under its own name,
			// replacing any file of the same name.
			if (recordings != null) {
				for (File file : new File(recordings).listFiles())
					Files.copy(file.toPath(), new File(AudioFileRepository.getBasePath(), file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}

			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// Running the main looper's queued tasks lets the list and player views show what
			// MainActivity posted while starting.
			shadowOf(Looper.getMainLooper()).idle();
			View screen = activity.getWindow().getDecorView();

			ListView list = screen.findViewById(R.id.listView);
			System.out.println("Recordings in " + AudioFileRepository.getBasePath() + ": " + list.getAdapter().getCount());
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// A null convertView makes the adapter build a fresh row for each index.
				View row = list.getAdapter().getView(i, null, list);
				// A title's line break is turned into ' | ' to keep each row on one printed line.
				// The marker shows which row holds the player's file.
				System.out.println("  " + text(row, R.id.row_title).replace("\n", " | ") + "  [" + text(row, R.id.row_duration) + "]"
						+ (row.findViewById(R.id.marker_is_playing).getVisibility() == View.VISIBLE ? "  (player's file)" : ""));
			}
			System.out.println("Player: " + text(screen, R.id.textViewPlayerLocation) + " / " + text(screen, R.id.textViewPlayerDuration)
					+ ", enabled: play/pause " + screen.findViewById(R.id.button_pause_playing).isEnabled()
					+ ", -30 s " + screen.findViewById(R.id.button_backwards).isEnabled()
					+ ", +30 s " + screen.findViewById(R.id.button_forward).isEnabled()
					+ ", seek bar " + screen.findViewById(R.id.seekBarPlayer).isEnabled());

			RoboMenu menu = new RoboMenu(activity);
			// The options menu is built into a RoboMenu by calling onCreatePanelMenu directly, and
			// only items left visible are printed.
			activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			StringBuilder items = new StringBuilder("Menu:");
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible())
					items.append(" [").append(item.getTitle()).append("]");
			}
			System.out.println(items);

			// The decor view is measured and laid out at exactly 480 by 800 so that it matches the
			// bitmap it is drawn into.
			screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen saved as " + png.getAbsolutePath());

			ExceptionReporting.waitForLastReportToTransmit();
			// Keys are joined by spaces, and the regex strips the trailing number after an Entry
			// or customVar name. So logEntryType0 and logEntryType1 both become logEntryType, and
			// the LinkedHashSet keeps one of each in first-seen order.
			System.out.println("Reports received by the collector: " + collector.getReports().size());
			// Numbered fields (logEntryType0, logEntryType1, ...) are named once.
			for (Map<String, String> report : collector.getReports())
				System.out.println("  " + report.size() + " fields: " + new LinkedHashSet<>(Arrays.asList(String.join(" ", report.keySet()).replaceAll("((Entry|customVar)\\w*?)\\d+\\b", "$1").split(" "))));
		} finally {
			// Runs even when a step above throws, so the collector is stopped in every case.
			collector.stop();
		}
	}

	/**
	 * Reads the text of the view with the given id, which must be a TextView under parent.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
