package com.cmcm.osvideo.userlog.kinfoc.base;

/**
 * Stand-in for the analytics SDK's server controller slot (outside code: the app installs its
 * controller here and the SDK asks it where to send). The stand-in sends nowhere, so the slot only
 * holds what the app installs.
 */
public abstract class InfocServerControllerBase {
    private static volatile InfocServerControllerBase instance;

    public static void setInstance(InfocServerControllerBase controller) {
        instance = controller;
    }

    public static InfocServerControllerBase getInstance() {
        return instance;
    }
}
