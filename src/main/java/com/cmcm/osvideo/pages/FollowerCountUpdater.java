/*
 * Runnable posted by PublisherInfoCallback that copies the loaded profile's follower count into
 * the publisher page and shows it, doing nothing once the page is detached.
 */
package com.cmcm.osvideo.pages;

import com.cmcm.osvideo.loader.bean.AuthorProfile;

final class FollowerCountUpdater implements Runnable
{
    private PublisherInfoCallback callback;
    private AuthorProfile info;

    FollowerCountUpdater(PublisherInfoCallback callback, AuthorProfile info)
    {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public final void run()
    {
        if (callback.fragment.getActivity() != null)
        {
            callback.fragment.followerCount = info.getFollowerCount();
            callback.fragment.showFollowerCount();
        }
    }
}
