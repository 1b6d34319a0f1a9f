/*
 * Runnable that re-renders a RefreshHeader's last-update label and, while running is true, reposts
 * itself on the header every second.
 */
package com.cmcm.recyclelibrary.widget;

final class UpdateTicker implements Runnable {

    RefreshHeader header;
    boolean running;

    UpdateTicker(RefreshHeader header) {
        this.header = header;
        running = false;
    }

    @Override
    public final void run() {
        header.refreshLastUpdateText();
        if (running) {
            header.postDelayed(this, 1000L);
        }
    }
}
