/*
 * Background service that streams one internet-radio URL at a time through ExoPlayer and publishes
 * its state to the rest of the app. Commands arrive by two routes: bound clients call play, pause,
 * playOrPause, resume and stop through LocalBinder, and start intents become MediaSession
 * transport calls whose callback runs the same methods. Player state changes become status strings
 * that go to EventBus and the notification. ICY stream titles go to a sticky MessageEvent and the
 * session metadata. Audio focus, the Wi-Fi lock and becoming-noisy broadcasts are tied to
 * playback: play acquires the Wi-Fi lock, while pause and stop give up focus and the lock.
 */
package com.lanronia.ponticradio.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyHeaders;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.lanronia.ponticradio.R;
import com.lanronia.ponticradio.adapters.MessageEvent;
import com.lanronia.ponticradio.models.RadioStation;
import com.lanronia.ponticradio.player.MediaNotificationManager;
import com.lanronia.ponticradio.utils.LogHelper;
import com.lanronia.ponticradio.utils.NetworkUtility;

import org.greenrobot.eventbus.EventBus;

public class RadioService extends Service implements Player.EventListener, AudioManager.OnAudioFocusChangeListener, MetadataOutput {
    private static final String TAG = LogHelper.makeLogTag(RadioService.class);
    private static final String LOG_TAG = RadioService.class.getSimpleName();

    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;
    private SimpleExoPlayer exoPlayer;
    /**
     * Last ICY title received for the current stream. play resets it to "" so a new stream does
     * not show the previous stream's title.
     */
    private String globalMetadata;
    /**
     * Static, so the name passed to sendStation is seen by whichever service instance exists,
     * including one created later. It is used as the notification's station name and the session's
     * album.
     */
    private static String globalStationName;

    private String strAppName;
    private String strLiveBroadcast;
    /**
     * One of the "PlaybackStatus_*" strings. It is first set at the end of onCreate, so isPlaying
     * and onUnbind would throw if called before then.
     */
    private String status;
    /**
     * URL of the last stream that passed the network check in play; resume and playOrPause replay
     * it.
     */
    private String streamUrl;

    private MediaNotificationManager notificationManager;
    private AudioManager audioManager;
    private WifiManager.WifiLock wifiLock;
    // Binder given to clients
    private final IBinder iBinder = new LocalBinder();

    /**
     * The station must be non-null. Only its name is kept, not its URL.
     */
    public static void sendStation(RadioStation station) {
        Log.i(TAG, "Station is " + station.getName());
        globalStationName = station.getName();
    }

    /**
     * A held-check guards the release; play only acquires when the lock is not already held, so
     * the lock is held at most once.
     */
    private void wifiLockRelease() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Local binding only: clients in the same process get the service instance itself and call its
     * public methods directly.
     */
    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    public String getStatus() {
        return status;
    }

