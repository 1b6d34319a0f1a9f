/*
 * Receives the broadcasts the monitor registers for and forwards each one, with its context, to
 * the observers stored under the intent's action.
 */
package com.cmcm.osvideo.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

final class ConnectivityReceiver extends BroadcastReceiver {

    private ConnectivityMonitor monitor;

    ConnectivityReceiver(ConnectivityMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("ConnectivityMonitor", "onReceive " + action);
        List<ConnectivityObserver> list = null;
        // The list is copied while the map's lock is held and the callbacks run after it is
        // released, so observers can add or remove themselves during a callback.
        synchronized (monitor.observers) {
            List<ConnectivityObserver> current = monitor.observers.get(action);
            if (current != null && current.size() >= 0) {
                list = new ArrayList<ConnectivityObserver>(monitor.observers.get(action));
            }
            if (list == null) {
                return;
            }
        }
        for (ConnectivityObserver observer : list) {
            if (observer != null) {
                Logger.debug("ConnectivityMonitor", "BrowserConnectivityObserver " + observer.getClass().getSimpleName());
                observer.onConnectivityChanged(context);
            }
        }
    }
}
