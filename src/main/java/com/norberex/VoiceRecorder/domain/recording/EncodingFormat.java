/*
 * The two encodings a recording profile can use, compressed AAC or uncompressed WAV.
 */
package com.norberex.VoiceRecorder.domain.recording;

public enum EncodingFormat {
    AAC, WAV
}
