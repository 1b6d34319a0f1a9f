package com.cmcm.osvideo.utilities;

import android.content.Context;

/**
 * Called from ConnectivityReceiver.onReceive with no lock held on the observers map.
 */
public interface ConnectivityObserver {

    /**
     * notify observer, the network connectivity status has changed
     */
    public void onConnectivityChanged(Context context);
}
