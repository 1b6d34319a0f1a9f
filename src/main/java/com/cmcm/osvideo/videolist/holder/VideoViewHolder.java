/*
 * Holds the views of one video row for a RecyclerView: the thumbnail and duration, the uploader's
 * name and avatar, the title, the counters, and a follow control that starts hidden. The
 * constructor fills the fields once, and binding code then sets them directly.
 */
package com.cmcm.osvideo.videolist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.view.AsyncImageView;
import com.cmcm.osvideo.view.FollowLayout;

public final class VideoViewHolder extends RecyclerView.ViewHolder {
    public AsyncImageView videoImage;
    public TextView videoDuration;
    public TextView userName;
    public AsyncImageView userImage;
    public RelativeLayout youtubeUpView;
    public View youtubeDownView;
    public FollowLayout followLayout;
    public TextView videoTitle;
    public TextView videoClickCount;
    public TextView videoViewShare;
    public TextView videoViewLikes;
    public TextView videoViewComments;

    public VideoViewHolder(View itemView) {
        super(itemView);
        // The follow control is hidden before the lookups, so every new row starts without it and
        // binding code must make it visible to show it. followLayout below refers to this same
        // view.
        itemView.findViewById(R.id.follow_layout).setVisibility(View.GONE);
        videoImage = (AsyncImageView) itemView.findViewById(R.id.video_image);
        videoDuration = (TextView) itemView.findViewById(R.id.video_duration);
        userName = (TextView) itemView.findViewById(R.id.user_name);
        userImage = (AsyncImageView) itemView.findViewById(R.id.user_image);
        youtubeUpView = (RelativeLayout) itemView.findViewById(R.id.youtube_up_view);
        // youtubeDownView is kept as a plain View, so its layout element may be of any type. The
        // other fields are cast and throw if the type differs.
        youtubeDownView = itemView.findViewById(R.id.youtube_down_view);
        followLayout = (FollowLayout) itemView.findViewById(R.id.follow_layout);
        videoTitle = (TextView) itemView.findViewById(R.id.video_title);
        videoClickCount = (TextView) itemView.findViewById(R.id.video_click_count_youtube);
        videoViewShare = (TextView) itemView.findViewById(R.id.video_view_share);
        videoViewLikes = (TextView) itemView.findViewById(R.id.video_view_likes);
        videoViewComments = (TextView) itemView.findViewById(R.id.video_view_comments);
    }
}
