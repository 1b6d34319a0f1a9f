/*
 * Asks Glide to load one image URL as a bitmap into a ThumbnailTarget sized to the screen width
 * and a 1.78 width-to-height ratio; the target discards the bitmap.
 */
package com.cmcm.osvideo.loader;

import com.bumptech.glide.Glide;
import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.utilities.ScreenUtils;

final class LoadThumbnailTask implements Runnable {
    @Override
    public final void run() {
        ThumbnailTarget target  = new ThumbnailTarget(this);
        // The height is the width divided by 1.78 and truncated. A 1080-pixel-wide screen gives
        // 1080 / 1.78 = 606.7, so 606.
        target.setOverrideSize(ScreenUtils.getScreenWidth(), (int)((float)ScreenUtils.getScreenWidth() / 1.78f));
        Glide.with(OApplication.getInstance().getApplicationContext())
                .load(url)
                .asBitmap()
                .into(target);
    }

    LoadThumbnailTask(FileCachePreloader preloader, String url) {
        this.url = url;
    }

    private String url;
}
