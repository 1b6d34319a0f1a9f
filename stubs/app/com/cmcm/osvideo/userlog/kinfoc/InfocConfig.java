package com.cmcm.osvideo.userlog.kinfoc;

/**
 * Stand-in for the analytics SDK's runtime switches (outside code). Only the debug switch exists:
 * while it is on, the reporter also logs each event it sends.
 */
public final class InfocConfig {
    private static final InfocConfig instance = new InfocConfig();
    private volatile boolean debug = false;

    public static InfocConfig getInstance() {
        return instance;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
