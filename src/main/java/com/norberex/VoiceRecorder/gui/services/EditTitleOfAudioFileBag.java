/*
 * Holds one AudioFile reference that is set and read back as is, with no checks.
 */
package com.norberex.VoiceRecorder.gui.services;

import com.norberex.VoiceRecorder.domain.AudioFile;

public class EditTitleOfAudioFileBag
{
    private AudioFile _file;

    public void setCurrent(AudioFile file)
    {
        _file = file;
    }

    public AudioFile getCurrent()
    {
        return _file;
    }
}
