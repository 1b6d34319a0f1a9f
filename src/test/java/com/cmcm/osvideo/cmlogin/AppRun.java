package com.cmcm.osvideo.cmlogin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.FollowCache;
import com.cmcm.osvideo.utilities.PrefStore;
import com.cmcm.recyclelibrary.RefreshRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Drives the app in the tests of the account area: the main screen, the login prompt, a restart of
 * the login state, and waiting for work on other threads.
 */
public final class AppRun {

    /** A new process: the login control is built again from what PrefStore kept. */
    public static void restartLogin() throws Exception {
        Constructor<CmLoginControl> create = CmLoginControl.class.getDeclaredConstructor();
        create.setAccessible(true);
        Field instance = CmLoginControl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, create.newInstance());
    }

    /** A first start: nothing saved, nobody logged in, nothing followed. */
    public static void startLoggedOut() throws Exception {
        PrefStore.getInstance().save("");
        restartLogin();
        FollowCache.clearFollows();
    }

    /** Opens the prompt as startLoginPrompt does and taps its login button; returns the prompt. */
    public static CmLoginPromptActivity logIn(Intent prompt) {
        CmLoginPromptActivity activity = Robolectric.buildActivity(CmLoginPromptActivity.class, prompt).setup().get();
        activity.findViewById(R.id.login_prompt_login_btn).performClick();
        idle();
        return activity;
    }

    public static CmLoginPromptActivity logIn() {
        return logIn(new Intent(RuntimeEnvironment.getApplication(), CmLoginPromptActivity.class));
    }

    /** Starts the main screen and waits until the home feed shows its rows. */
    public static OSVideoActivity startMain() {
        OSVideoActivity main = Robolectric.buildActivity(OSVideoActivity.class).setup().get();
        rowsOf(main.getCurrentFragment());
        return main;
    }

    /** The list of a feed page once it shows rows. */
    public static RecyclerView rowsOf(final Fragment page) {
        return waitFor(() -> {
            if (page.getView() == null) {
                return null;
            }
            RecyclerView rows = ((RefreshRecyclerView) page.getView().findViewById(R.id.recyclerView)).getRecyclerView();
            return rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.video_title) != null ? rows : null;
        });
    }

    /**
     * The loader, Volley and the content stand-in run on their own threads; their answers and the
     * pages' timed steps run on the main looper as its clock moves.
     */
    public static <T> T waitFor(Callable<T> condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        try {
            T value;
            while ((value = condition.call()) == null) {
                assertTrue("timed out", System.nanoTime() < end);
                idleFor(50);
                Thread.sleep(10);
            }
            return value;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a view whose click the app debounces, once the window of the last click has passed. */
    public static void tap(View view) {
        idleFor(600);
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
