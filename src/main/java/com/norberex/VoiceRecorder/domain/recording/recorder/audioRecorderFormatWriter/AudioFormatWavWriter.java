/*
 * Builds a 44-byte little-endian WAV header from the channel count and sample rate set beforehand
 * and writes it first. It then appends PCM blocks while counting their bytes. On finish it writes
 * the header again over the start with the counted size and closes the file. setPCMSettings must
 * come before start, because both header writes read those fields. IO errors are passed to
 * Report.exception and are not rethrown.
 */
package com.norberex.VoiceRecorder.domain.recording.recorder.audioRecorderFormatWriter;

import com.norberex.Common.reporting.Report;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes 16-bit PCM into a RIFF/WAVE file. The header is written with empty sizes on start, and
 * finish sets them to the number of bytes added.
 */
public class AudioFormatWavWriter implements IAudioFormatWriter {

    private static final int HEADER_SIZE = 44;

    private int _channelCount;

    private int _sampleRate;

    private RandomAccessFile _file;

    /**
     * Counts the bytes passed to addBlock since start. It becomes the data chunk size, and adding
     * 36 gives the RIFF chunk size.
     */
    private int _dataSize;

    @Override
    public void setPCMSettings(int channelCount, int sampleRate) {
        _channelCount = channelCount;
        _sampleRate = sampleRate;
    }

    @Override
    public void start(String filename) {
        _dataSize = 0;
        try {
            _file = new RandomAccessFile(filename, "rw");
            // Truncates an existing file, so a shorter recording keeps no bytes of an older,
            // longer one after its data.
            _file.setLength(0);
            _file.write(createHeader());
        } catch (IOException e) {
            Report.exception(e);
        }
    }

    @Override
    public void addBlock(byte[] data) {
        try {
            _file.write(data);
            _dataSize += data.length;
        } catch (IOException e) {
            Report.exception(e);
        }
    }

    @Override
    public void finish() {
        try {
            // Writing at offset 0 replaces the first header in place. The new header is also 44
            // bytes, so the PCM after it is untouched.
            _file.seek(0);
            _file.write(createHeader());
            _file.close();
        } catch (IOException e) {
            Report.exception(e);
        }
    }

    private byte[] createHeader() {
        // Each sample takes two bytes per channel, since bits per sample is fixed at 16. For mono
        // at 8000 Hz this gives block align 2 and byte rate 16000, and 32000 data bytes give a
        // RIFF size of 44 - 8 + 32000 = 32036.
        int blockAlign = _channelCount * 2;
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(HEADER_SIZE - 8 + _dataSize).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) _channelCount);
        header.putInt(_sampleRate).putInt(_sampleRate * blockAlign).putShort((short) blockAlign).putShort((short) 16);
        header.put("data".getBytes()).putInt(_dataSize);
        return header.array();
    }
}
