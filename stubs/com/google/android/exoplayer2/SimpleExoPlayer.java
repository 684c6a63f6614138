// Stand-in for ExoPlayer 2 (not served here): only what RadioService uses.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyHeaders;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens the source's HTTP stream on a worker thread and reports its states, ICY headers and
 * StreamTitles on the main looper. The audio bytes are the device's part: they are read and
 * dropped, and the volume is only kept.
 */
public class SimpleExoPlayer {
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    /**
     * Callbacks always run on the main looper in this stub, while the library uses the looper the
     * player was built with, by default the creating thread's.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Set<MetadataOutput> metadataOutputs = new CopyOnWriteArraySet<>();
    private int playbackState = Player.STATE_IDLE;
    private boolean playWhenReady;
    private float volume = 1f;
    private Loader loader;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addMetadataOutput(MetadataOutput output) {
        metadataOutputs.add(output);
    }

    /**
     * The volume is only stored and never applied, unlike the library, which scales the audio
     * output by it.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Takes only a progressive source, where the library's prepare accepts any MediaSource.
     */
    public void prepare(ProgressiveMediaSource source) {
        closeLoader();
        loader = new Loader(source);
        setPlaybackState(Player.STATE_BUFFERING);
        loader.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            reportState();
        }
    }

    public void stop() {
        closeLoader();
        setPlaybackState(Player.STATE_IDLE);
    }

    public void release() {
        closeLoader();
        listeners.clear();
        metadataOutputs.clear();
    }

    private void closeLoader() {
        if (loader != null) {
            loader.close();
            loader = null;
        }
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            reportState();
        }
    }

    private void reportState() {
        final boolean ready = playWhenReady;
        final int state = playbackState;
        handler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(ready, state);
            }
        });
    }

    private void output(Metadata.Entry entry) {
        for (MetadataOutput output : metadataOutputs) {
            output.onMetadata(new Metadata(entry));
        }
    }

    /** Reads one prepared source; what it finds counts only while it is still the player's loader. */
    private final class Loader extends Thread {
        private final ProgressiveMediaSource source;
        private volatile HttpURLConnection connection;
        private volatile boolean closed;

        Loader(ProgressiveMediaSource source) {
            this.source = source;
            setDaemon(true);
        }

        void close() {
            closed = true;
            if (connection != null) {
                connection.disconnect();
            }
        }

        private void post(Runnable runnable) {
            handler.post(() -> {
                if (loader == this) {
                    runnable.run();
                }
            });
        }

        @Override
        public void run() {
            try {
                connection = source.dataSourceFactory.open(source.uri);
                DataInputStream in = new DataInputStream(connection.getInputStream());
                String name = connection.getHeaderField("icy-name");
                String genre = connection.getHeaderField("icy-genre");
                int metaInterval = connection.getHeaderFieldInt("icy-metaint", 0);
                post(() -> {
                    if (name != null || genre != null) {
                        output(new IcyHeaders(name, genre));
                    }
                    setPlaybackState(Player.STATE_READY);
                });
                byte[] audio = new byte[metaInterval > 0 ? metaInterval : 4096];
                try {
                    while (true) {
                        if (metaInterval == 0) {
                            if (in.read(audio) < 0) {
                                break;
                            }
                            continue;
                        }
                        in.readFully(audio);
                        byte[] block = new byte[in.readUnsignedByte() * 16];
                        in.readFully(block);
                        Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
                        if (block.length > 0) {
                            // Only the StreamTitle is kept here, while the library's IcyInfo also
                            // carries the StreamUrl.
                            String title = matcher.find() ? matcher.group(1) : null;
                            post(() -> output(new IcyInfo(title)));
                        }
                    }
                } catch (EOFException e) {
                    // the stream ended inside a block
                }
                post(() -> setPlaybackState(Player.STATE_ENDED));
            } catch (IOException e) {
                if (!closed) {
                    post(() -> {
                        for (Player.EventListener listener : listeners) {
                            listener.onPlayerError(ExoPlaybackException.createForSource(e));
                        }
                        closeLoader();
                        setPlaybackState(Player.STATE_IDLE);
                    });
                }
            }
        }
    }
}
