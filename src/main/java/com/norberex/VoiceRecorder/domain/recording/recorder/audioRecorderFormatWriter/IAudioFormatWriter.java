package com.norberex.VoiceRecorder.domain.recording.recorder.audioRecorderFormatWriter;

/**
 * Writes raw PCM blocks from AudioRecorderImpl into an audio file of one format.
 */
public interface IAudioFormatWriter {

    void setPCMSettings(int channelCount, int sampleRate);

    void start(String filename);

    void addBlock(byte[] data);

    void finish();
}
