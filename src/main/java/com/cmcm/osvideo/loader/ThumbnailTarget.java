/*
 * A Glide bitmap target that does nothing with the loaded image; its size comes from
 * setOverrideSize in LoadThumbnailTask.
 */
package com.cmcm.osvideo.loader;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.cmcm.osvideo.view.OverrideSizeTarget;

final class ThumbnailTarget extends OverrideSizeTarget<Bitmap> {
    @Override
    public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        // The loaded image is not used here
    }

    ThumbnailTarget(LoadThumbnailTask loadThumbnailTask) {
    }
}
