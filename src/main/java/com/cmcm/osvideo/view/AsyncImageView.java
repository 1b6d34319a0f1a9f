/*
 * Shows images loaded from a URL through Glide, with a placeholder first and an optional short
 * fade-in when the bitmap arrives. Each load records the URL and start time, sizes the shared
 * imageTarget from the layout params and hands it to Glide. onResourceReady then stores the
 * bitmap, sets it and decides on the fade. When circular mode is on, onDraw clips the image to a
 * circle held in an offscreen bitmap. setImageBitmap and setImageResource mark that bitmap for
 * redraw through circleDirty.
 */
package com.cmcm.osvideo.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.R;

public class AsyncImageView extends ImageView {
    /**
     * When true, onDraw draws the image clipped to a circle with a thin ring. loadAvatar or
     * setCycleBitmap turns it on.
     */
    private boolean cycleBitmap;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap circleBitmap = null;
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private boolean circleDirty = true;
    /**
     * Starts at Long.MAX_VALUE, so the elapsed time checked in onResourceReady is negative and no
     * fade runs until a load has set a real start time.
     */
    long loadStartTime = Long.MAX_VALUE;
    boolean animateOnLoad = false;
    private ValueAnimator alphaAnimator;
    private String url;

    private OverrideSizeTarget<Bitmap> imageTarget
            = new OverrideSizeTarget<Bitmap>() {
        // Glide calls this when the bitmap is ready. The bitmap is kept in loadedBitmap so that a
        // repeat load of the same url can show it without a new request.
        @Override
        public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            AsyncImageView.this.loadedBitmap = resource;
            if (AsyncImageView.this.resizeToBitmap) {
                Bitmap bitmap = loadedBitmap;
                if(bitmap != null)
                {
                    // Keep the bitmap's aspect ratio for the current width
                    float ratio = ((float)bitmap.getHeight()) / ((float)bitmap.getWidth());
                    // The cast requires the parent to be a RelativeLayout. Example: a 1280x720
                    // bitmap with a width of 640 gives a ratio of 0.5625 and a height of 360.
                    RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) AsyncImageView.this.getLayoutParams();
                    layoutparams.height = (int)(ratio * (float)layoutparams.width);
                }
            }

