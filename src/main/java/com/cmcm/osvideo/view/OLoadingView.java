/*
 * Draws an endless loading animation on a closed triangular track that points right. After the
 * first layout pass, a one-shot global layout listener sizes the stroke and builds and measures
 * the track. Each onDraw then advances a progress value and maps it through an easing curve to a
 * distance along the track. It strokes the track from a moving head point round to a tail point
 * one sixth of the track behind it. Redraws chain through postInvalidate while animating is set;
 * visibility changes start and stop the chain, and detach and reattach pause and resume it.
 */
package com.cmcm.osvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

import com.cmcm.osvideo.utilities.CommonUtils;

public class OLoadingView extends View {
	private boolean animating = false;
	/**
	 * resumePending records that the view was animating when it was detached, so reattaching
	 * restarts the loop that detaching stopped.
	 */
	private boolean resumePending = false;
	

	/**
	 * Set by the layout listener; segmentLength is one sixth of the measured length, e.g. a 300 px
	 * track gives a 50 px segment, the stretch between tail and head that is left undrawn.
	 */
	int pathLength = 0, segmentLength = 0, strokeWidth = -1;
	private float position = 0.0f, progress = 0f;
	private float[] headPos = new float[2], tailPos = new float[2];
	Path trackPath = null, visiblePath = null;
	PathMeasure pathMeasure = null;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Interpolator interpolator = new FastOutSlowInInterpolator();

	public OLoadingView(Context context) {
		super(context);
	}

	public OLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed on its first call, so the track is built once, from the first measured
				// size.
				CommonUtils.removeGlobalLayoutListener(OLoadingView.this, this);
				// Build the triangular track once the view size is known
				strokeWidth = getWidth() / 8;
				paint.setStrokeWidth(strokeWidth);
				paint.setColor(0xffe0e0e0);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setPathEffect(new CornerPathEffect(strokeWidth / 4));

				trackPath = new Path();
				// The left corners are inset by half the stroke so the round caps and joins are
				// not clipped at the left, top and bottom edges.
				trackPath.moveTo(strokeWidth / 2, strokeWidth / 2);
				trackPath.lineTo(getWidth() * 0.78f, getHeight() / 2);
				trackPath.lineTo(strokeWidth / 2, getHeight() - strokeWidth / 2);
				trackPath.lineTo(strokeWidth / 2, strokeWidth / 2);
				trackPath.close();
				// forceClosed true makes the measured length include the closing left edge.
				pathMeasure = new PathMeasure(trackPath, true);
				pathLength = (int) pathMeasure.getLength();
				segmentLength = (int) (pathLength / 6f);
				visiblePath = new Path();
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (resumePending) {
			animating = true;
			resumePending = false;
			postInvalidate();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animating) {
			resumePending = animating;
			animating = false;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			animating = true;
			postInvalidate();
		} else {
			animating = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Each frame adds 0.008, so a lap takes about 125 frames before progress passes 1 and both
		// values restart at zero.
		progress += 0.008f;

		position = interpolator.getInterpolation(progress) * pathLength;
		if (progress > 1) {
			progress = 0;
			position = 0;
		}

		// Shifts the head back by a sixth less half a segment; on a 300 px track that is -50 + 25
		// = -25, so position 0 becomes -25 and wraps to 275 below.
		position = position - pathLength / 6 + segmentLength / 2;
		if (position < 0) {
			position = pathLength + position;
		}
		pathMeasure.getPosTan(position, headPos, null);

		// When the tail would fall before the start of the track, its distance wraps past the end,
		// e.g. head 20 with segment 50 gives tail 270 on a 300 px track.
		if ((position - segmentLength) >= 0) {
			pathMeasure.getPosTan(position - segmentLength, tailPos, null);
		} else {
			pathMeasure.getPosTan(pathLength + position - segmentLength, tailPos, null);
		}

		// The visible path is rebuilt each frame from the head forward to the tail through every
		// vertex between them; the branch is chosen by which edge holds the head.
		visiblePath.rewind();
		visiblePath.moveTo(headPos[0], headPos[1]);

		// Head on the left edge, which the track climbs from bottom to top: the path runs up to
		// the top-left corner, across to the apex, and down to the bottom-left corner only when
		// the tail is also on the left edge.
		if (headPos[0] == strokeWidth / 2) {
			visiblePath.lineTo(strokeWidth / 2, strokeWidth / 2);
			visiblePath.lineTo(getWidth() * 0.78f, getHeight() / 2);
			if (tailPos[0] == strokeWidth / 2) {
				visiblePath.lineTo(strokeWidth / 2, getHeight() - strokeWidth / 2);
			}
			visiblePath.lineTo(tailPos[0], tailPos[1]);
		} else if (headPos[1] < getHeight() / 2) {
			// Head on the upper edge, heading for the apex: the path passes the apex and the
			// bottom-left corner, and goes round to the top-left only when the tail is on the
			// upper edge too.
			visiblePath.lineTo(getWidth() * 0.78f, getHeight() / 2);
			visiblePath.lineTo(strokeWidth / 2, getHeight() - strokeWidth / 2);
			if (tailPos[0] != strokeWidth / 2 && tailPos[1] < getHeight() / 2) {
				visiblePath.lineTo(strokeWidth / 2, strokeWidth / 2);
			}
			visiblePath.lineTo(tailPos[0], tailPos[1]);
		} else {
			// Head on the lower edge: the path passes the bottom-left and top-left corners, and
			// goes on to the apex only when the tail lies below the middle line.
			visiblePath.lineTo(strokeWidth / 2, getHeight() - strokeWidth / 2);
			visiblePath.lineTo(strokeWidth / 2, strokeWidth / 2);
			if (tailPos[1] > getHeight() / 2) {
				visiblePath.lineTo(getWidth() * 0.78f, getHeight() / 2);
			}
			visiblePath.lineTo(tailPos[0], tailPos[1]);
		}
		canvas.drawPath(visiblePath, paint);

		// Clearing animating is how setVisibility and detach halt the loop; the frame in hand is
		// still drawn.
		if (animating) {
			postInvalidate();
		}
	}
}
