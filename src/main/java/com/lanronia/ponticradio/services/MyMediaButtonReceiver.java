/*
 * Media-button broadcast receiver that looks at each ACTION_MEDIA_BUTTON intent and logs a warning
 * for any key code outside the standard media transport keys. Every other intent action is dropped
 * before the extra is read.
 */
package com.lanronia.ponticradio.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;

/**
 * Receives media button intents and logs key codes that are not media control keys.
 */
public class MyMediaButtonReceiver extends MediaButtonReceiver {

    private static final String TAG = MyMediaButtonReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // A non-button intent returns here, so the key-event extra is only read for media-button
        // broadcasts.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A missing key event becomes Integer.MIN_VALUE, which matches no case below and so is
        // logged as unhandled.
        int keycode = event != null ? event.getKeyCode() : Integer.MIN_VALUE;

        // The seven listed transport keys fall through to a silent break; only a code outside that
        // list reaches the warning.
        switch (keycode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                break;
            default:
                Log.w(TAG, " Unhandled key code:" + keycode);
        }
    }
}
