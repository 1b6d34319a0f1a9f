package com.cmcm.osvideo.videolist;

import android.app.Activity;
import android.view.View;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.utilities.ClickGuard;
import com.cmcm.osvideo.utilities.ShareUtils;

/**
 * The one click listener of a video row: sends each control of the row to the adapter's action
 * for it. The row itself and its upper and lower bars only take the tap, so that it does not fall
 * through to the list; playing a row is the list's item click.
 */
final class VideoItemClickListener implements View.OnClickListener {
    private final VideoListAdapter adapter;

    VideoItemClickListener(VideoListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_image || id == R.id.user_name) {
            if (!ClickGuard.isFastClick()) {
                adapter.openPublisherPage(v.getContext(), v);
            }
        } else if (id == R.id.follow_layout) {
            if (!ClickGuard.isFastClick()) {
                adapter.onFollowClicked(v);
            }
        } else if (id == R.id.video_view_likes) {
            adapter.toggleLike(v);
        } else if (id == R.id.video_view_share) {
            ShareUtils.shareVideo((Activity) v.getContext(), adapter.categoryId, adapter.requestId,
                    (OVideo) v.getTag(R.id.video_view_share), null);
        } else if (id == R.id.video_title || id == R.id.video_click_count_youtube) {
            // The click count carries the video under the title's tag and opens the detail as the
            // title does.
            adapter.openVideoDetail(v, "1");
        } else if (id == R.id.video_view_comments) {
            adapter.openVideoDetail(v, "2");
        }
    }
}
