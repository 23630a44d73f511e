// Host-side stand-in for a device without an AAC encoder (Robolectric shadow of MediaRecorder, used
// by the start): prepare fails, so profile detection offers WAV only, whose recordings the host's
// player can play back. Robolectric's own MediaRecorder writes no audio.
package host;

import android.media.MediaRecorder;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaRecorder.class)
public class NoAacEncoder {
	@Implementation
	protected void prepare() throws IOException {
		throw new IOException("This device has no AAC encoder");
	}
}
