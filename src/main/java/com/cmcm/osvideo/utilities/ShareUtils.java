/*
 * Builds a plain-text ACTION_SEND intent with the video's title as subject and "title, newline,
 * link" as text, then opens the system chooser under that title.
 */
package com.cmcm.osvideo.utilities;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cmcm.osvideo.loader.bean.OVideo;

/**
 * Shares a video's title and link through the apps that take plain text.
 */
public final class ShareUtils {

    public static void shareVideo(Activity activity, String scenario, String uPack, OVideo video, String from) {
        if (activity == null || video == null) {
            return;
        }
        // Prefers the original URL and falls back to the video's own URL when the original is null
        // or empty.
        String link = TextUtils.isEmpty(video.getOriginalUrl()) ? video.getUrl() : video.getOriginalUrl();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, video.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, video.getTitle() + "\n" + link);
        activity.startActivity(Intent.createChooser(intent, video.getTitle()));
    }
}
