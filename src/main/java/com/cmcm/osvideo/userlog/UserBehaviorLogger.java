/*
 * Queues click events and report requests as posted tasks and holds them until initialize's task
 * has run, then hands them to the infoc reporter. A shared singleton carries three flags. ready is
 * set by initialize, initialized is set by the first ready task that runs initInfoc, and slowMode
 * is captured in initInfoc. Tasks that find ready false re-post themselves after 5000. In slow
 * mode they are delayed a further 30000.
 */
package com.cmcm.osvideo.userlog;

import android.text.TextUtils;

import com.cmcm.osvideo.userlog.impl.InfocConfigImpl;
import com.cmcm.osvideo.userlog.impl.InfocServerController;
import com.cmcm.osvideo.userlog.kinfoc.InfocProcess;
import com.cmcm.osvideo.userlog.kinfoc.InfocReporter;
import com.cmcm.osvideo.userlog.kinfoc.base.InfocConfigBase;
import com.cmcm.osvideo.userlog.kinfoc.base.InfocServerControllerBase;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.utilities.SlowModeState;
import com.cmcm.osvideo.utilities.ThreadUtils;

public class UserBehaviorLogger {
    /**
     * Created lazily by getInstance; the flags below are plain fields read and written from posted
     * tasks.
     */
    private static UserBehaviorLogger instance = null;

    boolean slowMode = false;
    boolean initialized = false;
    boolean ready = false;

    private UserBehaviorLogger() {
    }

    public static UserBehaviorLogger getInstance() {
        // Fast path without locking; the synchronized block below creates the instance only while
        // it is still null.
        if (instance != null) {
            return instance;
        }

        synchronized (UserBehaviorLogger.class) {
            if (instance == null) {
                instance = new UserBehaviorLogger();
            }
        }

        return instance;
    }

    /**
     * Passes the process name suffix to infoc and marks the logger ready.
     */
    public static void initialize() {
        postTask(new Runnable() {
            @Override
            public final void run() {
                // ready is set only after InfocProcess.init has the suffix, so queued events keep
                // waiting until then.
                String suffix = CommonUtils.getSuffixAfterColon(CommonUtils.getProcessName());
                InfocProcess.init(suffix);
                UserBehaviorLogger.getInstance().ready = true;
            }
        }, 0);
    }

    /**
     * Queues an event for reporting.
     *
     * @param args
     *            a list of string pairs. like: "key1", "value1", "key2",
     *            "value2"
     */
    public static void onClick(final boolean immediate, final String eventName, final String...
            args) {
        final UserBehaviorLogger logger = UserBehaviorLogger.getInstance();

        // Events with a null or empty name are dropped without posting any task.
        if (!TextUtils.isEmpty(eventName)) {
            postTask(new Runnable() {
                @Override
                public final void run() {
                    dispatchWhenReady(logger, immediate, eventName, args);
                }
            }, 0);
        }
    }

    public static void scheduleReport() {
        final UserBehaviorLogger logger = UserBehaviorLogger.getInstance();

        postTask(new Runnable() {
            @Override
            public final void run() {
                reportWhenReady(logger);
            }
        }, 0);
    }

    /**
     * A delay of 0 uses post; any other value goes to postDelayed with that delay.
     */
    static void postTask(Runnable r, long delay) {
        if (0 == delay) {
            ThreadUtils.post(3, r);
        } else {
            ThreadUtils.postDelayed(3, r, delay);
        }
    }

    final void initInfoc() {
        InfocConfigBase.setInstance(new InfocConfigImpl());
        InfocServerControllerBase.setInstance(new InfocServerController());
        // Slow mode is copied into the logger's own flag before SlowModeState is reset. The copy
        // is set back to false later by a delayed dispatch task.
        slowMode = SlowModeState.getInstance().isEnabled();
        if (slowMode) {
            SlowModeState.getInstance().reset();
        }

        initialized = true;
    }

    public final long getReportDelay() {
        if (slowMode) {
            return 30000l;
        } else {
            return 5000l;
        }
    }

