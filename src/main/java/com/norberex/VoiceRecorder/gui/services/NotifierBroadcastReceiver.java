/*
 * Handles the stop buttons of the notifications posted by Notifier, matching the intent action
 * against the two action strings defined here.
 */
package com.norberex.VoiceRecorder.gui.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.domain.SoundInput;
import com.norberex.VoiceRecorder.domain.SoundOutput;

public class NotifierBroadcastReceiver extends BroadcastReceiver
{
    public static final String ACTION_PLAY_STOP = "com.norberex.VoiceRecorder.PLAY_STOP";
    public static final String ACTION_RECORDING_STOP = "com.norberex.VoiceRecorder.RECORDING_STOP";

    private SoundInput _soundInput = SL.get(SoundInput.class);
    private SoundOutput _soundOutput = SL.get(SoundOutput.class);
    private Notifier _notifier= SL.get(Notifier.class);

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Intents without an action are ignored.
        String action = intent.getAction();
        if (action != null)
        {
            if (action.equals(ACTION_RECORDING_STOP))
            {
                // Stopping a recording hands its file to the sound output and then re-runs the
                // notifier, so the recording notification is cancelled or replaced.
                _soundInput.stop();
                _soundOutput.setFile(_soundInput.getFile());
                _notifier.update();
            }
            if (action.equals(ACTION_PLAY_STOP))
            {
                // No explicit notifier update here; Notifier already re-runs update on sound
                // output state changes.
                _soundOutput.stop();
            }
        }
    }
}
