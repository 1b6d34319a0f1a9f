package com.cmcm.osvideo.adapter;

import com.cmcm.osvideo.loader.bean.UserProfile;

public final class VideoItem extends FeedItem {
    /**
     * When info is null, bind leaves the row unchanged.
     */
    public UserProfile info;
    String videoId;
    String category;

    public VideoItem(UserProfile info, String videoId, String category) {
        this.info = info;
        this.videoId = videoId;
        this.category = category;
    }
}
