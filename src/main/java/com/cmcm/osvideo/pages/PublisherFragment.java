/*
 * Publisher page: a video list scoped to one publisher, with a header showing avatar, follower
 * count and a follow button. onCreate takes the publisher's id, name and avatar from the arguments
 * and seeds the follow flag from FollowCache. onCreateView builds the list, draws the header and
 * requests the publisher's profile; the follower count arrives through PublisherInfoCallback and
 * FollowerCountUpdater. A follow tap sets followPending, then either opens the login prompt or
 * sends the toggle request. FollowToggleCallback flips following, adjusts the count and clears
 * followPending, while onVisibleToUser resyncs with FollowCache when another page changed the
 * follow state.
 */
package com.cmcm.osvideo.pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginAccount;
import com.cmcm.osvideo.loader.CommentResponse;
import com.cmcm.osvideo.loader.FollowCache;
import com.cmcm.osvideo.utilities.ClickGuard;
import com.cmcm.osvideo.videolist.VideoListView;
import com.cmcm.osvideo.view.AsyncImageView;
import com.dd.CircularProgressButton;

public final class PublisherFragment extends VideoListFragment
        implements View.OnClickListener
{
    String publisherId;
    String publisherName;
    private Bitmap publisherAvatar;
    /**
     * Follow state that the shown count last reflected; compared with FollowCache to decide when
     * to adjust the follower count.
     */
    boolean following;
    /**
     * Follower count shown in the header, zero until the profile loads.
     */
    int followerCount;
    /**
     * True from a follow tap until the request finishes, so repeated taps send no second request.
     */
    boolean followPending;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            publisherId = getArguments().getString("publisher_id");
            publisherName = getArguments().getString("publisher_name");
            getArguments().getString("publisher_avatar_url");
            publisherAvatar = getArguments().getParcelable("publisher_avatar");
        }
        // Starts from the cache, as the button does, so the first resume of an already followed
        // publisher does not count a follow.
        following = FollowCache.isFollowing(publisherId);
    }

    @Override
    public final String getCategory()
    {
        return "0x00fc0e0e";
    }

    @Override
    public final String getHeader()
    {
        return videoList != null ? videoList.getUPack() : null;
    }

    @Override
    public final String getTitle()
    {
        return publisherName;
    }

    /**
     * Replaces the base layout setup without calling it, so it can inflate the publisher header
     * stub instead of the common one and use a toolbar with a title.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState)
    {
        //  [1] Configure
        videoList = (VideoListView) inflater.inflate(R.layout.video_list, container, false);
        ((ViewStub) videoList.findViewById(R.id.publisher_coordinator_stub)).inflate();

        configureList();
        // Because loadLocalData stays false here, loadData always runs onPrepareList, which hands
        // publisherId to the list before it refreshes.
        loadData();

        //  [2] Fill extra data (followers etc)
        if (publisherAvatar != null)
        {
            final AsyncImageView avatarView = (AsyncImageView) videoList.findViewById(R.id.publisher_avatar);
            avatarView.setCycleBitmap(true);
            avatarView.setImageBitmap(publisherAvatar);
        }
        bindFollowButton();
        if (getActivity() != null)
        {
            ((OSVideoActivity) getActivity()).setupToolbarWithTitle(
                    this,
                    (Toolbar) videoList.findViewById(R.id.os_toolbar),
                    (TextView) videoList.findViewById(R.id.toolbar_title));
        }

        // The follower count is first filled in when this request succeeds and
        // FollowerCountUpdater runs.
        CommentResponse.loadPublisherInfo(null, null, publisherId,
                new PublisherInfoCallback(this));
        return videoList;
    }

    @Override
    public final void onVisibleToUser(final Bundle trackingInfo)
    {
        super.onVisibleToUser(trackingInfo);
        final boolean isFollowing = FollowCache.isFollowing(publisherId);
        // Only a change since the last sync adjusts the count, so returning after following
        // elsewhere adds exactly one to the shown number.
        if (following != isFollowing)
        {
            following = isFollowing;
            bindFollowButton();
            adjustFollowerCount();
            showFollowerCount();
        }
    }

    final void bindFollowButton()
    {
        final CircularProgressButton follow = (CircularProgressButton) videoList.findViewById(R.id.follow_layout_circular);
        follow.setOnClickListener(this);
        follow.setVisibility(View.VISIBLE);
        // The button state comes from `FollowCache`, not from the `following` field.
        // Progress 100 is the button's complete (followed) state and 0 its idle (follow) state.
        follow.setProgress(FollowCache.isFollowing(publisherId) ? 100 : 0);
    }

    /**
     * Called right after following flips. For example, 41 followers and a new follow gives 42,
     * while 0 followers and an unfollow is clamped to 0 instead of -1.
     */
    final void adjustFollowerCount()
    {
        followerCount += following ? 1 : -1;
        if (followerCount < 0)
        {
            followerCount = 0;
        }
    }

    @Override
    protected final void onPrepareList()
    {
        super.onPrepareList();
        videoList.setPublisherId(publisherId);
    }

    final void showFollowerCount()
    {
        final TextView followersView = (TextView) videoList.findViewById(R.id.followers_number);
        final String text =
                OApplication.getInstance().getResources().getString(R.string.followers_str, followerCount);
        followersView.setText(text);
        followersView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onClick(final View v)
    {
        // Ignore rapid repeated clicks
        if (ClickGuard.isFastClick())
        {
            return;
        }

        switch (v.getId())
        {
            case R.id.follow_layout_circular:
            {
                // The flag is set before the login check, so further taps are ignored while the
                // login prompt is open.
                if (!followPending)
                {
                    followPending = true;
                    // Check login status
                    if (!CmLoginControl.getInstance().isLoggedIn())
                    {
                        CmLoginControl.getInstance().startLoginPrompt(this, 10002);
                    }
                    else
                    {
                        toggleFollow();
                    }
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * Sends the current following value as it stands; the field only flips in FollowToggleCallback
     * once the request succeeds.
     */
    private void toggleFollow()
    {
        if (getActivity() != null)
        {
            final LoginAccount account = CmLoginControl.getInstance().getLoginInfo();
            // Without stored account details no request is sent, and followPending is cleared so
            // the button works again.
            if (account == null)
            {
                followPending = false;
                return;
            }
            FollowCache.followPublisher(
                    account.getUserId(),
                    account.getToken(),
                    following,
                    publisherId,
                    new FollowToggleCallback(this));
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Code 10002 is the one the follow button passes to startLoginPrompt, so returning
            // from the login prompt carries on with the follow toggle.
            case 10002:
            {
                toggleFollow();
                break;
            }
            default:
            {
                break;
            }
        }
    }
}
