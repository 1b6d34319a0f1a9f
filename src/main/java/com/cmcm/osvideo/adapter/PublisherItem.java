/*
 * Feed entry holding a publisher and a video; FollowViewHolder reports the video on a new follow.
 */
package com.cmcm.osvideo.adapter;

import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.loader.bean.Publisher;

public final class PublisherItem extends FeedItem {
    OVideo video;
    Publisher publisher;

    public PublisherItem(Publisher publisher, OVideo video) {
        this.publisher = publisher;
        this.video = video;
    }
}
