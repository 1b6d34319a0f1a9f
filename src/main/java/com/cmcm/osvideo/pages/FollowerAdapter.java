/*
 * Binds the FollowerFragment's publishers list to follower rows and handles taps on each row's
 * avatar, name and follow button. The adapter reads fragment.publishers on every call instead of
 * keeping its own copy, so when the fragment swaps in a new list, notifyDataSetChanged is enough.
 * Each row tags its avatar and follow button with the row's Publisher. onClick reads that tag back
 * to send a follow request through FollowCache or to open a PublisherFragment. The fragment's
 * followPending flag is shared by all rows.
 */
package com.cmcm.osvideo.pages;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginAccount;
import com.cmcm.osvideo.loader.FollowCache;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.ResponseListener;
import com.cmcm.osvideo.loader.bean.Publisher;
import com.cmcm.osvideo.view.AsyncImageView;
import com.dd.CircularProgressButton;

final class FollowerAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    final FollowerFragment fragment;

    FollowerAdapter(final FollowerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Binding rewrites the avatar, name and button state every time, because a recycled holder
        // still shows the previous row's values.
        FollowerViewHolder fHolder = (FollowerViewHolder)holder;

        Publisher publisher = fragment.publishers.get(position);

        fHolder.avatarView.loadAvatar(publisher.getIcon(), R.drawable.me_default_avatar, true);
        // The tag key is the avatar's own id. onClick looks the Publisher up with that key on the
        // avatar, which it finds through the row's parent.
        fHolder.avatarView.setTag(R.id.follower_avatar, publisher);
        fHolder.nameView.setText(publisher.getName());
        fHolder.followButton.setIndeterminateProgressMode(true);
        // Progress 100 is the button's complete (followed) state and 0 its idle (follow) state.
        fHolder.followButton.setProgress(FollowCache.isFollowing(publisher.getId()) ? 100 : 0);
        fHolder.followButton.setTag(R.id.follow_layout, publisher);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.follower_item, parent, false);
        FollowerViewHolder holder = new FollowerViewHolder(v);
        // The adapter is the single listener for all three views, set once per holder. onClick
        // tells the views apart by their ids.
        holder.followButton.setOnClickListener(this);
        holder.avatarView.setOnClickListener(this);
        holder.nameView.setOnClickListener(this);
        return holder;
    }

    @Override
    public final int getItemCount() {
        // Returns zero, not a crash, when the fragment's list is null.
        return fragment.publishers == null ? 0 : fragment.publishers.size();
    }

    @Override
    public final void onClick(final View view) {
        if (view.getId() == R.id.follow_layout_circular) {
            // When the user is not logged in, only the login prompt is shown and no request is
            // made.
            if (!CmLoginControl.getInstance().isLoggedIn()) {
                CmLoginControl.getInstance().startLoginPrompt((Activity)view.getContext(), 100);
            } else {
                LoginAccount loginInfo = CmLoginControl.getInstance().getLoginInfo();
                // The shared followPending flag drops taps while any row's request is pending, and
                // both callbacks clear it. Progress reads 50 while pending, then 100 on success or
                // 0 on error.
                if (loginInfo != null && !fragment.followPending) {
                    ((CircularProgressButton) view).setProgress(50);
                    fragment.followPending = true;
                    final Publisher publisher = (Publisher) view.getTag(R.id.follow_layout);
                    // Sends the login's user id and token along with the publisher's current
                    // FollowCache state. The listener captures the tapped button view and the
                    // publisher.
                    FollowCache.followPublisher(loginInfo.getUserId(), loginInfo.getToken(),
                            FollowCache.isFollowing(publisher.getId()), publisher.getId(), new ResponseListener() {
                                @Override
                                public void onSuccess(ORequest request, Object response) {
                                    ((CircularProgressButton) view).setProgress(100);
                                    ((CircularProgressButton) view).setProgress(FollowCache.isFollowing(publisher.getId()) ? 100 : 0);
                                    fragment.followPending = false;
                                }

                                @Override
                                public void onError(ORequest request,
                                        VolleyError error) {
                                    ((CircularProgressButton) view).setProgress(0);
                                    ((CircularProgressButton) view).setProgress(FollowCache.isFollowing(publisher.getId()) ? 100 : 0);
                                    fragment.followPending = false;
                                }

                            });
                }
            }
        } else if (view.getId() == R.id.follower_name) {
            // The name view carries no tag, so the Publisher is read from the avatar in the same
            // parent row.
            View parent = (View) view.getParent();
            AsyncImageView img = (AsyncImageView) parent.findViewById(R.id.follower_avatar);
            Publisher publisher = (Publisher) img.getTag(R.id.follower_avatar);
            String publisherId = publisher.getId();
            PublisherFragment fragment = new PublisherFragment();
            Bundle args = new Bundle();
            args.putString("publisher_id", publisher.getId());
            args.putString("publisher_name", publisher.getName());
            args.putString("publisher_avatar_url", publisher.getIcon());
            if (img.getDrawable() != null)
                args.putParcelable("publisher_avatar", ((BitmapDrawable) img.getDrawable()).getBitmap());
            fragment.setArguments(args);
            // If there is no activity instance, the fragment is built but never shown.
            if (OSVideoActivity.getInstance() != null)
                OSVideoActivity.getInstance().showFragment(fragment, publisherId);
        } else if (view.getId() == R.id.follower_avatar) {
            // Same path as a name tap: the avatar is found through the parent, and the same kind
            // of PublisherFragment is opened.
            View parent = (View) view.getParent();
            AsyncImageView img = (AsyncImageView) parent.findViewById(R.id.follower_avatar);
            Publisher publisher = (Publisher) img.getTag(R.id.follower_avatar);
            String publisherId = publisher.getId();
            PublisherFragment fragment = new PublisherFragment();
            Bundle args = new Bundle();
            args.putString("publisher_id", publisher.getId());
            args.putString("publisher_name", publisher.getName());
            args.putString("publisher_avatar_url", publisher.getIcon());
            if (img.getDrawable() != null)
                args.putParcelable("publisher_avatar", ((BitmapDrawable) img.getDrawable()).getBitmap());
            fragment.setArguments(args);
            if (OSVideoActivity.getInstance() != null)
                OSVideoActivity.getInstance().showFragment(fragment, publisherId);
        }
    }

}
