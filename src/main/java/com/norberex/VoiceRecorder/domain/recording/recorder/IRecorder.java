package com.norberex.VoiceRecorder.domain.recording.recorder;

import com.norberex.VoiceRecorder.domain.AudioFile;

/**
 * Diese Schnittstelle legt fest, wie alle Recorder die von dieser App benutzt werden auszusehen
 * haben. In diesem Fall wird sie dazu benutzt den konkreten Recorder auf unterschiedliche Arten zu
 * kapseln und somit das einheitliche bedienen dieser unterschiedlichen Recorder zu ermöglichen
 */
public interface IRecorder {

    /**
     * Überprüft ob dieser Recorder auf dem aktuellen Gerät funktioniert
     */
    Throwable checkSupport();

    /**
     * Startet den Recorder
     *
     * @param file Die AudioFile welche die Aufnahme enthalten soll
     */
    void start(AudioFile file);

    /** Stoppt den Recorder */
    void stop();

    /**
     * Latest input level for display. AudioRecorderImpl always returns 0, so callers must accept
     * 0.
     */
    int getAmplitude();
}