    /**
     * True only for STATE_READY with playWhenReady set. Buffering or paused streams count as not
     * playing.
     */
    public boolean isPlaying() {
        return status.equals("PlaybackStatus_PLAYING");
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // resume playback
            case AudioManager.AUDIOFOCUS_GAIN:
                // Restores volume after a 0.1 duck. Only a paused stream is resumed, and resume()
                // re-prepares the saved URL from scratch rather than unpausing.
                exoPlayer.setVolume(0.8f);
                if (!isPlaying()) {
                    resume();
                }
                break;
            // lost audio focus for a short time;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
               // Ducking to 0.1 applies only while playing; a later AUDIOFOCUS_GAIN restores the
               // volume to 0.8.
               if (isPlaying()) {
                    exoPlayer.setVolume(0.1f);
                }
                break;
            // lost audio focus for a short time;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A transient loss pauses but keeps focus, so the gain that follows resumes.
                if (isPlaying()) {
                    exoPlayer.setPlayWhenReady(false);
                }
                break;
            // lost audio focus
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss stops the player and abandons focus, so no gain callback
                // follows and playback does not resume by itself. Focus values not listed here are
                // ignored.
                if (isPlaying()) {
                    stop();
                }
                break;
        }
    }
    @Override
    public IBinder onBind(Intent arg0) {
        LogHelper.d(TAG, " onBind!");
        // The same binder is returned for every bind.
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These two strings are used only for the placeholder session metadata set below.
        strAppName = getResources().getString(R.string.app_name);
        strLiveBroadcast = getResources().getString(R.string.live_broadcast);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        notificationManager = new MediaNotificationManager(this);

        //Enable to keep wifi alive
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Created once per service in full Wi-Fi mode. It is acquired in play and released in
        // pause and stop.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mcScPAmpLock");

        mediaSession = new MediaSessionCompat(this, RadioService.class.getSimpleName());
        // Start intents are routed through these controls, so they reach mediaSessionCallback on
        // this same service.
        transportControls = mediaSession.getController().getTransportControls();
        mediaSession.setActive(true);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // Placeholder metadata. It is replaced on the first ICY title by
        // updateMediaMetadataCompat, which sets no artist.
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "...")
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, strAppName)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, strLiveBroadcast)
                .build());
        mediaSession.setCallback(mediaSessionCallback);

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        // One player instance is created per service and reused: every play call prepares a new
        // source on it.
        exoPlayer = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
        // This listener drives status through onPlayerStateChanged and errors through
        // onPlayerError.
        exoPlayer.addListener(this);

        //Handling Audio Becoming Noisy
        registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        status = "PlaybackStatus_IDLE";
    }

    @Override
    public void onDestroy() {
        // pause gives up audio focus and the Wi-Fi lock before the player is released.
        pause();
        exoPlayer.release();
        exoPlayer.removeListener(this);
        notificationManager.cancelNotify();

        mediaSession.release();

        // Matches the registerReceiver call in onCreate; that registration happens on every
        // create, so this unregister always has a match.
        unregisterReceiver(becomingNoisyReceiver);
        super.onDestroy();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onMetadata(Metadata metadata) {
        LogHelper.v(LOG_TAG, "METADATA:: " + metadata.toString());
        // Each entry is checked. IcyInfo titles update the UI and the session, while IcyHeaders
        // are only logged. An IcyInfo whose title is null still posts a MessageEvent with null.
        for (int i = 0; i < metadata.length(); i++) {
            final Metadata.Entry entry = metadata.get(i);
            if (entry instanceof IcyInfo) {
                IcyInfo icyInfo = (IcyInfo) entry;
                String metaString = icyInfo.title;

                if (metaString != null && metaString.startsWith(" ")) //This is a quick fix for web streams that start their meta with a space
                {
                    // replaceFirst removes a single leading space, so " Artist - Song" becomes
                    // "Artist - Song", but two leading spaces would leave one.
                    metaString = metaString.replaceFirst(" ", ""); //Get rid of the leader space
                }
                // Sticky, so a subscriber that registers later still gets the latest title.
                EventBus.getDefault().postSticky(new MessageEvent(metaString));
                LogHelper.i(LOG_TAG, "Metadata: " + icyInfo + "** " + metaString);

                globalMetadata = metaString;
                mediaSession.setMetadata(updateMediaMetadataCompat(metaString));

            } else if (entry instanceof IcyHeaders) {
                IcyHeaders icyHeaders = (IcyHeaders) entry;
                LogHelper.i(LOG_TAG, "icyHeaders:"+icyHeaders.name + " - "+ icyHeaders.genre  );
            }
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Only the three listed error types are logged; any other type goes straight to stop and
        // the error post.
        switch (e.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                Log.e(TAG, "TYPE_SOURCE: " + e.getSourceException().getMessage());
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                Log.e(TAG, "TYPE_RENDERER: " + e.getRendererException().getMessage());
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                Log.e(TAG, "TYPE_UNEXPECTED: " + e.getUnexpectedException().getMessage());
                break;
        }
        // The failed stream no longer needs audio focus or the Wi-Fi lock.
        stop();
        // Posted as a plain String, so subscribers see it on the same channel as the status
        // strings sent from onPlayerStateChanged.
        EventBus.getDefault().post("PlaybackStatus_ERROR");

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Maps ExoPlayer states to status strings. For example, STATE_READY with playWhenReady
        // false, as after pause, gives PAUSED.
        switch (playbackState) {
            case Player.STATE_IDLE:
                status = "PlaybackStatus_IDLE";
                break;
            case Player.STATE_BUFFERING:
                status = "PlaybackStatus_LOADING";
                break;
            case Player.STATE_READY:
                status = playWhenReady ? "PlaybackStatus_PLAYING" : "PlaybackStatus_PAUSED";
                break;
            case Player.STATE_ENDED:
                status = "PlaybackStatus_STOPPED";
                break;
            default:
                status = "PlaybackStatus_IDLE";
                break;
        }
        // IDLE, which stop leads to, leaves the notification as it was, which is why the session's
        // onStop cancels it itself. Every other state starts or refreshes it with the current
        // title and station name.
        if (!status.equals("PlaybackStatus_IDLE")) {
            notificationManager.startNotify(status, globalMetadata, globalStationName);
        }
        // Every state change is broadcast, IDLE included.
        EventBus.getDefault().post(status);
    }
    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.d(TAG, "onStartCommand");
        String action = intent.getAction();
        // An intent without an action returns before audio focus is requested.
        if (TextUtils.isEmpty(action)) {
            return START_NOT_STICKY;
        }
        // Focus is requested for every action, pause and stop included. Actions are then matched
        // case-insensitively against three fixed strings, and any other action does nothing more.
        int audioFocusResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (audioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            stop();
        else {
            // play goes through the session callback to resume, which replays the saved URL and
            // does nothing if no stream has been played yet.
            if (action.equalsIgnoreCase("com.lanronia.ponticradio.player.ACTION_PLAY"))
                transportControls.play();
            else if (action.equalsIgnoreCase("com.lanronia.ponticradio.player.ACTION_PAUSE")) {
                transportControls.pause();
            } else if (action.equalsIgnoreCase("com.lanronia.ponticradio.player.ACTION_STOP")) {
                transportControls.stop();
                // An empty MessageEvent replaces the sticky title so subscribers clear the
                // displayed title.
                EventBus.getDefault().post(new MessageEvent(""));
            }
        }
        //the service is not restarted if the system kills it
        return START_NOT_STICKY;
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onRebind(Intent intent) {

    }
    @Override
    public boolean onUnbind(Intent intent) {
        // The service stops itself on unbind only when nothing is loaded. Returning true asks the
        // system to call onRebind on a later bind.
        if (status.equals("PlaybackStatus_IDLE"))
            stopSelf();
        return true;
    }
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    public void pause() {
        // The prepared source is kept, so the player reports READY with playWhenReady false and
        // status becomes PAUSED.
        exoPlayer.setPlayWhenReady(false);
        // Focus is abandoned here, so no AUDIOFOCUS_GAIN arrives later to resume.
        audioManager.abandonAudioFocus(this);
        wifiLockRelease();
    }

    public void play(String streamUrl) {

        SharedPreferences sharedPrefs = getSharedPreferences("com.lanronia.ponticradio_preferences", MODE_PRIVATE);
        // Mobile data counts as allowed unless the "mobile_data_checkbox" preference has been set
        // to false.
        boolean isMobileDataAllowed = sharedPrefs.getBoolean("mobile_data_checkbox", true);

        // Wi-Fi always qualifies; mobile data qualifies only if the preference allows it.
        // Otherwise streamUrl, the Wi-Fi lock and the player are left unchanged and only the
        // INTERNET status is posted.
        if (NetworkUtility.isWifiAvailable(this) || (NetworkUtility.isMobileDataAvailable(this) && isMobileDataAllowed)) {

            this.streamUrl = streamUrl;

            //Keep wifi awake while streaming
            if (wifiLock != null && !wifiLock.isHeld()) {
                wifiLock.acquire();
            }
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                    Util.getUserAgent(this, RadioService.class.getSimpleName()));
            ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(streamUrl));
            // Prepare the player with the source.
            exoPlayer.prepare(audioSource);
            exoPlayer.setPlayWhenReady(true);
            exoPlayer.addMetadataOutput(this);
            // Cleared after preparing, so the notification shows no title until the new stream
            // sends ICY metadata.
            globalMetadata = "";
        }else
        {
            EventBus.getDefault().post("PlaybackStatus_INTERNET");
        }
    }

    /**
     * Works as a toggle. The same URL while playing pauses. The same URL when not playing calls
     * play, which re-prepares it. A different URL pauses any playing stream and then plays the new
     * one.
     */
    public void playOrPause(String streamUrl) {
        //takes streamUrl and toggle between play and pause
        if (this.streamUrl != null && this.streamUrl.equals(streamUrl)) {
            if (!isPlaying()) {
                play(this.streamUrl);
            } else {
                pause();
            }
        } else {
            if (isPlaying()) {
                pause();
            }
            play(streamUrl);
        }
    }

    public void resume() {
        // Nothing happens until play has stored a URL.
        if (streamUrl != null) {
            play(this.streamUrl);
        }
    }

    public void stop() {
        // Stopping moves the player to STATE_IDLE, so status becomes IDLE and onUnbind may then
        // stop the service.
        exoPlayer.stop();
        audioManager.abandonAudioFocus(this);
        wifiLockRelease();
    }

    public MediaMetadataCompat updateMediaMetadataCompat(String metadata) {

        // Builds fresh metadata with only album and title, so the earlier artist and app-name
        // values are not carried over.
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, globalStationName)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, metadata)
                .build();
    }

    /**
     * Session callbacks reached from onStartCommand's transport controls and from media-button
     * handling, mapped onto this service's own methods.
     */
    private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPause() {
            super.onPause();
            RadioService.this.pause();
            LogHelper.d(TAG, "onPause");
        }

        @Override
        public void onPlay() {
            super.onPlay();
            // Play resumes the saved URL rather than unpausing, so it restarts the live stream.
            RadioService.this.resume();
        }


        @Override
        public void onStop() {
            super.onStop();
            RadioService.this.stop();
            // Cancelled here because the IDLE state reached through stop never updates the
            // notification.
            notificationManager.cancelNotify();
        }
    };

    ///Handling Audio Becoming Noisy
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on ACTION_AUDIO_BECOMING_NOISY, for example when headphones are unplugged, and
            // pauses only a stream that is actually playing.
            if (exoPlayer != null) {
                if (isPlaying()) {
                    pause();
                }
            }
        }
    };
}
