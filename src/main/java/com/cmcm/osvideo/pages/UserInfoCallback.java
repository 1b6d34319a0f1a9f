/*
 * Receives the signed-in user's profile requested by MeInfoFragment.initView and writes its
 * following count into the page, replacing the value read from FollowCache. Errors change nothing.
 */
package com.cmcm.osvideo.pages;

import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.ResponseListener;
import com.cmcm.osvideo.loader.bean.AuthorProfile;
import com.cmcm.osvideo.utilities.Logger;

final class UserInfoCallback implements ResponseListener
{
    private MeInfoFragment fragment;

    UserInfoCallback(MeInfoFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(ORequest request, Object response)
    {
        final AuthorProfile info = (AuthorProfile) response;

        Logger.log("MeInfoFragment", "requestUserInfo onSuccess");
        // The response may arrive after the page is detached or its view destroyed, so both are
        // checked before touching the view.
        if (fragment.getActivity() != null && fragment.getView() != null)
        {
            final TextView followingText =
                    (TextView) fragment.getView().findViewById(R.id.me_following_count);
            followingText.setText(String.valueOf(info.getFollowingCount()));
        }
    }

    @Override
    public final void onError(ORequest request, VolleyError error)
    {
        // nothing to do
    }
}
