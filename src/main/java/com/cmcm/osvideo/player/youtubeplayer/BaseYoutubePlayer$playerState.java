package com.cmcm.osvideo.player.youtubeplayer;

/**
 * state mirrors the IFrame API state codes. FIRSTFRAME (6) is local and replaces the first PLAYING
 * after start or cue.
 */
public enum BaseYoutubePlayer$playerState {

    PLAYER_STATE_UNSTARTED(-1),
    PLAYER_STATE_ENDED(0),
    PLAYER_STATE_PLAYING(1),
    PLAYER_STATE_PAUSED(2),
    PLAYER_STATE_BUFFERING(3),
    PLAYER_STATE_CUED(5),
    PLAYER_STATE_FIRSTFRAME(6);

    int state ;

    BaseYoutubePlayer$playerState(int state ){
        this.state = state ;
    }
}
