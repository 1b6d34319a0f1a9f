/*
 * Root frame that lets a listener take over a vertical drag that begins over the small player. On
 * a down inside the rectangle filled by the activity's detail controller, onInterceptTouchEvent
 * arms a handoff. On the first move past the paging touch slop it rewrites that move as a down,
 * gives it to the listener and claims the gesture. onTouchEvent then forwards later moves and ups
 * to the same listener, which is dropped when the view is hidden or detached.
 */
package com.cmcm.osvideo.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.cmcm.osvideo.OSVideoActivity;

public class OSRootView extends FrameLayout {
    private MotionListener moveListener;
    /**
     * Paging slop from the system configuration, in pixels; set only in onFinishInflate, so it
     * stays zero for a view built in code.
     */
    private float touchSlop;
    private float downY;
    /**
     * Cleared by a down outside the player and by a handoff, so a gesture is handed over at most
     * once.
     */
    private boolean canIntercept = true;
    /**
     * Reused on every down and filled by the detail controller.
     */
    private Rect bounds = new Rect();

    public OSRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OSRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OSRootView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
    }

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch(ev.getAction()) {
		  case MotionEvent.ACTION_DOWN:
		      float y = ev.getY();
		      boolean inPlayer = false;
		      // With no activity instance the down counts as outside, so nothing is intercepted.
		      if ( OSVideoActivity.getInstance() != null ) {
		          OSVideoActivity.getInstance().getDetailController().fillSmallPlayerRect( bounds );
		          // Only a down whose y lies strictly between the panel's top and bottom arms the
		          // handoff. Other downs disarm it, so a drag elsewhere is never taken.
		          if ( y > bounds.top
		              && y < bounds.bottom ) {
		              inPlayer = true;
		          }
		      }
		      if ( !inPlayer ) {
		          canIntercept = false;
		          result = super.onInterceptTouchEvent(ev);
		          break;
		      }
	          downY = ev.getY();
	          canIntercept = true;
	          result = super.onInterceptTouchEvent(ev);
	          break;
	      case MotionEvent.ACTION_MOVE:
	          if (moveListener != null && canIntercept) {
	              // The distance is truncated to whole pixels before the compare, e.g. 8.9 px
	              // counts as 8.
	              int ydiff = (int)Math.abs(ev.getY() - downY);
	              if (ydiff > touchSlop) {
	                  // Hand the vertical drag to the listener as a new gesture
	                  ev.setAction(MotionEvent.ACTION_DOWN);
	                  canIntercept = false;
	                  moveListener.onMotionEvent(ev);
	                  // Returning true makes the framework cancel the children's gesture and send
	                  // the rest of it to onTouchEvent.
	                  result = true;
	                  break;
	              }
	          }
	          
	      // Also reached by a move that falls through because no handoff was armed or the slop was
	      // not yet passed.
	      default:
	    	  result = super.onInterceptTouchEvent(ev);
		}
		return result;
	}
	
    public void setMoveListener(MotionListener listener) {
        moveListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Once the listener is null, neither the intercept nor onTouchEvent hands anything off
        // while hidden.
        if (visibility != VISIBLE) {
            moveListener = null;
        }
        super.setVisibility(visibility);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves and ups are reported as consumed when a listener exists; every other action,
        // including the down, gets FrameLayout's answer.
        boolean result = true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                if (moveListener != null) {
                    moveListener.onMotionEvent(event);
                    result = true;
                    break;
                }
                // without a listener, fall through to the default handling
            default:
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached root keeps no reference to the listener and hands nothing off until a new one
        // is set.
        moveListener = null;
    }
}
