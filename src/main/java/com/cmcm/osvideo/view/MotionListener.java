package com.cmcm.osvideo.view;

import android.view.MotionEvent;

/**
 * Receives a MotionEvent passed on by whatever holds this listener.
 */
public interface MotionListener {
	void onMotionEvent(MotionEvent event);
}
