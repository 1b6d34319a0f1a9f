package com.cmcm.osvideo.player.youtubeplayer;

/**
 * error is the code passed to onError. 2 to 150 mirror IFrame API errors, while 200 and 201 are
 * local.
 */
public enum  BaseYoutubePlayer$playerErrorType {
    PLAYER_ERROR_INVALID(2),
    PLAYER_ERROR_NOTFIND(100),
    PLAYER_ERROR_NOTALLOW(101),
    PLAYER_ERROR_LIKENOTALLOW(150),
    PLAYER_ERROR_NONETWORK(200),
    PLayer_eooro_VidoeMuted(201);

    int error;

    BaseYoutubePlayer$playerErrorType(int error){
        this.error = error ;
    }
}
