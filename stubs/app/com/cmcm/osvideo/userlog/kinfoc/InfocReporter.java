package com.cmcm.osvideo.userlog.kinfoc;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics SDK's reporter (outside code: it sends events to the vendor's
 * analytics server, at once or in batches). Nothing leaves the device: an event sent at once, or a
 * batched one when reportPending flushes the batch, is kept in order in the sent list, where a run
 * or a test reads it back as {event name, content}.
 */
public final class InfocReporter {
    private static final InfocReporter instance = new InfocReporter();
    private final List<String[]> pending = new ArrayList<String[]>();
    private final List<String[]> sent = new ArrayList<String[]>();

    public static InfocReporter getInstance() {
        return instance;
    }

    public synchronized void reportNow(String event, String content) {
        send(event, content);
    }

    /**
     * Queues the event until the next reportPending.
     */
    public synchronized void report(String event, String content) {
        pending.add(new String[]{event, content});
    }

    public synchronized void reportPending() {
        for (String[] item : pending) {
            send(item[0], item[1]);
        }
        pending.clear();
    }

    public synchronized List<String[]> getSentEvents() {
        return new ArrayList<String[]>(sent);
    }

    private void send(String event, String content) {
        sent.add(new String[]{event, content});
        if (InfocConfig.getInstance().isDebug()) {
            Log.d("Infoc", event + ": " + content);
        }
    }
}