            AsyncImageView.this.setImageBitmap(resource);
            // Fades only when animation was asked for and the load took over 100 ms, so results
            // that come back almost at once appear without the fade. Example: a load started at
            // 1000 ms and ready at 1250 ms has taken 250 ms, so it fades from 0.2 to 1.
            if (animateOnLoad && System.currentTimeMillis() - loadStartTime > 100L) {
                fadeIn(AsyncImageView.this);
            }
        }
    };
    Bitmap loadedBitmap;
    boolean resizeToBitmap;


    public AsyncImageView(Context context)
    {
        super(context);
        initAnimator();
    }

    public AsyncImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAnimator();
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initAnimator();
    }

    /**
     * Both image setters mark the circular cache stale, so the next circular onDraw rebuilds it
     * from the new image.
     */
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);
        circleDirty = true;
    }

    public void setImageResource(int resId)
    {
        super.setImageResource(resId);
        circleDirty = true;
    }

    protected void onDraw(Canvas canvas)
    {
        if ((!cycleBitmap) || (getDrawable() == null))
        {
            super.onDraw(canvas);
            return;
        }
        // The cache keeps the size of the first canvas it saw, since it is only created while
        // null.
        if (circleBitmap == null) {
            circleBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        }
        if (circleDirty)
        {
            // Render the drawable clipped to a circle into the cached bitmap
            Canvas circleCanvas = new Canvas(circleBitmap);
            int cx = canvas.getWidth() / 2;
            int cy = canvas.getHeight() / 2;
            int radius = Math.min(cx, cy);
            // The ring below leaves the paint in STROKE, and the cache still holds the previous
            // image, so both are reset before the mask is drawn.
            circleBitmap.eraseColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setXfermode(null);
            circleCanvas.drawCircle(cx, cy, radius, paint);
            // With SRC_IN, the bitmap drawn next keeps its pixels only where the white circle
            // lies, which cuts the image to the circle.
            paint.setXfermode(xfermode);
            // Requires the drawable to be a BitmapDrawable; any other drawable type makes this
            // cast throw. On a null bitmap circleDirty stays true, so the next draw tries again.
            Bitmap source = ((BitmapDrawable)getDrawable()).getBitmap();
            if (source == null)
            {
                super.onDraw(canvas);
                return;
            }
            // The whole source is stretched to the full canvas rather than cropped, so a
            // non-square image is scaled unevenly before the mask.
            circleCanvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
            circleDirty = false;
        }
        // Example of the ring below: a 100x80 view gives a centre of (50, 40) and a radius of 40,
        // so a 0.5 px stroke is drawn on a circle of radius 39.5, just inside the clipped edge.
        canvas.drawBitmap(circleBitmap, 0.0F, 0.0F, null);
        int cx = canvas.getWidth() / 2;
        int cy = canvas.getHeight() / 2;
        int radius = Math.min(cx, cy);
        paint.setColor(1291845632);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5F);
        paint.setAntiAlias(true);
        paint.setXfermode(null);
        canvas.drawCircle(cx, cy, 0.5F + (radius - 1), paint);
        paint.setXfermode(xfermode);
    }

    private void initAnimator()
    {
        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", new float[] { 0.0F, 1.0F });
        alphaAnimator.setDuration(500L);
        alphaAnimator.setStartDelay(0L);
    }

    public final void loadImage(String imageUrl, int placeholder)
    {
        loadImageInternal(imageUrl, placeholder, false, false);
    }

    public final void loadImageAnimated(String imageUrl, int placeholder, boolean animate)
    {
        loadImageInternal(imageUrl, placeholder, false, animate);
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    private void loadImageInternal(String imageUrl, int placeholder, boolean resize, boolean animate)
    {
        loadStartTime = System.currentTimeMillis();
        resizeToBitmap = false;
        animateOnLoad = animate;
        // A request is skipped only when the same String object as the last url was passed and its
        // bitmap has already arrived. An equal string from another source still loads again.
        if ((url == imageUrl) && (loadedBitmap != null))
        {
            setImageBitmap(loadedBitmap);
            return;
        }
        loadedBitmap = null;
        url = imageUrl;
        setImageResource(placeholder);

        // getLayoutParams must not be null, so the view has to be in a parent before loading.
        // MATCH_PARENT and WRAP_CONTENT are negative, so either one falls to the Integer.MIN_VALUE
        // branch.
        ViewGroup.LayoutParams layoutparams = getLayoutParams();
        if(layoutparams.width > 0 && layoutparams.height > 0)
        {
            imageTarget.setOverrideSize(layoutparams.width, layoutparams.height);
        } else
        {
            imageTarget.setOverrideSize(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }

        Glide.with(OApplication.getInstance().getApplicationContext()).load(imageUrl).asBitmap().into(imageTarget);
    }

    /**
     * Always shows R.drawable.me_default_avatar while loading and switches on circular mode, which
     * stays on for later loads until setCycleBitmap(false). It leaves loadStartTime and
     * animateOnLoad as earlier calls set them, so any fade on arrival follows the last
     * loadImageInternal call.
     */
    public final void loadAvatar(String imageUrl, int placeholder, boolean animate)
    {
        url = imageUrl;
        setImageResource(R.drawable.me_default_avatar);

        ViewGroup.LayoutParams layoutparams = getLayoutParams();
        if(layoutparams.width > 0 && layoutparams.height > 0)
        {
            imageTarget.setOverrideSize(layoutparams.width, layoutparams.height);
        } else
        {
            imageTarget.setOverrideSize(Integer.MIN_VALUE, Integer.MIN_VALUE);
        }

        setCycleBitmap(true);
        Glide.with(OApplication.getInstance().getApplicationContext()).load(imageUrl).asBitmap().into(imageTarget);
    }

    public void setCycleBitmap(boolean cycle)
    {
        cycleBitmap = cycle;
    }

    public static void fadeIn(View view)
    {
        // Alpha is set to 0.2 before the 300 ms animation starts, so the view does not flash at
        // full opacity first.
        view.setAlpha(0.2F);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[] { 0.2F, 1.0F });
        animator.setDuration(300L);
        animator.start();
    }
}
