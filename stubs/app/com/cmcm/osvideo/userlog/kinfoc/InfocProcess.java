package com.cmcm.osvideo.userlog.kinfoc;

/**
 * Stand-in for the analytics SDK's process set-up (outside code: it starts the SDK's sender in the
 * named process). The stand-in's reporter needs no set-up, so init does nothing.
 */
public final class InfocProcess {

    public static void init(String processSuffix) {
    }
}
