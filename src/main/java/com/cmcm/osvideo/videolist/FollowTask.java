package com.cmcm.osvideo.videolist;

import android.view.View;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LoginAccount;
import com.cmcm.osvideo.loader.ApiResponse;
import com.cmcm.osvideo.loader.FollowCache;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.ResponseListener;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.loader.bean.Publisher;
import com.cmcm.osvideo.player.utils.InfocReporter;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.view.FollowLayout;

/**
 * Follows the publisher of a row's video, or unfollows one already followed. It is kept as the
 * adapter's pending action, so a tap made while logged out is completed once the login is done.
 */
final class FollowTask implements Runnable {
    private final VideoListAdapter adapter;
    private final OVideo video;
    private final View view;

    FollowTask(VideoListAdapter adapter, OVideo video, View view) {
        this.adapter = adapter;
        this.video = video;
        this.view = view;
    }

    @Override
    public void run() {
        // Taken off before the request, so a later login does not send it a second time.
        adapter.pendingAction = null;
        LoginAccount account = CmLoginControl.getInstance().getLoginInfo();
        final Publisher publisher = video.getPublisher();
        if (account == null || publisher == null) {
            return;
        }
        FollowCache.followPublisher(account.getUserId(), account.getToken(),
                FollowCache.isFollowing(publisher.getId()), publisher.getId(),
                new ResponseListener<ApiResponse>() {
                    @Override
                    public void onSuccess(ORequest request, ApiResponse response) {
                        // FollowCache holds the new state once the server has taken it.
                        boolean followed = FollowCache.isFollowing(publisher.getId());
                        adapter.updateFollowState(publisher, followed);
                        adapter.setFollowLayoutState((FollowLayout) view, followed);
                        if (followed) {
                            InfocReporter.reportSubscribe(video,
                                    CommonUtils.getReportLocation(adapter.categoryId, null),
                                    publisher.getId(), publisher.getName());
                        }
                    }

                    @Override
                    public void onError(ORequest request, VolleyError error) {
                    }
                });
    }
}
