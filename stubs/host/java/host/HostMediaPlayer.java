// Host-side stand-in for the device's player (Robolectric shadow of MediaPlayer, named in
// robolectric.properties): a seek takes effect at once, so the position reported right after
// seekTo is the new one, as on a device. Robolectric's own completes a seek only on a later turn of
// the main looper and meanwhile reports the old position.
package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
	@Implementation
	@Override
	protected void seekTo(long msec, int mode) {
		setSeekDelay(-1);
		super.seekTo(msec, mode);
		if (getPendingSeek() >= 0)
			invokeSeekCompleteListener();
	}
}
