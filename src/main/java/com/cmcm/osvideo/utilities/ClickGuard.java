package com.cmcm.osvideo.utilities;

import android.os.SystemClock;

/**
 * Debounces taps: a click within the window after the previous one is a repeat to ignore.
 */
public final class ClickGuard {

    static final long WINDOW_MS = 500;

    private static long lastClickTime = -WINDOW_MS;

    /**
     * Returns true when the previous click was less than the window ago, then records this one.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < WINDOW_MS;
        lastClickTime = now;
        return fast;
    }
}
