/*
 * Builds RadioService's playback notification and posts it through startForeground; cancelNotify
 * takes it down again. The constructor creates the channel that every notification here is posted
 * to, so it must run before startNotify on Android O and later. Each startNotify call rebuilds the
 * whole notification from the status, title and station it is given, so a status change means
 * calling it again.
 */
package com.lanronia.ponticradio.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lanronia.ponticradio.R;
import com.lanronia.ponticradio.services.RadioService;

/**
 * Keeps RadioService in the foreground with a media notification whose actions start the service
 * with the play, pause and stop actions that onStartCommand reads.
 */
public class MediaNotificationManager {
    /**
     * Reposting under this same id replaces the notification already shown instead of adding a
     * second one.
     */
    private static final int NOTIFICATION_ID = 555;
    private static final String CHANNEL_ID = "com.lanronia.ponticradio.playback";

    private final RadioService service;

    public MediaNotificationManager(RadioService service) {
        this.service = service;
        // Channels exist only from API 26 on; IMPORTANCE_LOW posts without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void startNotify(String playbackStatus, String metadata, String stationName) {
        // Only the exact string PlaybackStatus_PLAYING shows pause; PAUSED, IDLE or any other
        // value shows play, and a null status throws here.
        NotificationCompat.Action playPause = playbackStatus.equals("PlaybackStatus_PLAYING")
                ? action(R.drawable.ic_pause_black, R.string.pause, "com.lanronia.ponticradio.player.ACTION_PAUSE")
                : action(R.drawable.ic_play_arrow_black, R.string.play, "com.lanronia.ponticradio.player.ACTION_PLAY");

        Notification notification = new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_arrow_black)
                .setContentTitle(stationName)
                .setContentText(metadata)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(playPause)
                .addAction(action(R.drawable.ic_stop_black, R.string.stop, "com.lanronia.ponticradio.player.ACTION_STOP"))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(service.getMediaSession().getSessionToken())
                        .setShowActionsInCompactView(0, 1))
                .build();
        service.startForeground(NOTIFICATION_ID, notification);
    }

    public void cancelNotify() {
        // true also removes the notification, not just the foreground state.
        service.stopForeground(true);
    }

    private NotificationCompat.Action action(int icon, int title, String intentAction) {
        Intent intent = new Intent(service, RadioService.class).setAction(intentAction);
        // All three use request code 0 but carry different intent actions, which makes them
        // distinct PendingIntents; FLAG_IMMUTABLE keeps the intent from being filled in by whoever
        // fires it.
        PendingIntent pendingIntent = PendingIntent.getService(service, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Action(icon, service.getString(title), pendingIntent);
    }
}
