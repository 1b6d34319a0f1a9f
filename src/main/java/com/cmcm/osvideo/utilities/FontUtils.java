/*
 * Loads one typeface from the app's assets in the background and applies it to text views. Views
 * that ask before the load finishes are queued in pendingViews. Once the typeface exists, a
 * follow-up task applies it to every queued view and drops the queue. typeface and pendingViews
 * are shared static state guarded by the class lock in loadTypeface and applyTypeface.
 */
package com.cmcm.osvideo.utilities;

import android.graphics.Typeface;
import android.widget.TextView;

import com.cmcm.osvideo.OApplication;

import java.util.ArrayList;

public class FontUtils {
    static Typeface typeface = null;
    static ArrayList<TextView> pendingViews;

    public static void loadTypeface() {
        synchronized (FontUtils.class) {
            if (typeface == null) {
                // Schedules a load only while no typeface exists. The asset is read in a task
                // given to ThreadUtils with id 1, and the queued views are updated in one given
                // with id 0.
                ThreadUtils.execute(1, new Runnable() {
                    @Override
                    public void run() {
                        synchronized (FontUtils.class) {
                            typeface = Typeface.createFromAsset(OApplication.getInstance().getAssets(), "LobsterTwo-BoldItalic.otf");
                            ThreadUtils.execute(0, new Runnable(){
                                @Override
                                public void run() {
                                    if (pendingViews != null && !pendingViews.isEmpty()) {
                                        for (TextView view : pendingViews) {
                                            view.setTypeface(typeface);
                                        }
                                        pendingViews.clear();
                                        pendingViews = null;
                                    }
                                }
                            });

                        }
                    }
                });
            }
        }
    }

    /**
     * Restores the platform default typeface, undoing applyTypeface.
     */
    public static void resetTypeface(TextView view) {
        view.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Applies the font at once when it is loaded, and otherwise queues the view to be styled when
     * loading completes.
     */
    public static void applyTypeface(final TextView view) {
        synchronized (FontUtils.class) {
            if (typeface != null) {
                view.setTypeface(typeface);
            } else {
                if (pendingViews == null){
                    pendingViews = new ArrayList<TextView>();
                }
                pendingViews.add(view);
            }
        }
    }
}
