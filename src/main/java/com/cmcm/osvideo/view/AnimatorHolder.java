package com.cmcm.osvideo.view;

import android.animation.ValueAnimator;

/**
 * ValueAnimator that also carries the list item's Y and content id that a detail transition starts
 * from and returns to.
 */
final class AnimatorHolder extends ValueAnimator {
	public int itemY;
	public String contentId;

	AnimatorHolder() {}
}
