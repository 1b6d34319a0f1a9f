/*
 * Holds the views of one album row for a RecyclerView. Each view is looked up by id once, when the
 * holder is built, so binding code can set it through the public fields without calling
 * findViewById again.
 */
package com.cmcm.osvideo.videolist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.view.AsyncImageView;

public final class AlbumViewHolder extends RecyclerView.ViewHolder {
    public AsyncImageView icon;
    public TextView albumTitle;
    public TextView titleLine1;
    public TextView titleLine2;
    public TextView totalVideo;
    public TextView albumDesc;

    /**
     * Each id must map to a view of the cast type, or construction throws ClassCastException. A
     * missing id leaves its field null.
     */
    public AlbumViewHolder(View itemView) {
        super(itemView);
        icon = (AsyncImageView) itemView.findViewById(R.id.icon);
        albumTitle = (TextView) itemView.findViewById(R.id.album_title);
        titleLine1 = (TextView) itemView.findViewById(R.id.title_line1);
        titleLine2 = (TextView) itemView.findViewById(R.id.title_line2);
        totalVideo = (TextView) itemView.findViewById(R.id.total_video);
        albumDesc = (TextView) itemView.findViewById(R.id.album_desc);
    }
}
