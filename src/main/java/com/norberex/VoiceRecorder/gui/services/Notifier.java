/*
 * Shows an ongoing notification while the app is not in the foreground and audio is playing or
 * recording, and cancels all notifications otherwise. The constructor subscribes update to state
 * changes of the sound output, and update is also called from outside, for instance by the
 * stop-action receiver. Playback takes priority over recording when both are active. Both
 * notifications use id 0, so a new one replaces whichever is shown, and each carries a stop button
 * whose broadcast action strings come from NotifierBroadcastReceiver.
 */
package com.norberex.VoiceRecorder.gui.services;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.norberex.Common.objectEvents.IHandleEvent;
import com.norberex.Common.reporting.Report;
import com.norberex.Common.serviceLocator.SL;
import com.norberex.VoiceRecorder.App;
import com.norberex.VoiceRecorder.R;
import com.norberex.VoiceRecorder.domain.SoundInput;
import com.norberex.VoiceRecorder.domain.SoundOutput;
import com.norberex.VoiceRecorder.gui.activities.MainActivity;
import com.norberex.VoiceRecorder.gui.activities.RecordingActivity;

import java.util.List;

public class Notifier
{
    private final Application _app = SL.get(Application.class);
    private final NotificationManager _notificationManager = SL.get(NotificationManager.class);
    SoundInput _soundInput = SL.get(SoundInput.class);
    SoundOutput _soundOutput = SL.get(SoundOutput.class);

    /**
     * Last playing notification that was built, reset to null whenever notifications are
     * cancelled; recording notifications are not kept here.
     */
    Notification _currentPlayNotification;

    public Notifier()
    {
        // Every state change reported by the sound output re-runs update, so the notification
        // follows playback without the caller doing anything.
        _soundOutput.onStateChangedEvent.addListener(new IHandleEvent()
        {
            @Override
            public void onEvent()
            {
                onSoundOutputStateChanged();
            }
        });
    }

    /**
     * Returns true only if a running process named like this app's package has foreground
     * importance; a null process list counts as background.
     */
    private boolean isAppInForeground()
    {
        ActivityManager am = (ActivityManager) App.get().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        boolean isInBackground = true;

        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses != null)
        {
            String packageName = App.get().getApplicationContext().getPackageName();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses)
            {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    if (processInfo.processName.equals(packageName))
                    {
                        isInBackground = false;
                    }
                }
            }
        }
        return !isInBackground;
    }

    public void update()
    {
        if (!isAppInForeground())
        {
            // Playback is checked first, so when playback and recording are both active only the
            // playing notification is shown.
            if (_soundOutput.getState() == SoundOutput.State.Playing)
            {
                Report.logInfo("Anwendung minimiert w\u00e4rend der Wiedergabe: Notification wird angezeigt.");
                ShowPlayingNotification();
                return;
            }
            if (_soundInput.isRecording())
            {
                Report.logInfo("Anwendung minimiert w\u00e4rend der Aufnahme: Notification wird angezeigt.");
                ShowRecordNotification();
                return;
            }
        }

        // Reached when the app is in the foreground or nothing is playing or recording; cancelAll
        // removes every notification this app has posted, not just the one built here.
        _currentPlayNotification = null;
        _notificationManager.cancelAll();
    }

    private void ShowPlayingNotification()
    {
        String title = _app.getResources().getString(R.string.app_name);
        String stopText = _app.getResources().getString(R.string.str_notification_play_stop);
        String message = _app.getResources().getString(R.string.str_status_playing) +
            " " + _soundOutput.getFile().getDisplayName();

        // Tapping the notification opens MainActivity, and the stop button sends a broadcast with
        // ACTION_PLAY_STOP, the action NotifierBroadcastReceiver reacts to.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(_app, 0, new Intent(_app, MainActivity.class), 0);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(_app, 0, new Intent(NotifierBroadcastReceiver.ACTION_PLAY_STOP), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(_app)
            .setContentTitle(title)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentText(message)
            .setTicker(null)
            .setContentIntent(resultPendingIntent)
            .addAction(R.drawable.ic_action_stop_dark, stopText, stopPendingIntent);

        _currentPlayNotification = builder.build();
        // FLAG_NO_CLEAR keeps the notification from being cleared by the user, so it stays until
        // update cancels it.
        _currentPlayNotification.flags |= Notification.FLAG_NO_CLEAR;
        _notificationManager.notify(0, _currentPlayNotification);
    }

    private void ShowRecordNotification()
    {
        String title = _app.getResources().getString(R.string.app_name);
        String message = _app.getResources().getString(R.string.str_status_recording);
        String stopText = _app.getResources().getString(R.string.str_notification_record_stop);

        // Tapping opens RecordingActivity instead of MainActivity, and the stop broadcast carries
        // ACTION_RECORDING_STOP.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(_app, 0, new Intent(_app, RecordingActivity.class), 0);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(_app, 0, new Intent(NotifierBroadcastReceiver.ACTION_RECORDING_STOP), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(_app)
            .setContentTitle(title)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentText(message)
            .setTicker(null)
            .setContentIntent(resultPendingIntent)
            .addAction(R.drawable.ic_action_stop_dark, stopText, stopPendingIntent);

        Notification n = builder.build();
        n.flags |= Notification.FLAG_NO_CLEAR;
        // Same id 0 as the playing notification, so each of the two replaces the other.
        _notificationManager.notify(0, n);
    }

    public void onSoundOutputStateChanged()
    {
        update();
    }
}
