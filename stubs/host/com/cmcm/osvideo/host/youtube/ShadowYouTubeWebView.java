package com.cmcm.osvideo.host.youtube;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the browser engine of the player's WebView. Robolectric's WebView runs no JavaScript,
 * so this shadow hands the loaded page to {@link FakeIFramePage} (the YouTube IFrame player page)
 * and every {@code javascript:} URL to it as a script run in that page. Register it with
 * {@code @Config(shadows = ShadowYouTubeWebView.class)}.
 */
@Implements(WebView.class)
public class ShadowYouTubeWebView extends ShadowWebView {
    @RealObject
    private WebView view;
    private FakeIFramePage page;
    private final List<String> loadedUrls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
            String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        if (page != null) {
            page.unload();
        }
        page = new FakeIFramePage(view, this, data);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        loadedUrls.add(url);
        // A javascript: URL runs in the current page; before any page there is no player to run it.
        if (url.startsWith("javascript:") && page != null) {
            page.runScript(url.substring("javascript:".length()));
        }
    }

    @Implementation
    @Override
    protected void destroy() {
        if (page != null) {
            page.unload();
        }
        super.destroy();
    }

    /**
     * The page now loaded, or null before the first load.
     */
    public FakeIFramePage getPage() {
        return page;
    }

    /**
     * Every URL given to loadUrl, in order (the stock shadow keeps only the last).
     */
    public List<String> getLoadedUrls() {
        return loadedUrls;
    }
}
