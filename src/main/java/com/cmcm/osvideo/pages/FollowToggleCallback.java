/*
 * Handles the result of a follow or unfollow request sent by PublisherFragment. On success it
 * flips the fragment's follow flag, redraws the button and follower count, and clears the pending
 * flag. It also reports a subscribe event when the new state is following. On error it shows a
 * no-connection toast and clears the pending flag, so the button can be tapped again.
 */
package com.cmcm.osvideo.pages;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.ResponseListener;
import com.cmcm.osvideo.player.utils.InfocReporter;
import com.cmcm.osvideo.utilities.CommonUtils;

final class FollowToggleCallback implements ResponseListener
{
    private PublisherFragment fragment;

    FollowToggleCallback(PublisherFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(ORequest request, Object response)
    {
        // Only touches the fragment while it is attached to an activity.
        if (fragment.getActivity() != null)
        {
            fragment.following = !fragment.following;
            fragment.bindFollowButton();
            fragment.adjustFollowerCount();
            fragment.showFollowerCount();
            fragment.followPending = false;
            if (fragment.following)
            {
                InfocReporter.reportSubscribe(
                        null,
                        CommonUtils.getReportLocation("0x00fc0e0e", null),
                        fragment.publisherId,
                        fragment.publisherName);
            }
        }
    }

    @Override
    public final void onError(ORequest request, VolleyError error)
    {
        Toast.makeText(OApplication.getInstance(),
                R.string.net_no_connection,
                Toast.LENGTH_SHORT).show();
        fragment.followPending = false;
    }
}
