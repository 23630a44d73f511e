// Host-side stand-in for the device's microphone (Robolectric shadow of AudioRecord, named in
// robolectric.properties). Its minimum buffer is a whole number of frames, as a device's is, and a
// read blocks for as long as the samples take at the recorder's rate and delivers a 440 Hz tone.
package host;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AudioRecord.class)
public class HostAudioRecord {
	@RealObject
	private AudioRecord _audioRecord;
	private long _startNanos;
	private long _framesRead;

	@Implementation
	protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
		// An eighth of a second of 16-bit frames.
		return sampleRate / 8 * channelCount * 2;
	}

	@Implementation
	protected int native_start(int syncEvent, int sessionId) {
		_startNanos = System.nanoTime();
		_framesRead = 0;
		return AudioRecord.SUCCESS;
	}

	@Implementation
	protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean isBlocking) {
		int rate = _audioRecord.getSampleRate();
		int channels = _audioRecord.getChannelCount();
		int frames = size / (channels * 2);
		for (int f = 0; f < frames; f++) {
			short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * (_framesRead + f) / rate));
			for (int c = 0; c < channels; c++) {
				int i = offset + (f * channels + c) * 2;
				data[i] = (byte) sample;
				data[i + 1] = (byte) (sample >> 8);
			}
		}
		_framesRead += frames;
		long dueNanos = _startNanos + _framesRead * 1_000_000_000L / rate;
		long waitMillis = (dueNanos - System.nanoTime()) / 1_000_000;
		if (waitMillis > 0) {
			try {
				Thread.sleep(waitMillis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return frames * channels * 2;
	}
}
