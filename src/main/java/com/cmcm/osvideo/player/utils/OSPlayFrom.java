/*
 * Gives each video play origin a fixed integer code, read through getPlayFrom.
 */
package com.cmcm.osvideo.player.utils;

/**
 * Holds the play origins of a session.
 */
public final class OSPlayFrom {

    /**
     * 标识视频播放的各种可能来源
     */
    public enum OVideoPlayFrom {
        /**
         * Codes run 0 to 7 in declaration order, so each one equals its ordinal.
         */
        UNKNOW(0), RECOMMEND(1), FOLLOW(2), PUBLISHER(3), LIKE(4), DETAIL(5), ALBUM(6), ALBUM_DETAIL(7);

        int from;
        
        private OVideoPlayFrom(int from) {
        	this.from = from;
        }
        
        public final int getPlayFrom() {
        	return this.from;
        }
    }
}
