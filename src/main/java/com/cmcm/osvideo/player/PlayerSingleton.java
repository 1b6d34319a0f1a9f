/*
 * Lazily creates one shared instance that owns a PlayerProxy, a PlayerControl and a
 * VideoModeManager. Callers going through getInstance all reach the same three objects. The
 * constructor also creates a PlaybackStats and a PlaybackCache but keeps no reference to them.
 */
package com.cmcm.osvideo.player;

import com.cmcm.osvideo.player.manager.PlaybackCache;
import com.cmcm.osvideo.player.manager.PlaybackStats;
import com.cmcm.osvideo.player.manager.PlayerControl;
import com.cmcm.osvideo.player.manager.PlayerProxy;
import com.cmcm.osvideo.player.manager.VideoModeManager;

/**
 * Description: 播放器Manager
 */
public final class PlayerSingleton {
    private static PlayerSingleton instance = null;
    private PlayerProxy playerProxy;
    private PlayerControl playerControl;
    private VideoModeManager videoModeManager;

    public static PlayerSingleton getInstance() {
        if (instance == null) {
            instance = new PlayerSingleton();
        }
        return instance;
    }

    /**
     * The constructor is public. Code that calls it directly gets its own separate objects, which
     * getInstance does not return.
     */
    public PlayerSingleton() {
        new PlaybackStats();
        new PlaybackCache();

        playerProxy = new PlayerProxy();
        playerControl = new PlayerControl();
        videoModeManager = new VideoModeManager();
    }

    public final PlayerProxy getPlayerProxy() {
        return playerProxy;
    }

    public final PlayerControl getPlayerControl() {
        return playerControl;
    }

    public final VideoModeManager getVideoModeManager() {
        return videoModeManager;
    }
}
