package com.lanronia.ponticradio.services;

import android.media.session.MediaController;
import android.media.session.MediaSession;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plays the system's part, which the host lacks: a transport control reaches the session's
 * callback stub, as the media-session service delivers it on a device.
 */
@Implements(MediaController.TransportControls.class)
public class ShadowTransportControls {
    /**
     * Static and shared, so each test must set it to its own session, or controls reach the
     * previous test's session.
     */
    static MediaSession session;

    @Implementation
    protected void play() {
        dispatch("onPlay");
    }

    @Implementation
    protected void pause() {
        dispatch("onPause");
    }

    @Implementation
    protected void stop() {
        dispatch("onStop");
    }

    private static void dispatch(String method) {
        // The method name and argument types must match the session's stub on the host's Android
        // version, or the call fails.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(session, "mCbStub"), method,
                ClassParameter.from(String.class, "com.lanronia.ponticradio"),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
    }
}
