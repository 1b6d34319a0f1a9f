package com.cmcm.osvideo.loader;

import com.bumptech.glide.g_2;
import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.utilities.ScreenUtil;

final class LoadThumbnailTask implements Runnable {
    @Override
    public final void run() {
        ThumbnailTarget target  = new ThumbnailTarget(this);
        // Height keeps a 1.78 width-to-height ratio, truncated. A 1080 wide screen gives 1080 /
        // 1.78 = 606.7, so 606.
        target.setOverrideSize(ScreenUtil.getScreenWidth(), (int)((float)ScreenUtil.getScreenWidth() / 1.78f));
        g_2.b(OApplication.getInstance().getApplicationContext())
                .a(url)
                .b()
                .a(target);
        target.f_();
    }

    LoadThumbnailTask(FileCachePreloader preloader, String url) {
        this.url = url;
    }

    private String url;
}
