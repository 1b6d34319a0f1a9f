package com.cmcm.osvideo.player.youtubeplayer;

/**
 * quality holds the IFrame API name checked in onPlaybackQualityChange. DEFAULT has no branch
 * there.
 */
public enum BaseYoutubePlayer$playerQuality {

    PLAYER_QUALITY_SMALL("small"),
    PLAYER_QUALITY_MEDIUM("medium"),
    PLAYER_QUALITY_LARGE("large"),
    PLAYER_QUALITY_HD720("hd720"),
    PLAYER_QUALITY_HD1080("hd1080"),
    PLAYER_QUALITY_HIGHRES("highres"),

    PLAYER_QUALITY_DEFAULT("default");

    String quality ;

    BaseYoutubePlayer$playerQuality(String quality ){
        this.quality = quality ;
    }

}
