/*
 * Feed entry pairing a comment's user profile with the country and content id sent with like
 * requests.
 */
package com.cmcm.osvideo.adapter;

import com.cmcm.osvideo.loader.bean.UserProfile;

public final class VideoItem extends FeedItem {
    public UserProfile info;
    String country;
    String contentId;

    public VideoItem(UserProfile info, String country, String contentId) {
        this.info = info;
        this.country = country;
        this.contentId = contentId;
    }
}
