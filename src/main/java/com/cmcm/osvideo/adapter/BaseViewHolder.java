/*
 * RecyclerView holder base; subclasses fill their views from a FeedItem in bind.
 */
package com.cmcm.osvideo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public abstract void bind(FeedItem feedItem);

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
