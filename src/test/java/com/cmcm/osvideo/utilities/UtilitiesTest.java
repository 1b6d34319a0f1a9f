/*
 * Calls the utility classes directly against the Robolectric application and its paused main
 * looper. Time rules are driven in three ways: by calendar values relative to now, by file
 * modification times, and by advancing the main looper's clock for the debounce and delayed posts.
 * Queue 1 is the one case checked on a separate thread.
 */
package com.cmcm.osvideo.utilities;

import com.cmcm.osvideo.StaticState;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules the jobs rest on: time, count and duration formats, the click debounce, the file
 * cache's expiry and the work queues.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void relativeTimeUsesTheFirstCalendarFieldThatDiffers() {
        // Two years back gives "2 years ago"; adding three years then puts the time one year ahead
        // of now, which is expected as a full date with HH:mm, here fixed at 09:05.
        final Calendar time = Calendar.getInstance();
        time.add(Calendar.YEAR, -2);
        assertEquals("2 years ago", CommonUtils.formatRelativeTime(context, time.getTimeInMillis()));
        time.add(Calendar.YEAR, 3);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 5);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(time.getTime()) + " 09:05",
                CommonUtils.formatRelativeTime(context, time.getTimeInMillis()));
    }

    @Test
    public void countsAndDurationsAreFormattedForTheRows() {
        // 1000 stays plain; 1999 gives 1.9k, cut down rather than rounded; one million is capped
        // at "999k+".
        assertEquals("1000", CommonUtils.formatCount(1000));
        assertEquals("1.9k", CommonUtils.formatCount(1999));
        assertEquals("999k+", CommonUtils.formatCount(1000000));
        // m:ss below an hour and h:mm:ss from 3600 on: 725 is 12 min 5 s, 3601 is 1 h 0 min 1 s.
        assertEquals("0:07", CommonUtils.formatDuration(7));
        assertEquals("12:05", CommonUtils.formatDuration(725));
        assertEquals("1:00:01", CommonUtils.formatDuration(3601));
    }

    @Test
    public void secondClickWithinTheWindowIsIgnored() {
        // Clears any click time left by earlier tests, so the first click counts as new.
        StaticState.reset();
        assertFalse(ClickGuard.isFastClick());
        assertTrue(ClickGuard.isFastClick());
        // Moves the main looper's clock by exactly the window; a click that far after the last one
        // counts as new.
        shadowOf(Looper.getMainLooper()).idleFor(ClickGuard.WINDOW_MS, TimeUnit.MILLISECONDS);
        assertFalse(ClickGuard.isFastClick());
    }

    @Test
    public void cachedFileExpiresAfterItsLifetime() throws Exception {
        final File file = new File(context.getFilesDir(), "entry");
        // A lifetime of 60,000 ms; moving the file's time 61 s back puts it one second past
        // expiry, so the read returns null.
        assertTrue(FileCache.writeCacheFile("feed", file, 60_000));
        assertEquals("feed", FileCache.readCacheFile(file));
        assertTrue(file.setLastModified(System.currentTimeMillis() - 61_000));
        assertNull(FileCache.readCacheFile(file));
        // A lifetime of -1 does not expire: even a modification time of 0 still reads back.
        assertTrue(FileCache.writeCacheFile("forever", file, -1));
        assertTrue(file.setLastModified(0));
        assertEquals("forever", FileCache.readCacheFile(file));
    }

    @Test
    public void writeThatCannotLockTheFileLeavesTheEntry() throws Exception {
        final File file = new File(context.getFilesDir(), "locked");
        assertTrue(FileCache.writeCacheFile("feed", file, -1));
        // A reader holds its shared lock while the writer starts.
        try (FileInputStream in = new FileInputStream(file);
             FileLock lock = in.getChannel().lock(0L, Long.MAX_VALUE, true)) {
            // The result is not asserted; only the content left afterwards is checked.
            FileCache.writeCacheFile("newer", file, -1);
        }
        // The entry written before the lock is still what a read returns.
        assertEquals("feed", FileCache.readCacheFile(file));
    }

    @Test
    public void queuesRunOnTheirOwnThreads() throws Exception {
        final List<String> ran = new ArrayList<>();
        ThreadUtils.execute(0, () -> ran.add("inline"));
        // Queue 0 ran the task at once, with no looper idling.
        assertEquals("queue 0 runs inline on the main thread", 1, ran.size());
        // Background queues run freely on their own threads under Robolectric.
        final Thread[] worker = new Thread[1];
        final CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.post(1, () -> {
            worker[0] = Thread.currentThread();
            done.countDown();
        });
        // The timeout makes a queue that never runs fail the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(worker[0] != Thread.currentThread());
        // A delayed task on queue 0 waits on the main looper: 999 ms is not enough, and one more
        // millisecond runs it as the second entry.
        ThreadUtils.postDelayed(0, () -> ran.add("later"), 1000);
        shadowOf(Looper.getMainLooper()).idleFor(999, TimeUnit.MILLISECONDS);
        assertEquals(1, ran.size());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals("later", ran.get(1));
    }
}
