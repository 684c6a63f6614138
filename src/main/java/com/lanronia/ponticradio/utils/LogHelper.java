/*
 * Builds prefixed tags from a class's simple name and passes messages unchanged to
 * android.util.Log at debug, info or verbose level.
 */
package com.lanronia.ponticradio.utils;

import android.util.Log;

/**
 * Log calls under tags that carry the app's prefix.
 */
public class LogHelper {
    private static final String LOG_PREFIX = "ponticradio_";

    public static String makeLogTag(Class<?> cls) {
        // For StationLoader this gives ponticradio_StationLoader.
        return LOG_PREFIX + cls.getSimpleName();
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }
}
