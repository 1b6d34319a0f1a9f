/*
 * Shows a publisher row with an avatar, name and follow toggle, and sends a follow request when
 * the toggle is clicked. bind reads the follow state from FollowCache and stores the PublisherItem
 * on the button, and onClick reads it back and wraps the request in pendingAction. A logged-in
 * click runs the action at once; otherwise a login prompt opens and the action waits for
 * resumePendingFollow. isRequesting allows only one request per holder at a time.
 */
package com.cmcm.osvideo.adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginAccount;
import com.cmcm.osvideo.loader.FollowCache;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.ResponseListener;
import com.cmcm.osvideo.loader.bean.Publisher;
import com.cmcm.osvideo.player.utils.InfocReporter;
import com.cmcm.osvideo.utilities.ScreenUtils;
import com.cmcm.osvideo.view.AsyncImageView;
import com.cmcm.osvideo.view.FollowLayout;

public final class FollowViewHolder extends BaseViewHolder implements View.OnClickListener {
    /**
     * Follow action waiting for login; it is cleared once its request is sent, or when
     * resumePendingFollow finds the user still logged out.
     */
    Runnable pendingAction;
    /**
     * True while a follow request is in flight; it is set before sending and cleared in both the
     * success and error callbacks, so repeat taps in between send nothing.
     */
    boolean isRequesting;
    private AsyncImageView avatar;
    private TextView nameView;
    private FollowLayout followButton;
    private TextView followView;
    private TextView followedView;

    public FollowViewHolder(View convertView) {
        super(convertView);
        this.pendingAction = null;
        this.isRequesting = false;
        this.avatar = (AsyncImageView) convertView.findViewById(R.id.user_image);
        this.nameView = (TextView) convertView.findViewById(R.id.user_name);
        this.followButton = (FollowLayout) convertView.findViewById(R.id.follow_layout);
        this.followButton.setOnClickListener(this);
        this.followView = (TextView) this.itemView.findViewById(R.id.add_follow);
        this.followView.setBackgroundResource(R.drawable.rect_red_bg);
        this.followView.setTextColor(this.itemView.getResources().getColor(R.color.main_color));
        ViewGroup.LayoutParams params = this.followView.getLayoutParams();
        params.width = ScreenUtils.dpToPx(85.0f);
        params.height = ScreenUtils.dpToPx(28.0f);
        this.followView.setLayoutParams(params);
        this.followedView = (TextView) this.itemView.findViewById(R.id.followed_layout_tv);
        // mutate gives this view its own copy of the drawable, so the added stroke does not change
        // other views that load rect_red_bg.
        GradientDrawable gd = (GradientDrawable) OSVideoActivity.getInstance().getResources().getDrawable(R.drawable.rect_red_bg).mutate();
        gd.setStroke(ScreenUtils.dpToPx(1.0f), Integer.MIN_VALUE);
        this.followedView.setBackground(gd);
        this.followedView.setTextColor(this.itemView.getResources().getColor(R.color.youtube_duration_bg));
        ViewGroup.LayoutParams followedParams = this.followedView.getLayoutParams();
        followedParams.width = ScreenUtils.dpToPx(85.0f);
        followedParams.height = ScreenUtils.dpToPx(28.0f);
        this.followedView.setLayoutParams(followedParams);
    }

    @Override
    public final void bind(FeedItem item) {
        if (item instanceof PublisherItem) {
            PublisherItem profile = (PublisherItem) item;
            this.avatar.loadAvatar(profile.publisher.getIcon(), R.drawable.me_default_avatar, true);
            this.nameView.setText(profile.publisher.getName());
            // The state comes from FollowCache by publisher id, not from the item, so a recycled
            // row shows the current follow state.
            this.followButton.setFollowed(FollowCache.isFollowing(profile.publisher.getId()));
            // A keyed tag lets onClick recover which publisher this recycled button shows right
            // now.
            this.followButton.setTag(R.id.follow_layout, profile);
        }
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.follow_layout:
                final PublisherItem tag = (PublisherItem) v.getTag(R.id.follow_layout);
                this.pendingAction = new Runnable() {
                    @Override
                    public final void run() {
                        LoginAccount user = CmLoginControl.getInstance().getLoginInfo();
                        // With no login info, or with a request already running, nothing is sent
                        // and pendingAction stays set.
                        if (user != null && !FollowViewHolder.this.isRequesting) {
                            FollowViewHolder.this.isRequesting = true;
                            final Publisher publisher = tag.publisher;
                            // Passes whether the publisher is followed now; on success the button
                            // is redrawn from FollowCache instead of being flipped locally.
                            FollowCache.followPublisher(user.getUserId(), user.getToken(), FollowCache.isFollowing(publisher.getId()), publisher.getId(), new ResponseListener() {
                                @Override
                                public final void onSuccess(ORequest request, Object object) {
                                    FollowViewHolder.this.isRequesting = false;
                                    ((FollowLayout) v).setFollowed(FollowCache.isFollowing(publisher.getId()));
                                    // A subscribe event is reported only when the publisher ends
                                    // up followed, not after an unfollow.
                                    if (FollowCache.isFollowing(publisher.getId())) {
                                        InfocReporter.reportSubscribe(tag.video, "5", publisher.getId(), publisher.getName());
                                    }
                                }

                                @Override
                                public final void onError(ORequest request, VolleyError volleyError) {
                                    FollowViewHolder.this.isRequesting = false;
                                }
                            });
                            // Cleared as soon as the request is sent, before any response, so
                            // resumePendingFollow cannot send it a second time.
                            FollowViewHolder.this.pendingAction = null;
                        }
                    }
                };
                if (CmLoginControl.getInstance().isLoggedIn()) {
                    this.pendingAction.run();
                    return;
                } else {
                    // This cast needs the view's context to be an Activity; pendingAction is kept
                    // for resumePendingFollow.
                    CmLoginControl.getInstance().startLoginPrompt((Activity) v.getContext(), 0);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Runs the action left by a logged-out click once the user is logged in; if the user is still
     * logged out, the action is dropped so a later call cannot fire it.
     */
    public final void resumePendingFollow() {
        if (this.pendingAction != null) {
            if (CmLoginControl.getInstance().isLoggedIn()) {
                this.pendingAction.run();
            } else {
                this.pendingAction = null;
            }
        }
    }
}