    final void dispatchEvent(boolean immediate, String eventName, String[] args) {
        // These two names are rebuilt with device details and always sent at once, whatever
        // immediate says. Only args[0] is used, as the action, so args must hold at least one
        // element or indexing throws.
        if (eventName.equals("videogb_active")) {
            String action = args[0];
            InfocConfigBase info = InfocConfigBase.getInstance();
            sendEvent(true, "videogb_active", "cores", info.getCpuCores(), "mem", info.getTotalMemory(), "action",
                    action);
        } else if (eventName.equals("videogb_active_ps")) {
            String action = args[0];
            InfocConfigBase info = InfocConfigBase.getInstance();
            String dpi = String.valueOf(info.getDensityDpi());
            if (dpi.length() > 20) {
                dpi = dpi.substring(0, 19);
            }
            String display = info.getDisplayWidth() + "x" + info.getDisplayHeight();
            if (display.length() > 20) {
                display = display.substring(0, 19);
            }
            sendEvent(true, "videogb_active_ps", "cores", info.getCpuCores(), "mem", info.getTotalMemory(), "display",
                    display, "dpi", dpi, "action", action);
        } else {
            sendEvent(immediate, eventName, args);
        }
    }

    /**
     * Keys sit at even indexes and must not be null; values may be, and a null value is appended
     * as the text null. For example, args a, 1, b, 2 give a=1&b=2 when immediate but &a=1&b=2
     * otherwise, since only the immediate first key drops the leading ampersand. An odd count
     * throws before anything is built.
     */
    private static void sendEvent(boolean immediate, String eventName, String... args) {
        // Check args
        if ((args.length % 2) == 1) {
            throw new IllegalArgumentException("Args should be even");
        }

        StringBuilder content = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            // Key is even
            if (i % 2 == 0) {
                // Key should not be null
                if (args[i] == null) {
                    throw new NullPointerException("Key should not be null");
                }

                content.append(((immediate && i == 0) ? "" : "&") + args[i]);
            } else {
                // Value
                content.append("=" + args[i]);
            }
        }

        if (immediate) {
            InfocReporter.getInstance().reportNow(eventName, content.toString());
        } else {
            InfocReporter.getInstance().report(eventName, content.toString());
        }
    }

    private static void dispatchWhenReady(final UserBehaviorLogger logger, final boolean immediate,
                                          final String eventName, final String[]
                                                  args) {
        // Not ready yet: the same arguments are retried on a fresh task after 5000, again and
        // again until initialize's task has run.
        if (!logger.ready) {
            postTask(new Runnable() {
                @Override
                public final void run() {
                    dispatchWhenReady(logger, immediate, eventName, args);
                }
            }, 5000);
            return;
        }

        // Whichever task first gets past the ready check while initialized is still false runs
        // initInfoc.
        if (!logger.initialized) {
            logger.initInfoc();
        }

        // In slow mode each event is held another 30000. slowMode is cleared only when a held task
        // runs, so events arriving meanwhile are delayed too.
        if (logger.slowMode) {
            postTask(new Runnable() {
                @Override
                public final void run() {
                    logger.dispatchEvent(immediate, eventName, args);
                    logger.slowMode = false;
                }
            }, 30000);
        } else {
            logger.dispatchEvent(immediate, eventName, args);
        }
    }

    private static void reportWhenReady(final UserBehaviorLogger logger) {
        if (!logger.ready) {
            postTask(new Runnable() {
                @Override
                public final void run() {
                    reportWhenReady(logger);
                }
            }, 5000);
            return;
        }

        if (!logger.initialized) {
            logger.initInfoc();
        }

        // Same gating as dispatchWhenReady, except that the delayed slow-mode report does not
        // clear slowMode.
        if (logger.slowMode) {
            postTask(new Runnable() {
                @Override
                public final void run() {
                    InfocReporter.getInstance().reportPending();
                }
            }, 30000);
        } else {
            InfocReporter.getInstance().reportPending();
        }
    }
}
