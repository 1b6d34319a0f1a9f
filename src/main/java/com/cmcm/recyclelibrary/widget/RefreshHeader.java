/*
 * Pull-to-refresh header whose arrow flips as the pull crosses the refresh offset, spins during a
 * refresh and hides on completion or reset. A label shows how long ago the last refresh completed.
 * That time is stored in SharedPreferences under a caller-supplied key and cached in
 * lastUpdateMillis. An UpdateTicker re-renders the label every second from prepare until refresh
 * begins or the header resets. Without a key, no time is saved and the label stays hidden.
 */
package com.cmcm.recyclelibrary.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.osvideo.R;
import com.cmcm.recyclelibrary.HeaderAttributes;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshHeader extends FrameLayout implements PtrUIHandler {

    private RotateAnimation refreshAnimation;
    /**
     * The flip animations are rebuilt by createAnimations whenever rotateAniTime changes. An
     * animation already attached to the arrow keeps its old duration.
     */
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;
    private View arrowView;
    private TextView titleText;
    private TextView lastUpdateText;

    /**
     * One full spin of the arrow every 500 ms during a refresh.
     */
    private int refreshAniTime = 500;
    private int rotateAniTime = 150; // default

    private String lastUpdateKey;
    private UpdateTicker updateTicker;

    // 保存上一次刷新的时间, 用于和当前时间对比, 刷新文案
    private long lastUpdateMillis = -1L;

    /**
     * Static, so all headers share one formatter. It is used only for updates more than 24 hours
     * old.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * True from reset and prepare, false once a refresh begins. The label therefore hides during
     * the refresh itself.
     */
    private boolean lastUpdateVisible;

    public RefreshHeader(Context context) {
        super(context);
        pending = false;
        updateTicker = new UpdateTicker(this);
        init(null);
    }

    public RefreshHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pending = false;
        updateTicker = new UpdateTicker(this);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Overrides the 150 ms default only when the attribute resolves. With attrs null, as from
        // the one-argument constructor, the default usually stays.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, HeaderAttributes.PtrClassicHeader, 0, 0);
        if (arr != null) {
            rotateAniTime = arr.getInt(HeaderAttributes.PtrClassicHeader_ptr_rotate_ani_time, rotateAniTime);
            arr.recycle();
        }
        // Must run before the first flip. It reads rotateAniTime, which was just resolved.
        createAnimations();
        // Inflating with this as root attaches the views and returns this, so the lookups below
        // search this header.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.recycle_refresh_header, this);
        arrowView = header.findViewById(R.id.recycle_header_arrow);
        titleText = (TextView) header.findViewById(R.id.recycle_header_title);
        lastUpdateText = (TextView) header.findViewById(R.id.recycle_header_last_update);
        View progressView = header.findViewById(R.id.recycle_header_progress);
        // The separate progress view is never shown; the arrow itself spins to show a refresh in
        // progress.
        progressView.setVisibility(View.GONE);
        View arrowImageLayout = header.findViewById(R.id.recycle_header_arrow_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrowImageLayout.getLayoutParams();
        // Centres the arrow block by editing its params in place, before the first layout uses
        // them.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The arrow starts hidden until onUIRefreshPrepare makes it visible.
        hideArrow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the repeat and drops any queued tick. Without this, a posted tick could still
        // refresh the label after detach.
        if (updateTicker != null) {
            updateTicker.running = false;
            updateTicker.header.removeCallbacks(updateTicker);
        }
    }

    public void setRotateAniTime(int time) {
        // A zero or unchanged time is ignored. Any other value, negative included, rebuilds all
        // three animations.
        if (time == rotateAniTime || time == 0) {
            return;
        }
        rotateAniTime = time;
        createAnimations();
    }

    // 刷新更新时间的key
    public void setLastUpdateTimeKey(String key) {
        // An empty key is ignored, so the previous key stays in force.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        lastUpdateKey = key;
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        // Uses the object's runtime class name, so every instance of that class shares one stored
        // timestamp.
        setLastUpdateTimeKey(object.getClass().getName());
    }

    private void createAnimations() {
        // Flip up: 0 to -180 degrees about the centre. setFillAfter keeps the arrow turned once it
        // ends, and flipDown undoes it from -180 back to 0.
        flipUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(rotateAniTime);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(rotateAniTime);
        flipDownAnimation.setFillAfter(true);

        refreshAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setDuration(refreshAniTime);
        refreshAnimation.setFillAfter(true);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setRepeatMode(Animation.RESTART);
    }

    private void hideArrow() {
        // Clearing drops the fill-after rotation, so the arrow returns to its unrotated pose when
        // shown again.
        arrowView.clearAnimation();
        arrowView.setVisibility(INVISIBLE);
    }

    @Override
    public final void onUIReset(PtrFrameLayout frame) {
        // Stops reposting but removes nothing, so one queued tick may still run once and refresh
        // the label.
        updateTicker.running = false;
        hideArrow();
        lastUpdateVisible = true;
        refreshLastUpdateText();
    }

    @Override
    public final void onUIRefreshPrepare(final PtrFrameLayout frame) {

        lastUpdateVisible = true;
        // Shows the last-update text now and refreshes it every second while pulling.
        updateTicker.running = true;
        // Removing first keeps exactly one tick chain. Calling run directly then shows the label
        // now and posts the next tick.
        removeCallbacks(updateTicker);
        updateTicker.run();

        arrowView.setVisibility(VISIBLE);
    }

    @Override
    public final void onUIRefreshBegin(PtrFrameLayout frame) {
        lastUpdateVisible = false;
        updateTicker.running = false;
        arrowView.clearAnimation();
        // Clears any filled flip rotation before starting the endless spin.
        arrowView.startAnimation(refreshAnimation);
    }

    @Override
    public final void onUIRefreshComplete(final PtrFrameLayout frame) {
        hideArrow();
        // Updates the cache and writes asynchronously with apply, so later label renders use the
        // new time without reading preferences.
        if (!TextUtils.isEmpty(lastUpdateKey)) {
            lastUpdateMillis = new Date().getTime();
            getContext().getSharedPreferences("cube_ptr_classic_last_update", Context.MODE_PRIVATE).edit().putLong(lastUpdateKey, lastUpdateMillis).apply();
        }
    }

    /**
     * Package-private so UpdateTicker can call it.
     */
    final void refreshLastUpdateText() {
        if (TextUtils.isEmpty(lastUpdateKey) || !lastUpdateVisible) {
            lastUpdateText.setVisibility(GONE);
        } else {
            String time = getLastUpdateTime();
            if (TextUtils.isEmpty(time)) {
                lastUpdateText.setVisibility(GONE);
            } else {
                lastUpdateText.setVisibility(VISIBLE);
                lastUpdateText.setText(time);
            }
        }
    }

    private String getLastUpdateTime() {
        String text = null;

        // -1 means nothing is loaded yet. Preferences are read only then. If nothing is stored,
        // the value stays -1 and is read again on the next call.
        if (lastUpdateMillis == -1 && !TextUtils.isEmpty(lastUpdateKey)) {
            SharedPreferences spf = getContext().getSharedPreferences("cube_ptr_classic_last_update", Context.MODE_PRIVATE);
            lastUpdateMillis = spf.getLong(lastUpdateKey, -1L);
        }

        if (lastUpdateMillis != -1) {
            long nowMillis = new Date().getTime();

            long diffMillis = nowMillis - lastUpdateMillis;

            int diffSec = (int) (diffMillis / 1000);    // 秒
            // Example: a 45,300 ms gap gives diffSec 45, so the text reads 45 seconds. A gap under
            // 1000 ms gives 0 and a negative gap fails the test; either way null is returned and
            // the label hides.
            if (diffMillis >= 0 && diffSec > 0) {

                StringBuilder sb = new StringBuilder();

                sb.append(getContext().getString(R.string.recycle_last_update));

                if (diffSec < 60) {
                    sb.append(diffSec + getContext().getString(R.string.recycle_seconds_ago));
                } else {

                    int diffMin = diffSec / 60; // 分
                    // Strictly more than 60, so exactly 60 minutes still shows as minutes.
                    // Example: 9000 s gives diffMin 150 and diffHour 2.
                    if (diffMin > 60) {

                        int diffHour = diffMin / 60;
                        // Example: 90,000 s gives diffMin 1500 and diffHour 25, so the absolute
                        // date is shown. A diffHour of 24 still shows as hours.
                        if (diffHour > 24) {

                            Date date = new Date(lastUpdateMillis);
                            sb.append(timeFormat.format(date));

                        } else {
                            sb.append(diffHour + getContext().getString(R.string.recycle_hours_ago));
                        }
                    } else {
                        sb.append(diffMin + getContext().getString(R.string.recycle_minutes_ago));
                    }
                }

                text = sb.toString();
            }
        }

        return text;
    }

    private boolean pending;

    @Override
    public final void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Flips the arrow when the position crosses the refresh offset in either direction, but
        // only while touched and preparing.
        final int offsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // Uses strict and non-strict bounds. With an offset of 100, moving from 100 to 99 flips
        // down and from 100 to 101 flips up. Moving from 95 to 100 does nothing until the next
        // move past 100.
        if (currentPos < offsetToRefresh && lastPos >= offsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                if (arrowView != null) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(flipDownAnimation);
                }
            }
        } else if (currentPos > offsetToRefresh && lastPos <= offsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                if (arrowView != null) {
                    arrowView.clearAnimation();
                    arrowView.startAnimation(flipUpAnimation);
                }
            }
        }
    }
}
