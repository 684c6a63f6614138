/*
 * Robolectric tests of RadioService's controls while a station plays: the notification's buttons,
 * the media session's transport controls, the media-button receiver, audio focus and the
 * noisy-audio broadcast. setUp starts Test FM on the loopback server and waits for the title Song
 * one, so each test begins in PLAYING with a notification posted. ShadowTransportControls is
 * installed through @Config and given the service's framework session, so transport calls reach
 * the session callback as they do on a device.
 */
package com.lanronia.ponticradio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.view.KeyEvent;

import com.lanronia.ponticradio.activities.StreamFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTransportControls.class)
public class RadioServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records the notifications that startForeground posts.
     */
    private final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private StreamFixture fixture;
    private RadioService service;

    @Before
    public void setUp() throws IOException {
        fixture = new StreamFixture("Song one");
        service = fixture.service;
        // Set before any transport control is used, and anew in each test, because the shadow
        // sends every call to this one session.
        ShadowTransportControls.session = (MediaSession) service.getMediaSession().getMediaSession();
        fixture.tap(fixture.station("Test FM", fixture.url("/test")));
        StreamFixture.waitFor(() -> fixture.metadataView().getText().toString().equals("Song one"));
    }

    @After
    public void tearDown() throws IOException {
        fixture.close();
    }

    private Notification notification() {
        // The service reposts under a single id, so the first notification is always the current
        // one.
        return shadowOf(notificationManager).getAllNotifications().get(0);
    }

    private void deliver(Notification.Action action) {
        // Hands the intent saved in the action's PendingIntent straight to onStartCommand with
        // start id 1, as a tap on the button would.
        service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 1);
        StreamFixture.idle();
    }

    @Test
    public void notificationShowsStationAndTitleAndItsActionsReachTheService() {
        // Polled, because the notification carrying the title can be reposted after the title has
        // reached the player bar.
        StreamFixture.waitFor(() -> "Song one".equals(notification().extras.getString(Notification.EXTRA_TEXT)));
        assertEquals("Test FM", notification().extras.getString(Notification.EXTRA_TITLE));
        Notification.Action[] actions = notification().actions;
        // While playing, action 0 is pause and action 1 is stop, in the order startNotify adds
        // them.
        assertEquals("com.lanronia.ponticradio.player.ACTION_PAUSE", shadowOf(actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals("com.lanronia.ponticradio.player.ACTION_STOP", shadowOf(actions[1].actionIntent).getSavedIntent().getAction());

        deliver(actions[0]);
        fixture.waitForStatus("PlaybackStatus_PAUSED");
        Notification.Action play = notification().actions[0];
        // After pausing, the notification is rebuilt and action 0 becomes play.
        assertEquals("com.lanronia.ponticradio.player.ACTION_PLAY", shadowOf(play.actionIntent).getSavedIntent().getAction());
        deliver(play);
        fixture.waitForStatus("PlaybackStatus_PLAYING");

        deliver(notification().actions[1]);
        fixture.waitForStatus("PlaybackStatus_IDLE");
        StreamFixture.waitFor(() -> fixture.metadataView().length() == 0);
        // Stop empties the title line and removes the notification through stopForeground.
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void sessionControlsPauseResumeAndStopAndMediaButtonReceiverLogsOtherKeys() {
        // Through ShadowTransportControls these reach the session callback's onPause, onPlay and
        // onStop.
        service.getMediaSession().getController().getTransportControls().pause();
        fixture.waitForStatus("PlaybackStatus_PAUSED");
        service.getMediaSession().getController().getTransportControls().play();
        fixture.waitForStatus("PlaybackStatus_PLAYING");
        service.getMediaSession().getController().getTransportControls().stop();
        fixture.waitForStatus("PlaybackStatus_IDLE");
        // Stopping through the session also takes the notification down.
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());

        Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // The manifest must register MyMediaButtonReceiver as the first receiver for MEDIA_BUTTON.
        assertEquals(MyMediaButtonReceiver.class.getName(),
                context.getPackageManager().queryBroadcastReceivers(mediaButton, 0).get(0).activityInfo.name);
        context.sendBroadcast(new Intent(mediaButton).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        context.sendBroadcast(new Intent(mediaButton).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        StreamFixture.idle();
        // The pause key is handled without logging; only the unknown key A is logged, so there is
        // one entry, " Unhandled key code:29".
        assertEquals(1, ShadowLog.getLogsForTag("MyMediaButtonReceiver").size());
        assertEquals(" Unhandled key code:" + KeyEvent.KEYCODE_A, ShadowLog.getLogsForTag("MyMediaButtonReceiver").get(0).msg);
    }

    @Test
    public void audioFocusAndNoisyAudioPauseStopAndResumeOnlyWhilePlaying() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Pauses first to check that a focus loss does not change a paused player.
        deliver(notification().actions[0]);
        fixture.waitForStatus("PlaybackStatus_PAUSED");
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        StreamFixture.idle();
        // A permanent loss while paused leaves it PAUSED rather than IDLE, and the gain that
        // follows still resumes playback.
        assertEquals("PlaybackStatus_PAUSED", service.getStatus());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        fixture.waitForStatus("PlaybackStatus_PLAYING");
        // A transient loss pauses, and the next gain resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        fixture.waitForStatus("PlaybackStatus_PAUSED");
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        fixture.waitForStatus("PlaybackStatus_PLAYING");
        // Audio becoming noisy, as when headphones are unplugged, pauses, and a later focus gain
        // resumes.
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        fixture.waitForStatus("PlaybackStatus_PAUSED");
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        fixture.waitForStatus("PlaybackStatus_PLAYING");
        // A permanent loss while playing stops playback, down to IDLE.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        fixture.waitForStatus("PlaybackStatus_IDLE");

        // With focus refused, an ACTION_PLAY start command with start id 2 leaves the service
        // IDLE.
        shadowOf(audioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        service.onStartCommand(new Intent("com.lanronia.ponticradio.player.ACTION_PLAY"), 0, 2);
        StreamFixture.idle();
        assertEquals("PlaybackStatus_IDLE", service.getStatus());
    }
}
