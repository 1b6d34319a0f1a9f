/*
 * Looks up the three views of a follower row once per holder, under the ids that FollowerAdapter
 * uses to tell taps apart in onClick.
 */
package com.cmcm.osvideo.pages;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.view.AsyncImageView;
import com.dd.CircularProgressButton;

final class FollowerViewHolder extends RecyclerView.ViewHolder {

    AsyncImageView avatarView = null;
    TextView nameView = null;
    CircularProgressButton followButton = null;

    public FollowerViewHolder(View itemView) {
        super(itemView);
        avatarView = (AsyncImageView) itemView.findViewById(R.id.follower_avatar);
        nameView = (TextView) itemView.findViewById(R.id.follower_name);
        // This id is what routes a tap to the follow branch of FollowerAdapter.onClick.
        followButton = (CircularProgressButton) itemView.findViewById(R.id.follow_layout_circular);
    }

}
