package com.cmcm.osvideo.player.youtubeplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.osvideo.utilities.ThreadUtils;

/**
 * 在投递的任务中执行销毁的WebView
 */
class YoutubeWebView extends WebView {

	public YoutubeWebView(Context context) {
		super(context);
	}

	public YoutubeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void destroy() {
		ThreadUtils.post(0, new Runnable() {
			@Override
			public void run() {
				setWebChromeClient(new WebChromeClient());
				setWebViewClient(new WebViewClient());
				superDestroy();
			}
		});
	}

	private void superDestroy() {
		super.destroy();
	}

	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}
}
