/*
 * Describes one combination of audio source, encoding, sample rate, channel count and bitrate,
 * builds the matching recorder and memoizes whether that recorder works on the device. AAC
 * profiles get a MediaRecorderImpl and WAV profiles an AudioRecorderImpl, with the channel count
 * derived from the stereo flag. The toString text doubles as the key under which
 * RecordingProfileDetector caches supported profiles. The static helpers map formats to keys,
 * display titles and file extensions, and format numbers for display.
 */
package com.norberex.VoiceRecorder.domain.recording.profileDetection;

import com.norberex.VoiceRecorder.App;
import com.norberex.VoiceRecorder.R;
import com.norberex.VoiceRecorder.domain.recording.EncodingFormat;
import com.norberex.VoiceRecorder.domain.recording.recorder.AudioRecorderImpl;
import com.norberex.VoiceRecorder.domain.recording.recorder.IRecorder;
import com.norberex.VoiceRecorder.domain.recording.recorder.MediaRecorderImpl;

import java.text.DecimalFormat;

/**
 * Enthält alle wichtigen Parameter für eine Aufnahme. Diese Klasse kann dazu benutzt werden um ein
 * entsprechendes Recording Objekt zu holen
 */
public class RecordingProfile {

    //region Private Felder

    private final int _audioSource;

    private final EncodingFormat _encodingFormat;

    private final int _sampleRate;

    private final boolean _stereo;

    private final int _bitrate;

    private Throwable _supportCheckError;

    private boolean _supportCheckDone = false;
    //endregion

    //region Konstruktor
    public RecordingProfile(int audioSource, EncodingFormat encodingFormat, int sampleRate, boolean stereo, int bitrate) {

        _audioSource = audioSource;
        _encodingFormat = encodingFormat;
        _sampleRate = sampleRate;
        _stereo = stereo;
        _bitrate = bitrate;
    }
    //endregion

    //region Public Methoden
    public IRecorder createRecorder() {
        // Each call returns a new, unstarted recorder; the WAV branch does not pass the bitrate
        // on.
        if (_encodingFormat == EncodingFormat.AAC) {
            return new MediaRecorderImpl(_audioSource, _sampleRate, this.getChannelCount(), _bitrate);

        } else if (_encodingFormat == EncodingFormat.WAV) {
            return new AudioRecorderImpl(_audioSource, _sampleRate, this.getChannelCount());
        }

        return null;
    }

    @Override
    public String toString() {
        // Example: WAV, 44100 Hz, stereo gives "wave 44,100 Hz - Stereo - 0 bit/s", with the
        // grouping separator from the default locale. RecordingProfileDetector stores and compares
        // exactly this text, so changing the format makes previously cached profiles stop
        // matching.
        return getEncodingFormatKey(_encodingFormat) + " " + new DecimalFormat("#,##0").format(_sampleRate) + " Hz - " + (_stereo ? "Stereo" : "Mono") + " - " + _bitrate + " bit/s";
    }

    public Throwable getSupportCheckError() {
        // Only the first call builds a throwaway recorder and probes it; later calls return the
        // stored result, where null means supported.
        if (!_supportCheckDone) {
            _supportCheckError = createRecorder().checkSupport();
            _supportCheckDone = true;
        }

        return _supportCheckError;
    }
    //endregion

    //region Public Eigenschaften
    public int getSampleRate() {
        return _sampleRate;
    }

    public int getChannelCount() {
        return (_stereo ? 2 : 1);
    }

    public boolean isStereo() {
        return _stereo;
    }

    public int getBitrate() {
        return _bitrate;
    }

    public long getRequiredSpace() {
        if (_encodingFormat == EncodingFormat.AAC) {
            return 0;
        }

        // Bytes per minute of 16-bit PCM: sample rate × channels × 2 bytes × 60 s, e.g. 44100 × 2
        // × 2 × 60 = 10,584,000.
        return (_sampleRate * getChannelCount())*2*60;
    }

    public EncodingFormat getEncodingFormat() {
        return _encodingFormat;
    }
    //endregion

    //region Statische Hilfsmethoden
    public static String getEncodingFormatKey(EncodingFormat format) {
        if (format == EncodingFormat.AAC) {
            return "aac";
        } else if (format == EncodingFormat.WAV) {
            return "wave";
        }
        return null;
    }

    public static EncodingFormat getEncodingFormatFromKey(String key) {
        // The key must not be null because equals is called on it; an unknown key yields null.
        if (key.equals("aac")) {
            return EncodingFormat.AAC;
        } else if (key.equals("wave")) {
            return EncodingFormat.WAV;
        }
        return null;
    }

    public static String getEncodingFormatDisplayTitle(EncodingFormat format) {
        if (format == EncodingFormat.AAC) {
            return App.get().getResources().getString(R.string.str_displayname_aac);
        } else if (format == EncodingFormat.WAV) {
            return App.get().getResources().getString(R.string.str_displayname_wav);
        }
        return null;
    }

    public static String getEncodingFileExtension(EncodingFormat format) {
        if (format == EncodingFormat.AAC) {
            return "mp4";
        } else if (format == EncodingFormat.WAV) {
            return "wav";
        }
        return null;
    }

    public static String getSampleRateAsString(int sampleRate) {
        return new DecimalFormat("#,###").format(sampleRate) + " hz";
    }

    public static String getBitrateAsString(int bitrate) {
        // Integer division truncates: 96000 gives "96 kbit/s" and 128500 gives "128 kbit/s".
        return (bitrate / 1000) + " kbit/s";
    }

    public static String getRequiredSpaceAsString(long byteCount) {
        int zähler = 0;
        double result = byteCount;
        // Divides by 1024 at most three times while the value exceeds 1024, and the number of
        // divisions picks the unit. Example: 10,584,000 becomes 10,335.9 and then 10.09, two
        // divisions, so "10.1 MB/m". 960,000 becomes 937.5 after one division, "937.5 kb/m". AAC's
        // 0 stays "0.0 b/m". The decimal separator follows the default locale.
        for (int i = 0; i < 3; i++) {
            if (result > 1024) {
                zähler++;
                result = result / 1024;
            }
        }

        String Einheit = "MB";
        if (zähler == 0) {
            Einheit = "b";
        }
        if (zähler == 1) {
            Einheit = "kb";
        }

        return new DecimalFormat("0.0").format(result) + " " + Einheit + "/m";
    }
    //endregion

}
