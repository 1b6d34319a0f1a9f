package com.cmcm.osvideo.utilities;

/**
 * Slow mode asks the analytics logger to hold back its first events for a while. Nothing turns
 * it on in this build, so it stays off until set.
 */
public final class SlowModeState {

    private static final SlowModeState instance = new SlowModeState();

    private volatile boolean enabled = false;

    public static SlowModeState getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void reset() {
        enabled = false;
    }
}
