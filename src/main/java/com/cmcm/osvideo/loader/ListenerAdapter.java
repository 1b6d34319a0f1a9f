/*
 * A listener whose callbacks do nothing, so subclasses override only what they need. It also holds
 * a cancelled flag that it only stores and that its callbacks do not check.
 */
package com.cmcm.osvideo.loader;

import com.android.volley.VolleyError;

public class ListenerAdapter<T> implements ResponseListener<T> {

    private boolean cancelled = false;

    public final boolean isCancelled() {
        return cancelled;
    }

    public final void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void onSuccess(ORequest request, T response) {

    }

    @Override
    public void onError(ORequest request, VolleyError error) {

    }
}
