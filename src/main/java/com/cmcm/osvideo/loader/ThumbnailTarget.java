package com.cmcm.osvideo.loader;

import android.graphics.Bitmap;

import com.cmcm.osvideo.view.OverrideSizeTarget;

/**
 * Target for thumbnail loads whose size is set by LoadThumbnailTask. It keeps no reference to the
 * loaded bitmap.
 */
final class ThumbnailTarget extends OverrideSizeTarget<Bitmap> {
    @Override
    public final void a(Object resource, android.support.v4.content.g transition) {
        // The loaded image is not used here
    }

    ThumbnailTarget(LoadThumbnailTask loadThumbnailTask) {
    }
}
