/*
 * Records AAC audio into an MPEG-4 container through the platform MediaRecorder.
 * createMediaRecorder applies the profile's source, sample rate, channels and bitrate.
 * checkSupport prepares that configuration against a scratch file and returns any failure; start
 * prepares and starts against the target file, and stop tears the recorder down. getAmplitude
 * polls the live recorder between start and stop.
 */
package com.norberex.VoiceRecorder.domain.recording.recorder;

import android.media.MediaRecorder;

import com.norberex.Common.helper.Path;
import com.norberex.Common.reporting.Report;
import com.norberex.VoiceRecorder.domain.AudioFile;
import com.norberex.VoiceRecorder.domain.AudioFileRepository;

import java.io.File;
import java.io.IOException;

/**
 * Nur für komprimierte Aufnahmen geeignet
 */
public class MediaRecorderImpl implements IRecorder {

    //region Konfiguration
    private final int _audioSource;

    private final int _sampleRate;

    private final int _channelCount;

    private final int _bitrate;

    private MediaRecorder _mediaRecorder;
    //endregion

    //region Private Felder
    private AudioFile _file;

    private boolean _isRecording;

    /**
     * Last non-zero amplitude reading, returned when a poll yields 0.
     */
    private int _lastAmp;
    //endregion

    //region Konstruktor
    public MediaRecorderImpl(int audioSource, int sampleRate, int channelCount, int bitrate) {
        _audioSource = audioSource;
        _sampleRate = sampleRate;
        _channelCount = channelCount;
        _bitrate = bitrate;
    }
    //endregion

    //region IRecorder Implementierung
    @Override
    public Throwable checkSupport() {

        MediaRecorder recorder = createMediaRecorder();

        // Testweise eine Ausgabedatei vorbereiten
        final String testFilePath = Path.combine(AudioFileRepository.getBasePath(),
                "testfile.dat");
        recorder.setOutputFile(testFilePath);
        Throwable error = null;
        // Only an IOException from prepare becomes the returned error; null means the
        // configuration was accepted.
        try {
            recorder.prepare();
        } catch (IOException e) {
            error = e;
        }
        // The probe recorder is reset and released after either outcome of prepare, so no native
        // recorder is kept.
        recorder.reset();
        recorder.release();

        // Check-File löschen
        File check = new File(testFilePath);
        if (check.exists()) {
            check.delete();
        }

        return error;
    }

    private MediaRecorder createMediaRecorder() {
        MediaRecorder mediaRecorder = new MediaRecorder();
        // Setter order follows the MediaRecorder state machine: source, then output format, then
        // encoder and its parameters. The caller sets the output file before prepare.
        mediaRecorder.setAudioSource(_audioSource);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        mediaRecorder.setAudioSamplingRate(_sampleRate);
        mediaRecorder.setAudioChannels(_channelCount);
        mediaRecorder.setAudioEncodingBitRate(_bitrate);
        return mediaRecorder;
    }

    @Override
    public void start(AudioFile file) {
        _file = file;

        Report.logInfo("MediaRecorder wird initialisiert");
        _mediaRecorder = createMediaRecorder();

        // Datei öffnen
        _mediaRecorder.setOutputFile(_file.getFullPath());

        // On failure the error is reported and the recorder released; _isRecording stays false, so
        // a later stop does nothing.
        try {
            _mediaRecorder.prepare();
        } catch (Exception e) {
            Report.exception(e);
            _mediaRecorder.release();
            return;
        }

        // Aufnahme starten
        _mediaRecorder.start();
        _isRecording = true;
    }

    @Override public void stop() {
        if (_isRecording) {
            Report.logInfo("MediaRecorder wird zurückgesetzt");
            // stop finalizes the MPEG-4 file, and reset and release free the native recorder. With
            // the field cleared, getAmplitude must not be called again until the next successful
            // start.
            _mediaRecorder.stop();
            _mediaRecorder.reset();
            _mediaRecorder.release();
            _mediaRecorder = null;

            _isRecording = false;
        }
    }

    @Override
    public int getAmplitude() {
        int cur = _mediaRecorder.getMaxAmplitude();
        // getMaxAmplitude reports the peak since the previous call and can read 0; in that case
        // the last non-zero value is returned instead.
        if (cur == 0) {
            cur = _lastAmp;
        } else {
            _lastAmp = cur;
        }
        return cur;
    }
    //endregion

}
