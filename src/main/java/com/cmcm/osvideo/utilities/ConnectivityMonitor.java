/*
 * Keeps one process-wide instance that owns a connectivity broadcast receiver and a map from
 * intent action to the observers for that action. registerReceiver creates and registers the
 * receiver, for the connectivity-change and Wi-Fi network-state actions, inside a task handed to
 * ThreadUtils. Observers are notified only when keyed by one of those action strings. release
 * unregisters the receiver, clears the map and drops the singleton, so the next getInstance builds
 * a fresh monitor that needs registerReceiver again.
 */
package com.cmcm.osvideo.utilities;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.cmcm.osvideo.OApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers a {@link ConnectivityReceiver} and dispatches connectivity broadcasts
 * to the {@link ConnectivityObserver}s registered for each intent action.
 */
public final class ConnectivityMonitor {

    private ConnectivityReceiver receiver = null;

    private static ConnectivityMonitor instance = null;

    /**
     * Package-private so ConnectivityReceiver can read it; every access synchronizes on this map.
     */
    Map<String, List<ConnectivityObserver>> observers = new HashMap<String, List<ConnectivityObserver>>();

    private ConnectivityMonitor() {
    }

    public static synchronized ConnectivityMonitor getInstance() {
        if (instance == null) {
            instance = new ConnectivityMonitor();
        }
        return instance;
    }

    /**
     * The receiver field is assigned inside the posted task, not by the time this method returns,
     * and registration errors are swallowed.
     */
    public final void registerReceiver() {
        ThreadUtils.execute(3, new Runnable() {
            @Override
            public void run() {
                OApplication application = OApplication.getInstance();
                if (application != null) {
                    receiver = new ConnectivityReceiver(ConnectivityMonitor.this);
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    try {
                        application.registerReceiver(receiver, filter);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public final int release() {
        // The field is cleared below before the runnable runs, so it unregisters this copy.
        final ConnectivityReceiver registered = receiver;
        ThreadUtils.execute(3, new Runnable() {
            @Override
            public void run() {
                OApplication application = OApplication.getInstance();
                if (application != null) {
                    try {
                        application.unregisterReceiver(registered);
                    } catch (Exception e) {
                    }
                }
            }
        });
        // After clearing, a broadcast that arrives before unregistration finds no observers.
        synchronized (observers) {
            observers.clear();
        }
        receiver = null;
        synchronized (ConnectivityMonitor.class) {
            instance = null;
        }
        return 0;
    }

    /**
     * Adding the same observer twice under one key stores it twice, and it is then notified twice
     * per broadcast.
     */
    public final void addObserver(String key, ConnectivityObserver observer) {
        synchronized (observers) {
            List<ConnectivityObserver> observerList = observers.get(key);
            if (observerList == null) {
                observerList = new ArrayList<ConnectivityObserver>();

            }
            observerList.add(observer);
            observers.put(key, observerList);
        }
    }

    /**
     * Removes one occurrence. For a key never added this stores a null list, which the receiver
     * treats as having no observers.
     */
    public final void removeObserver(String key, ConnectivityObserver observer) {
        synchronized (observers) {
            List<ConnectivityObserver> observerList = observers.get(key);
            if (observerList != null) {
                observerList.remove(observer);
            }
            observers.put(key, observerList);
        }
    }

}
