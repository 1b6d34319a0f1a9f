/*
 * Answers screen size and density questions from the application's DisplayMetrics, which are
 * fetched on first use and kept in a static field for later calls. Every getter returns 0 while
 * the application or its resources are unavailable, and nothing is cached in that case.
 */
package com.cmcm.osvideo.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cmcm.osvideo.OApplication;

public final class ScreenUtils {

    private static DisplayMetrics cachedMetrics = null;
    private static DisplayMetrics getDisplayMetrics() {
        if (cachedMetrics != null)
            return cachedMetrics;
        OApplication application = OApplication.getInstance();
        if (application == null) {
            return null;
        }
        Resources resources = application.getResources();
        if (resources == null) {
            return null;
        }
        cachedMetrics = resources.getDisplayMetrics();
        return cachedMetrics;
    }

    public static int getScreenWidth() {
        DisplayMetrics metrics = getDisplayMetrics();
        return metrics == null ? 0 : metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = getDisplayMetrics();
        return metrics == null ? 0 : metrics.heightPixels;
    }

    public static int dpToPx(float dp) {
        DisplayMetrics metrics = getDisplayMetrics();
        // applyDimension scales by density and the cast truncates: 1.5 dp at density 3.0 gives 4.5
        // and returns 4.
        return metrics == null ? 0 : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Estimates physical size from pixels and per-axis dpi, adding the status bar height to the
     * height. Example: 1080 x 1920 px at 480 dpi with a 72 px status bar gives 2.25 in by 4.15 in,
     * a diagonal of about 4.72 in.
     */
    public static double getScreenDiagonalInches() {
        DisplayMetrics metrics = getDisplayMetrics();
        if (metrics == null) {
            return 0;
        }
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        final float dpiX = metrics.xdpi;
        final float dpiY = metrics.ydpi;

        int statusBarHeight = 0;
        Context context = OApplication.getInstance().getApplicationContext();
        if (context != null) {
            statusBarHeight = CommonUtils.getStatusBarHeight(context);
        }
        final float widthInch  = width / dpiX;
        final float heightInch = (height + statusBarHeight) / dpiY;

        final double diagonal = Math.sqrt(Math.pow(widthInch, 2) + Math.pow(heightInch, 2));
        return diagonal;
    }

    /**
     * Returns the same value as getScreenWidth; both read the cached metrics.
     */
    public static int getDisplayWidth() {
        DisplayMetrics metrics = getDisplayMetrics();
        return metrics == null ? 0 : metrics.widthPixels;
    }

    public static int getDisplayHeight() {
        DisplayMetrics metrics = getDisplayMetrics();
        return metrics == null ? 0 : metrics.heightPixels;
    }
}
