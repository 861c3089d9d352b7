package com.welbefen.opendoor;

import android.util.Log;

/**
 * Log wrapper with a level: 0 logs nothing, 6 logs everything; errors show from level 2,
 * warnings from 3, info from 4 and debug from 5.
 */
public class LogUtil {
    /**
     * The default 6 logs everything down to debug.
     */
    private static int debugLevel = 6;

    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    private static boolean enabled(int priority) {
        // Log.ASSERT is 7, so level L shows priorities above 7 - L. Level 2 lets ERROR (6) through
        // but not WARN (5).
        return priority + debugLevel > Log.ASSERT;
    }

    public static void e(String tag, String msg) {
        if (enabled(Log.ERROR)) Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (enabled(Log.WARN)) Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled(Log.INFO)) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled(Log.DEBUG)) Log.d(tag, msg);
    }
}
