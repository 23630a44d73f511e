// Host-side part of the device that Robolectric can't give by itself, installed by the start and
// the tests: the player learns each file that the app opens (a WAV's duration from its header; any
// other file fails to open with IOException, as a broken file does on a device), and binding to
// Google Play's billing service reaches BillingServiceStandIn.
package host;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class HostDevice {
	public static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";

	/**
	 * Returns the billing service that the app will bind to.
	 */
	public static BillingServiceStandIn install(Application app) {
		DataSource.setFileDescriptorTransform((fd, offset) -> knowFile(pathOf(fd)));
		BillingServiceStandIn billing = new BillingServiceStandIn();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BILLING_BIND),
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
		return billing;
	}

	private static String knowFile(String path) {
		DataSource source = DataSource.toDataSource(path);
		try {
			ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) wavDurationMillis(path), 0));
		} catch (IOException e) {
			ShadowMediaPlayer.addException(source, e);
		}
		return path;
	}

	private static String pathOf(FileDescriptor fd) {
		try {
			Field field = FileDescriptor.class.getDeclaredField("fd");
			field.setAccessible(true);
			return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
		} catch (ReflectiveOperationException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The data chunk's size divided by the byte rate of the fmt chunk.
	 */
	public static long wavDurationMillis(String path) throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			byte[] riff = new byte[12];
			file.readFully(riff);
			if (!new String(riff, 0, 4, US_ASCII).equals("RIFF") || !new String(riff, 8, 4, US_ASCII).equals("WAVE"))
				throw new IOException("Not a WAV file: " + path);
			long byteRate = 0;
			byte[] chunk = new byte[16];
			while (true) {
				file.readFully(chunk, 0, 8);
				String id = new String(chunk, 0, 4, US_ASCII);
				long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
				if (id.equals("data") && byteRate > 0)
					return size * 1000 / byteRate;
				long next = file.getFilePointer() + size + (size & 1);
				if (id.equals("fmt ")) {
					file.readFully(chunk, 0, 16);
					byteRate = ByteBuffer.wrap(chunk, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
				}
				file.seek(next);
			}
		}
	}
}
