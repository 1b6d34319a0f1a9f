/*
 * Requests the discovery album list once, at construction, and sends the albums or the error
 * straight to DiscoveryView. The title, taken from the result's UPack, or null on error, goes to
 * DiscoveryFragment. pauseView and resumeView only stop and start the view's auto-scroll, and both
 * do nothing when the view is null.
 */
package com.cmcm.osvideo.discovery;

import com.android.volley.VolleyError;
import com.cmcm.osvideo.loader.AlbumRequest;
import com.cmcm.osvideo.loader.ORequest;
import com.cmcm.osvideo.loader.ORequest.RequestType;
import com.cmcm.osvideo.loader.RequestBuilder;
import com.cmcm.osvideo.loader.RequestDispatcher;
import com.cmcm.osvideo.loader.ResponseListener;
import com.cmcm.osvideo.loader.bean.OAlbumData;
import com.cmcm.osvideo.pages.DiscoveryFragment;
import com.cmcm.osvideo.utilities.ThreadUtils;
import com.cmcm.osvideo.view.DiscoveryView;

public final class DiscoveryPresenter {

    /**
     * Set in the constructor just before the request goes out, so elapsed time counts from when
     * the request starts.
     */
    long startTime = 0L;
    DiscoveryFragment callback = null;
    DiscoveryView view = null;

    // Results are handed to the callback no earlier than one second after creation.
    private ResponseListener<OAlbumData> loadListener = new ResponseListener<OAlbumData>() {
        @Override
        public final void onSuccess(ORequest request, final OAlbumData result) {
            if (callback != null) {
                // For example, a response at 300 ms posts the title with a 700 ms delay, while one
                // at 1200 ms sets it at once.
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed >= 1000L) {
                    callback.setTitle(result.getUPack());
                } else {
                    ThreadUtils.post(0, new Runnable() {
                        @Override
                        public final void run() {
                            // Reads the callback field only when it runs, after the delay.
                            callback.setTitle(result.getUPack());
                        }
                    }, Math.max(0L, 1000L - elapsed));
                }
            }
            if (view != null) {
                // The albums are shown at once, whatever the title delay.
                view.showAlbums(request, result);
            }
        }

        @Override
        public final void onError(ORequest request, VolleyError error) {
            if (callback != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        // A null title is set on error, with the same one-second minimum.
                        callback.setTitle(null);
                    }
                };
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed >= 1000L) {
                    runnable.run();
                } else {
                    ThreadUtils.post(0, runnable, Math.max(0L, 1000L - elapsed));
                }
            }
            if (view != null) {
                view.showAlbumError(request, error);
            }
        }
    };

    public DiscoveryPresenter(DiscoveryFragment callback, DiscoveryView view) {
        this.callback = callback;
        this.view = view;
        startTime = System.currentTimeMillis();
        AlbumRequest request = RequestBuilder.createAlbumListRequest(RequestType.TYPE_INIT, "", "0x00000401");
        // The listener is attached before dispatch so no response can arrive before it is set.
        request.setListener(this.loadListener);
        RequestDispatcher.dispatch(request);
    }

    public final void pauseView() {
        if (this.view != null) {
            this.view.stopAutoScroll();
        }
    }

    public final void resumeView() {
        if (this.view != null) {
            this.view.startAutoScroll();
        }
    }

}
