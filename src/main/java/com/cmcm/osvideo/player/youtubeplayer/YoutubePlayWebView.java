/*
 * Hosts a JavaScript video player page inside a WebView and drives it from Java. loadPlayer fills
 * an asset HTML template with a JSON options map and loads it, while addJavascriptInterface
 * exposes a Java callback object to that page. Each control call posts a "javascript:" URL through
 * ThreadUtils. The playing flag is set by play and cleared by stop, and it gates pause, stop,
 * clearVideo, seekTo and setPlayerNetworkAvailable. configure enables JavaScript, which the page
 * and every control call depend on, so it belongs before loadPlayer.
 */
package com.cmcm.osvideo.player.youtubeplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.osvideo.player.session.GsonUtil;
import com.cmcm.osvideo.utilities.ThreadUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 使用Iframe的WebView播放
 */
public class YoutubePlayWebView extends YoutubePlayerView {

	/**
	 * The only WebView, created in the constructor and added as a full-size child; the null checks
	 * below guard every use of it.
	 */
	YoutubeWebView webView = null;

	/**
	 * Written only inside posted tasks (true in play, false in stop), but
	 * setPlayerNetworkAvailable reads it on the caller's thread.
	 */
	boolean playing = false;

	public YoutubePlayWebView(Context context) {
		super(context);
		webView = new YoutubeWebView(context);
		webView.setWebViewClient( new WebViewClient () {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("thwebview", "onPageStarted");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("thwebview", "shouldOverrideUrlLoading");
				// Links open in the browser: a page loaded here would reach the player's bridge.
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("thwebview", "onPageFinished");
				// After every page load, sends the html element's inner markup, wrapped in head
				// tags, to the bridge named OSPlayerInter; it reaches Java only if an object was
				// registered under that name.
				view.loadUrl("javascript:"
				+ "window.OSPlayerInter.showSource("
				+ "'<head>'+"
				+ "document.getElementsByTagName('html')[0].innerHTML+"
				+ "'</head>');");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("thwebview", "onReceivedError");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}


	@Override
	public final void configure() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(false);
		// 载入页面至内存（与页面的源代码符合的比例，把内容缩放到WebView的宽度）
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		// 不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);// 最大8M
		// 启动离线缓存
		webSettings.setAppCacheEnabled(true);

		// 启用DOM存储
		webSettings.setDomStorageEnabled(true);
		// 设置缺省的编码为utf-8
		webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //最低需要4.2以上版本
            // 设置WebView是否允许音频和视频的自动播放。参数mediaPlaybackRequiresUserGesture为true代表音频和视频的播放必须是用户的手动播放；为false，则不需要，直接在WebView上播放个视频试试。
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
	}

	@Override
	WebView getYoutubeWebView() {
		return  webView;
	}

	@Override
	public final void loadPlayer(Map<String, ?> params) {
		// Maps player event names to the JavaScript function names the template page must define;
		// serialized under the "events" key.
		HashMap<String, String> eventsMap = new HashMap<>();
		eventsMap.put("onReady", "onPlayerReady");
		eventsMap.put("onPlaybackQualityChange", "onPlaybackQualityChange");
		eventsMap.put("onError", "onPlayError");
		eventsMap.put("onStateChange", "onPlayerStateChange");

		// Null if the asset cannot be read, and String.format then throws a NullPointerException.
		String frameHTML = readAssetText(getContext(),
				"YTPlayerView-iframe-player.html", "utf-8");
		HashMap<String, Object> mapData = new HashMap<>();
		// Copies the caller's params so the defaults below never modify the caller's map; a
		// caller-supplied "events" entry is always replaced.
		mapData.putAll(params);
		// For params with none of these keys, the JSON gets height and width "100%", an empty
		// playerVars object and the event map.
		if (mapData.get("height") == null) {
			mapData.put("height", "100%");
		}
		if (mapData.get("width") == null) {
			mapData.put("width", "100%");
		}
		mapData.put("events", eventsMap);

		if (mapData.get("playerVars") == null) {
			mapData.put("playerVars", new HashMap<>());
		}

		// The JSON replaces the template's first %s; a literal percent sign in the template must
		// be written as %% or format throws.
		String html = String.format(frameHTML, GsonUtil.toJson(mapData));

		if(this.webView != null) {
			this.webView.loadDataWithBaseURL("", html, null, "utf-8", null);
		}
	}

	@Override
	public final void play() {
		// playing becomes true only when this task runs, not when play() returns.
		ThreadUtils.post(0, new Runnable() {
			@Override
			public void run() {
				if (webView != null)  {
					webView.loadUrl("javascript:player.playVideo();");
					playing = true;
				}
			}
		});
	}

	@Override
	public final void pause() {
		ThreadUtils.post(0, new Runnable() {
			@Override
			public void run() {
				// pause leaves playing true, so seekTo, clearVideo and stop still act while
				// paused.
				if (webView != null && playing)  {
					webView.loadUrl("javascript:player.pauseVideo();");
				}
			}
		});
	}

	@Override
	public final void stop() {
		ThreadUtils.post(0, new Runnable() {
			@Override
			public void run() {
				if (webView != null && playing)  {
					webView.loadUrl("javascript:player.stopVideo()");
					// Afterwards pause, seekTo and clearVideo do nothing until play runs again.
					playing = false;
				}
			}
		});
	}

	@Override
	public final void clearVideo() {
		ThreadUtils.post(0, new Runnable() {
			@Override
			public void run() {
				if (webView != null && playing) {
					webView.loadUrl("javascript:player.clearVideo();");
				}
			}
		});
	}

	@Override
	public final void seekTo(final float seconds) {
		ThreadUtils.post(0, new Runnable() {
			@Override
			public void run() {
				if (webView != null && playing)  {
					// %s formats the float with Float.toString, which ignores locale, e.g. 12.5f
					// becomes "12.5".
					final String playerCall = String.format("javascript:player.seekTo(%s, true);",
							seconds);
					webView.loadUrl(playerCall);
				}
			}
		});
	}

	@Override
	public final void cueVideo(final String videoId, final float startSeconds) {
		ThreadUtils.post(0, new Runnable() {
			@Override
			public void run() {
				if (webView != null)  {
					// Locale.US keeps the number a JavaScript literal whatever the device's locale.
				final String playerCall = String.format(Locale.US, "javascript:player.cueVideoById('%s', %f);",
							escapeJsString(videoId), startSeconds);
					webView.loadUrl(playerCall);
				}
			}
		});
	}

	@Override
	public void setPlayerNetworkAvailable(boolean available) {
		// Runs on the calling thread, unlike the posted calls; has no effect before play or after
		// stop.
		if (webView != null && playing) {
			webView.setNetworkAvailable(available);
		}
	}

	@Override
	public final void addJavascriptInterface(BaseYoutubePlayer.OSPlayerJSCallBack interfaceObj, String interfaceName) {
		if(webView != null) {
			webView.addJavascriptInterface(interfaceObj, interfaceName);
		}
	}

	@Override
	final void unMute() {
		ThreadUtils.post(0, new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					String playerCall = String.format("javascript:player.unMute()");
					webView.loadUrl(playerCall);
				}
			}
		});
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the whole asset in 512-char chunks using the given charset name; it logs and returns
	 * null on either exception, and closes both streams in finally whatever the outcome.
	 */
	private static String readAssetText(Context context, String path, String Encoding) {
		BufferedReader bufferedReader = null;
		InputStream in = null;
		try {
			StringBuilder buffer = new StringBuilder();
			char[] rawBuffer = new char[512];
			int readSize;
			in = context.getResources().getAssets().open(path);
			bufferedReader = new BufferedReader(new InputStreamReader(in, Encoding));
			// read returns -1 at end of stream, which ends the loop.
			while ((readSize = bufferedReader.read(rawBuffer)) > 0) {
				buffer.append(rawBuffer, 0, readSize);
			}
			return buffer.toString();

		} catch (UnsupportedEncodingException ex) {
			Log.e("ytplayer", "Unsupported encoding: " + Encoding);
		} catch (IOException ex) {
			Log.e("ytplayer", "Fail to read assets file: " + path);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException ex) {
				Log.e("ytplayer", "Fail to close IO stream, " + ex.getMessage());
			}
		}
		return null;
	}

	/**
	 * 在投递的任务中执行销毁的WebView
	 */
	static class YoutubeWebView extends WebView {

		public YoutubeWebView(Context context) {
			super(context);
		}

		public YoutubeWebView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		/**
		 * Posts the teardown: plain default clients replace the current ones so the old callbacks
		 * stop firing, then WebView.destroy runs through superDestroy, because a bare super call
		 * inside the Runnable would refer to the Runnable's own superclass.
		 */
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
			// Garbage collection routes through the same posted teardown as an explicit destroy.
			destroy();
			super.finalize();
		}
	}

}
