package com.cmcm.osvideo.utilities;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Numbered work queues: 0 is the main (UI) looper, 1 the background worker for disk and cache
 * work, 3 the background looper of the service and the analytics logger.
 */
public final class ThreadUtils {

    private static final Handler[] handlers = new Handler[4];

    /**
     * Background queues start their thread on first use, and again if their looper has quit.
     */
    public static synchronized Handler getHandler(int queue) {
        if (handlers[queue] == null || !handlers[queue].getLooper().getThread().isAlive()
                || (queue == 0 && handlers[queue].getLooper() != Looper.getMainLooper())) {
            if (queue == 0) {
                handlers[queue] = new Handler(Looper.getMainLooper());
            } else {
                HandlerThread thread = new HandlerThread("OSVideo-queue-" + queue);
                thread.start();
                handlers[queue] = new Handler(thread.getLooper());
            }
        }
        return handlers[queue];
    }

    public static void post(int queue, Runnable task) {
        getHandler(queue).post(task);
    }

    public static void post(int queue, Runnable task, long delayMs) {
        getHandler(queue).postDelayed(task, delayMs);
    }

    public static void postDelayed(int queue, Runnable task, long delayMs) {
        getHandler(queue).postDelayed(task, delayMs);
    }

    /**
     * Runs the task at once when the caller is already on that queue's thread, else posts it.
     */
    public static void execute(int queue, Runnable task) {
        if (isQueueThread(queue)) {
            task.run();
        } else {
            post(queue, task);
        }
    }

    public static void cancel(int queue, Runnable task) {
        getHandler(queue).removeCallbacks(task);
    }

    /**
     * Whether the calling thread is the thread of the given queue.
     */
    public static boolean isQueueThread(int queue) {
        return getHandler(queue).getLooper() == Looper.myLooper();
    }
}
