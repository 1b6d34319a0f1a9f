package com.cmcm.osvideo.view;

import android.animation.ValueAnimator;

/**
 * ValueAnimator that also carries an index and a label.
 */
final class AnimatorHolder extends android.animation.ValueAnimator {
	public int index;
	public String label;

	private AnimatorHolder() {}

	// Package-level entry point to the private constructor.
	AnimatorHolder(byte ignored) {
		this();
	}
}
