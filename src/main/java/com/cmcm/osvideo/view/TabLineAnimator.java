/*
 * Shows or hides a tab bar by animating its bottom margin over 300ms, between 0 (shown) and minus
 * tabHeight (hidden). The parent must use LinearLayout.LayoutParams, and this object changes them
 * in place.
 */
package com.cmcm.osvideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cmcm.osvideo.R;

public final class TabLineAnimator {
	private ViewGroup parent;
	private int tabHeight;
	private LinearLayout.LayoutParams layoutParams;

	public TabLineAnimator(ViewGroup parent) {
		this.parent = parent;
		tabHeight = parent.getResources().getDimensionPixelSize(R.dimen.os_video_tab_and_line_height);
		layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
	}

	ValueAnimator animator;
	public final void animateShow(boolean show) {
		// Skips the call when the margin is already at the target and no animation is running.
		if (show && getBottomMargin() == 0 && animator == null ||
				!show && getBottomMargin() == -tabHeight && animator == null) {
			return;
		}

		// Listeners are removed before cancel, so the old animation applies no further margin.
		if (animator != null) {
			animator.removeAllUpdateListeners();
			animator.removeAllListeners();
			animator.cancel();
		}

		// Starts from the current margin. If hiding stops at -20 of a 60px bar, a show call
		// animates from -20 to 0.
		animator = ValueAnimator.ofInt(getBottomMargin(), show ? 0 : -tabHeight);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public final void onAnimationUpdate(ValueAnimator anim) {
				int margin = (Integer) anim.getAnimatedValue();
				setBottomMargin(margin);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public final void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Setting animator to null marks the bar as idle for the check at the start of
				// animateShow.
				animator = null;
			}
		});
		animator.setDuration(300);
		animator.start();
	}

	private int getBottomMargin() {
		return parent == null ? 0 : layoutParams.bottomMargin;
	}

	public final void setBottomMargin(int bottomMargin) {
		// Clamps to the range from minus tabHeight to 0. With tabHeight 60, -75 becomes -60 and 10
		// becomes 0.
		bottomMargin = bottomMargin > 0 ? 0 : bottomMargin < -tabHeight ? -tabHeight : bottomMargin;
		layoutParams.bottomMargin = bottomMargin;
		parent.requestLayout();
	}
}
