package com.cmcm.osvideo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.osvideo.cmlogin.CmLoginActivity;
import com.cmcm.osvideo.host.youtube.ShadowYouTubeWebView;
import com.cmcm.osvideo.stubs.ContentServer;
import com.cmcm.recyclelibrary.RefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The start command (README): starts the content stand-in, launches the launch screen under
 * Robolectric, taps "Try it now", runs the looper until the home feed shows, prints the texts on
 * screen and saves a screenshot to target/screenshot.png.
 * Run: {@code mvn -B test -Dtest=StartApp} (its name keeps it out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowYouTubeWebView.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("content server: " + ContentServer.start());
        try {
            CmLoginActivity login = Robolectric.buildActivity(CmLoginActivity.class).setup().get();
            login.findViewById(R.id.text_try_it_now).performClick();
            Intent next = shadowOf(login).getNextStartedActivity();
            OSVideoActivity main = Robolectric.buildActivity(OSVideoActivity.class, next).setup().get();
            rowsOf(main.getCurrentFragment());
            // Lets the thumbnails arrive and the rows settle.
            runFor(1000);

            View screen = main.getWindow().getDecorView();
            printTexts(screen);
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screenshot.png");
        } finally {
            ContentServer.stop();
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The list of a feed page once it shows video rows. */
    static RecyclerView rowsOf(final Fragment page) {
        return waitFor(() -> {
            if (page.getView() == null) {
                return null;
            }
            RecyclerView rows = ((RefreshRecyclerView) page.getView().findViewById(R.id.recyclerView)).getRecyclerView();
            return rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.video_title) != null ? rows : null;
        });
    }

    /**
     * Runs the main looper until the condition gives a value. The loader, Volley and the stand-in
     * work on their own threads meanwhile.
     */
    static <T> T waitFor(Callable<T> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            T value;
            while ((value = condition.call()) == null) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                runFor(50);
                Thread.sleep(10);
            }
            return value;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper frame by frame for the given time. The pull header's scroller reposts
     * itself until the clock moves, so a plain idle() never ends while it scrolls.
     */
    static void runFor(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 16) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }
}
