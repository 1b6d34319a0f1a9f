package com.cmcm.osvideo.utilities;

import android.util.Log;

/**
 * Thin wrapper over {@link Log}. Debug and info lines are written only once the level is 1
 * (debug mode, switched on from the About screen's debug console); warnings and errors always.
 */
public final class Logger {

    /**
     * 0 is the release level, 1 turns on debug logging and the player's debug toasts.
     */
    public static int level = 0;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    /**
     * Formats the message with String.format when arguments are given.
     */
    public static void log(String tag, String msg, Object... args) {
        if (level == 1) {
            Log.i(tag, args == null || args.length == 0 ? msg : String.format(msg, args));
        }
    }

    public static void d(String tag, String msg) {
        if (level == 1) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warning(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void error(String tag, String msg, Throwable tr) {
        e(tag, msg, tr);
    }
}
