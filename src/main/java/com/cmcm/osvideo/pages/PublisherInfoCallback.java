/*
 * Receives the publisher profile requested by PublisherFragment and posts a FollowerCountUpdater
 * through ThreadUtils to apply its follower count. Errors are ignored, leaving the count as it
 * was.
 */
package com.cmcm.osvideo.pages;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.ResponseListener;
import com.cmcm.osvideo.loader.bean.AuthorProfile;
import com.cmcm.osvideo.utilities.ThreadUtils;

final class PublisherInfoCallback implements ResponseListener
{
    final PublisherFragment fragment;

    PublisherInfoCallback(PublisherFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(ORequest request, Object response)
    {
        final AuthorProfile info = (AuthorProfile) response;
        ThreadUtils.post(0, new FollowerCountUpdater(this, info));
    }

    @Override
    public final void onError(ORequest request, VolleyError error)
    {

    }
}
