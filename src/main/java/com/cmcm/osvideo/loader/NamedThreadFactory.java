/*
 * Creates the loader's worker threads, named OLoader-thread-1, -2 and so on from an atomic
 * counter. They go in the security manager's thread group, or else in the creating thread's group.
 */
package com.cmcm.osvideo.loader;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
    private final ThreadGroup group;
    private final AtomicInteger threadCounter = new AtomicInteger(1);
    private final String namePrefix;

    NamedThreadFactory() {
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
        namePrefix = "OLoader-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        // A stack size of 0 leaves the size to the platform. Each thread is forced to be
        // non-daemon and is given maximum priority.
        final Thread t = new Thread(group, r, namePrefix + threadCounter.getAndIncrement(), 0);
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        t.setPriority(Thread.MAX_PRIORITY);

        return t;
    }
}
