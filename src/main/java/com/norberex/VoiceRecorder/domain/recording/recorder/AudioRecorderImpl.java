/*
 * Records uncompressed 16-bit PCM through AudioRecord and streams it to a WAV writer on a
 * background thread. start builds the recorder and writer and launches the thread, which reads
 * blocks until stop clears the volatile flag. stop then waits for the thread, so the file is
 * finished before the AudioRecord is released. checkSupport only builds and releases a recorder to
 * see whether it initializes.
 */
package com.norberex.VoiceRecorder.domain.recording.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.norberex.Common.reporting.Report;
import com.norberex.VoiceRecorder.domain.AudioFile;
import com.norberex.VoiceRecorder.domain.recording.recorder.audioRecorderFormatWriter.AudioFormatWavWriter;
import com.norberex.VoiceRecorder.domain.recording.recorder.audioRecorderFormatWriter.IAudioFormatWriter;

import java.util.Arrays;

/**
 * Wird bei Rohdaten Aufnahmen benutzt
 */
public class AudioRecorderImpl implements IRecorder {

    //region Private Felder
    private final int _sampleRate;

    private final int _channelCount;

    private final int _audioSource;

    private AudioRecord _audioRecorder;

    /**
     * -1 marks the minimum buffer size as not yet queried; afterwards it holds the platform
     * result, which may be a negative error code.
     */
    private int _bufferSize = -1;

    private Thread _thread;

    private IAudioFormatWriter _formatWriter;

    private volatile boolean _isRecording;

    private AudioFile _file;
    //endregion

    //region Konstruktor
    public AudioRecorderImpl(int audioSource, int sampleRate, int channelCount) {
        _sampleRate = sampleRate;
        _channelCount = channelCount;
        _audioSource = audioSource;
    }
    //endregion

    //region Erstellung
    public AudioRecord createRecorder() {


        int bufferSize = getBufferSize();
        // A non-positive size means the platform rejected this rate and channel combination, so no
        // recorder is built.
        if (bufferSize <= 0) {
            return null;

        } else {
            int channelCfg;
            // Only a channel count of exactly 2 selects stereo; any other value records mono.
            if (_channelCount == 2) {
                channelCfg = AudioFormat.CHANNEL_IN_STEREO;
            } else {
                channelCfg = AudioFormat.CHANNEL_IN_MONO;
            }

            return new AudioRecord(_audioSource, _sampleRate, channelCfg, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        }

    }

    public int getBufferSize() {

        if (_bufferSize == -1) {
            int channelCfg;
            if (_channelCount == 2) {
                channelCfg = AudioFormat.CHANNEL_IN_STEREO;
            } else {
                channelCfg = AudioFormat.CHANNEL_IN_MONO;
            }

            _bufferSize = AudioRecord.getMinBufferSize(_sampleRate, channelCfg, AudioFormat.ENCODING_PCM_16BIT);
        }

        return _bufferSize;
    }
    //endregion

    //region Implementierung von IRecorder

    @Override
    public Throwable checkSupport() {

        AudioRecord recorder = createRecorder();

        if (recorder != null) {
            int curState = recorder.getState();
            // Construction alone does not mean the recorder works; only STATE_INITIALIZED counts
            // as supported.
            boolean result = curState == AudioRecord.STATE_INITIALIZED;
            // The probe recorder is released whether or not it reaches STATE_INITIALIZED.
            if (result) {
                recorder.release();
                return null;
            } else {
                recorder.release();
                return new RuntimeException("checkSupport failed. Current state: " + curState);
            }
        }

        return new RuntimeException("checkSupport failed. Could not create recorder");
    }

    @Override
    public void start(AudioFile file) {
        // A running recording is stopped, and its file finished, before the fields are reused.
        if (_isRecording) {
            stop();
        }
        _file = file;

        _audioRecorder = createRecorder();
        // The writer gets channel count and rate before any block reaches it.
        _formatWriter = new AudioFormatWavWriter();

        // Dateisettings
        _formatWriter.setPCMSettings(_channelCount, _sampleRate);

        // Aufnahme starten
        if (_audioRecorder == null) {
            // On this failure no thread starts and _isRecording stays false, so a later stop does
            // nothing.
            Report.exception("Audio Recorder konnte nicht erstellt werden. Puffergröße: " + _bufferSize);
        } else if (_audioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            Report.exception("Audio Recorder konnte nicht initialisiert werden. State: " + _audioRecorder.getState());
            _audioRecorder.release();
        } else {
            _audioRecorder.startRecording();

            _thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    writeData();
                }
            });

            // The flag is set before the thread starts so that the loop in writeData cannot see
            // false and end at once.
            _isRecording = true;
            _thread.start();
        }
    }

    private void writeData() {
        // Daten von der Soundkarte an den Wave Writer weiterleiten
        byte[] data = new byte[_bufferSize];

        // Runs on the worker thread: the file is opened here, and each read waits for up to one
        // minimum-size buffer of PCM bytes.
        String filename = _file.getFullPath();
        _formatWriter.start(filename);

        while (_isRecording) {
            int read = _audioRecorder.read(data, 0, _bufferSize);
            // Only the bytes read are written; error codes (negative) write nothing.
            if (read > 0) {
                // Each block is copied to its exact length because data is reused by the next
                // read.
                _formatWriter.addBlock(Arrays.copyOf(data, read));
            }
        }

        // Reached only after stop clears the flag, while the AudioRecord is still alive because
        // stop joins first.
        _formatWriter.finish();
    }

    @Override
    public void stop() {
        if (_isRecording) {
            _isRecording = false;

            try {
                // Joining guarantees writeData has left its read loop and finished the file before
                // the release below.
                _thread.join();
            } catch (InterruptedException e) {
                Report.exception(e);
            }

            _thread = null;

            _audioRecorder.release();
            _audioRecorder = null;
        }
    }

    @Override public int getAmplitude() {
        // MaxAmplitude gibt es nicht für nicht komprimierte Daten
        return 0;
    }
    //endregion

}
