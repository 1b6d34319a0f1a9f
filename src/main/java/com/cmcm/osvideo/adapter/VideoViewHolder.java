/*
 * Shows one user comment with an avatar, name, text and a like toggle, and sends a like or unlike
 * request on click. A comment counts as liked when its profile says so or when VideoDetailView's
 * per-comment count for it equals 1. The shown count adds that per-comment count to the profile's
 * like count. onClick flips the profile flag, moves the per-comment count by one and tells the
 * optional OnLikeChangedListener; the views change on the next bind.
 */
package com.cmcm.osvideo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.CommentLoader;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.ResponseListener;
import com.cmcm.osvideo.loader.bean.UserProfile;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.view.AsyncImageView;
import com.cmcm.osvideo.view.VideoDetailView;

public final class VideoViewHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * Optional; while it is null, clicks update state without notifying anyone.
     */
    private OnLikeChangedListener listener;
    private AsyncImageView avatar;
    private TextView nameView;
    private TextView commentView;
    private View likeLayout;
    private ImageView likeIcon;
    private TextView likeCount;

    public VideoViewHolder(View convertView) {
        super(convertView);
        this.avatar = (AsyncImageView) convertView.findViewById(R.id.user_image);
        this.nameView = (TextView) convertView.findViewById(R.id.user_name);
        this.commentView = (TextView) convertView.findViewById(R.id.user_comment);
        this.likeLayout = convertView.findViewById(R.id.like_layout);
        this.likeLayout.setOnClickListener(this);
        this.likeIcon = (ImageView) convertView.findViewById(R.id.like_img);
        this.likeCount = (TextView) convertView.findViewById(R.id.like_count);
    }

    public final void setOnLikeListener(OnLikeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void bind(FeedItem item) {
        boolean isLike = true;
        if (item instanceof VideoItem) {
            VideoItem profile = (VideoItem) item;
            // With no profile, the views keep whatever an earlier bind set.
            if (profile.info != null) {
                this.avatar.loadAvatar(profile.info.getAvatar(), R.drawable.me_default_avatar, true);
                this.nameView.setText(profile.info.getNickname());
                this.commentView.setText(profile.info.getContent());
                // onClick reads this tag to find the comment.
                this.likeLayout.setTag(profile);
                // Example: a profile marked not liked with a per-comment count of 1 still shows
                // liked, while a count of 0 or 2 shows not liked.
                if (!profile.info.isHaveLiked()) {
                    if (!(VideoDetailView.getReplyCount(profile.info.getCommentId()) == 1)) {
                        isLike = false;
                    }
                }
                this.likeIcon.setImageResource(isLike ? R.drawable.ic_like2 : R.drawable.ic_like3);
                // Example: a like count of 10 with a per-comment count of 1 shows formatCount(11).
                this.likeCount.setText(CommonUtils.formatCount(profile.info.getLikeCount() + VideoDetailView.getReplyCount(profile.info.getCommentId())));
            }
        }
    }

    @Override
    public final void onClick(View v) {
        boolean isLiked = true;
        switch (v.getId()) {
            case R.id.like_layout:
                VideoItem item = (VideoItem) v.getTag();
                if (item != null) {
                    String commentId;
                    boolean like;
                    // Uses the same liked rule as bind, which gives the state before this click.
                    if (item.info.isHaveLiked()) {
                        like = true;
                    } else {
                        like = VideoDetailView.getReplyCount(item.info.getCommentId()) == 1;
                    }
                    // The result of the like request is ignored.
                    CommentLoader.likeComment(new ResponseListener() {
                        @Override
                        public final void onSuccess(ORequest request, Object object) {
                        }

                        @Override
                        public final void onError(ORequest request, VolleyError error) {
                        }
                    }, item.country, item.info.getCommentId(), item.contentId, !like);
                    UserProfile profile = item.info;
                    // isLiked ends up as the new state, the opposite of like.
                    if (like) {
                        isLiked = false;
                    }
                    profile.setHaveLiked(isLiked);
                    int replyCount = VideoDetailView.getReplyCount(item.info.getCommentId());
                    commentId = item.info.getCommentId();
                    // Example: unliked with a count of 0 becomes liked with a count of 1; clicking
                    // again gives unliked with a count of 0.
                    if (like) {
                        replyCount--;
                    } else {
                        replyCount++;
                    }
                    VideoDetailView.setReplyCount(commentId, replyCount);
                    if (this.listener != null) {
                        // The listener gets the comment id and the new liked state.
                        this.listener.onLikeChanged(item.info.getCommentId(), !like);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }
}
