/*
 * Empty class. PlayerSingleton creates one instance and keeps no reference to it.
 */
package com.cmcm.osvideo.player.manager;

public final class PlaybackStats {
}
