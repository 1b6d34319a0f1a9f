/*
 * Feed entry carrying a single heading string for TitleViewHolder.
 */
package com.cmcm.osvideo.adapter;

public final class TitleItem extends FeedItem {
    public String title;

    public TitleItem(String title) {
        this.title = title;
    }
}
