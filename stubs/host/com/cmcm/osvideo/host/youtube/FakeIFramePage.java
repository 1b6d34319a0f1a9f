package com.cmcm.osvideo.host.youtube;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for the YouTube player page the app loads (assets/YTPlayerView-iframe-player.html) and
 * the YouTube IFrame API it embeds. It does their work in Java on the main looper's clock: the
 * page loads, builds the player from the JSON the app put into it, plays the video from the
 * catalogue (the videos of the content server's data file, stubs/content.json, and any added with
 * {@link #addVideo}), runs the app's player commands, and reports each IFrame event to the page
 * function the JSON names, which calls the bridge (window.OSPlayerInter) as the page script does.
 * A video missing from the catalogue fails with the IFrame error 100 (not found).
 */
public final class FakeIFramePage {
    // IFrame API player states.
    public static final int UNSTARTED = -1;
    public static final int ENDED = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;
    public static final int BUFFERING = 3;
    public static final int CUED = 5;
    /** IFrame API error: the requested video was not found. */
    public static final int ERROR_NOT_FOUND = 100;

    private static final String ASSET = "YTPlayerView-iframe-player.html";
    private static final String BRIDGE = "OSPlayerInter";
    /** The page script pushes the play time at this interval while playing. */
    private static final long TIME_INTERVAL = 500;
    private static final Pattern PLAYER_CALL = Pattern.compile("player\\.(\\w+)\\((.*)\\);?");

    private static final String CONTENT = "/com/cmcm/osvideo/stubs/content.json";
    private static final Map<String, Integer> catalogue = new HashMap<>();
    /** Looper time the page and the IFrame API take to load. */
    private static final long LOAD_MILLIS = 300;
    /** Looper time a video buffers before it plays. */
    private static final long BUFFER_MILLIS = 200;
    /** When set the network answers nothing: the page never finishes loading. */
    public static boolean networkStalled;

    private final WebView view;
    private final ShadowYouTubeWebView shadow;
    private final String html;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> events;
    private final boolean autoplay;
    private boolean ready;
    private boolean unloaded;
    private String videoId;
    private int state = UNSTARTED;
    private double position;
    private long playingSince;

    private final Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            reportTime();
            handler.postDelayed(this, TIME_INTERVAL);
        }
    };

    private final Runnable buffered = new Runnable() {
        @Override
        public void run() {
            playingSince = SystemClock.uptimeMillis();
            handler.postDelayed(ended, Math.max(0L, (long) ((duration() - position) * 1000)));
            setState(PLAYING);
        }
    };

    private final Runnable ended = new Runnable() {
        @Override
        public void run() {
            position = duration();
            setState(ENDED);
        }
    };

    /**
     * Adds a video the player can play, with its length.
     */
    public static void addVideo(String videoId, int seconds) {
        catalogue.put(videoId, seconds);
    }

    static {
        reset();
    }

    /**
     * Restores the catalogue of the data file and a working network.
     */
    @SuppressWarnings("unchecked")
    public static void reset() {
        catalogue.clear();
        try (InputStream in = FakeIFramePage.class.getResourceAsStream(CONTENT)) {
            if (in != null) {
                Map<String, Object> content = new Gson().fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8), Map.class);
                for (Map<String, Object> video : (List<Map<String, Object>>) content.get("videos")) {
                    addVideo((String) video.get("youtube"), ((Number) video.get("duration")).intValue());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        networkStalled = false;
    }

    @SuppressWarnings("unchecked")
    FakeIFramePage(WebView view, ShadowYouTubeWebView shadow, String data) {
        this.view = view;
        this.shadow = shadow;
        this.html = data;
        // The page must be the asset with only the player's JSON filled in (String.format).
        String asset = readAsset();
        int slot = asset.indexOf("%s");
        String head = asset.substring(0, slot).replace("%%", "%");
        String tail = asset.substring(slot + 2).replace("%%", "%");
        if (!data.startsWith(head) || !data.endsWith(tail)) {
            throw new IllegalStateException("the loaded page is not " + ASSET + " with its JSON");
        }
        Map<String, Object> config = new Gson().fromJson(
                data.substring(head.length(), data.length() - tail.length()), Map.class);
        videoId = (String) config.get("videoId");
        Map<String, Object> playerVars = (Map<String, Object>) config.get("playerVars");
        autoplay = playerVars != null && "1".equals(String.valueOf(playerVars.get("autoplay")));
        events = config.get("events") == null ? new HashMap<String, String>()
                : (Map<String, String>) config.get("events");
        for (String function : events.values()) {
            if (!html.contains("function " + function + "(")) {
                throw new IllegalStateException("the page has no function " + function);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                client().onPageStarted(FakeIFramePage.this.view, "about:blank", null);
            }
        });
        if (!networkStalled) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    client().onPageFinished(FakeIFramePage.this.view, "about:blank");
                    ready = true;
                    fire("onReady", null);
                    if (autoplay) {
                        playVideo();
                    } else {
                        setState(CUED);
                    }
                }
            }, LOAD_MILLIS);
        }
    }

    /** The IFrame player state. */
    public int getState() {
        return state;
    }

    public String getVideoId() {
        return videoId;
    }

    /** The IFrame player's getCurrentTime(), in seconds. */
    public double getCurrentTime() {
        double time = position;
        if (state == PLAYING) {
            time += (SystemClock.uptimeMillis() - playingSince) / 1000.0;
        }
        return Math.min(time, duration());
    }

    /**
     * The IFrame player fails now with the given error code (for example 150, embedding not
     * allowed), as it does when a video turns out unplayable.
     */
    public void raiseError(int code) {
        // The player stops where it is; the API reports only the error, no state change.
        position = getCurrentTime();
        stopClock();
        handler.removeCallbacks(timeUpdater);
        state = UNSTARTED;
        fire("onError", code);
    }

    void unload() {
        unloaded = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs a javascript: URL's script. The WebView runs it later, on the page.
     */
    void runScript(final String script) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!unloaded) {
                    execute(script.trim());
                }
            }
        });
    }

    private void execute(String script) {
        String showSource = "window." + BRIDGE + ".showSource(";
        if (script.startsWith(showSource)) {
            // '<head>' + document.getElementsByTagName('html')[0].innerHTML + '</head>'
            int start = html.indexOf("<html>") + "<html>".length();
            bridge("showSource", "<head>" + html.substring(start, html.lastIndexOf("</html>")) + "</head>");
            return;
        }
        Matcher call = PLAYER_CALL.matcher(script);
        if (!call.matches()) {
            throw new IllegalArgumentException("the stand-in page cannot run: " + script);
        }
        List<Object> args = new ArrayList<>();
        for (String arg : call.group(2).isEmpty() ? new String[0] : call.group(2).split(",")) {
            Object value = parseLiteral(arg.trim());
            if (value == null) {
                // A SyntaxError: the browser drops the whole script.
                return;
            }
            args.add(value);
        }
        // Until onReady the page's player has no methods, so earlier calls are lost.
        if (!ready) {
            return;
        }
        String method = call.group(1);
        switch (method) {
            case "playVideo":
                playVideo();
                break;
            case "pauseVideo":
                if (state == PLAYING || state == BUFFERING) {
                    position = getCurrentTime();
                    stopClock();
                    setState(PAUSED);
                }
                break;
            case "stopVideo":
                stopClock();
                position = 0;
                setState(CUED);
                break;
            case "clearVideo":
                // Only clears the picture.
                break;
            case "seekTo":
                seekTo(((Number) args.get(0)).doubleValue());
                break;
            case "cueVideoById":
                stopClock();
                videoId = (String) args.get(0);
                position = args.size() > 1 ? ((Number) args.get(1)).doubleValue() : 0;
                setState(CUED);
                break;
            case "unMute":
                // The stand-in's player is never muted.
                break;
            default:
                throw new IllegalArgumentException("the stand-in player has no method " + method);
        }
    }

    private void playVideo() {
        if (state == PLAYING || state == BUFFERING) {
            return;
        }
        if (!catalogue.containsKey(videoId)) {
            fire("onError", ERROR_NOT_FOUND);
            return;
        }
        if (state == ENDED) {
            position = 0;
        }
        buffer();
    }

    /**
     * A paused player stays paused at the new time; in any other state it plays from there.
     */
    private void seekTo(double seconds) {
        if (!catalogue.containsKey(videoId)) {
            fire("onError", ERROR_NOT_FOUND);
            return;
        }
        stopClock();
        position = Math.max(0, Math.min(seconds, duration()));
        if (position >= duration()) {
            setState(ENDED);
        } else if (state != PAUSED) {
            buffer();
        }
    }

    private void buffer() {
        setState(BUFFERING);
        handler.postDelayed(buffered, BUFFER_MILLIS);
    }

    private void stopClock() {
        handler.removeCallbacks(buffered);
        handler.removeCallbacks(ended);
    }

    private int duration() {
        Integer seconds = catalogue.get(videoId);
        return seconds == null ? 0 : seconds;
    }

    private void setState(int newState) {
        state = newState;
        fire("onStateChange", newState);
    }

    /**
     * Hands an IFrame event to the page function the player's JSON names for it, if any.
     */
    private void fire(String event, Object data) {
        String function = events.get(event);
        if (function == null) {
            return;
        }
        switch (function) {
            case "onPlayerReady":
                bridge("onPlayRead");
                bridge("onReceiveDuration", duration());
                bridge("onReceiveisMute", false);
                break;
            case "onPlayerStateChange":
                bridge("onPlayerStateChange", data);
                handler.removeCallbacks(timeUpdater);
                if (PLAYING == (Integer) data) {
                    bridge("onReceiveDuration", duration());
                    timeUpdater.run();
                }
                break;
            case "onPlaybackQualityChange":
                bridge("onPlaybackQualityChange", data);
                break;
            case "onPlayError":
                bridge("onPlayerError", data);
                break;
            default:
                throw new IllegalStateException("the stand-in page has no function " + function);
        }
    }

    private void reportTime() {
        bridge("currentPlayTime", getCurrentTime());
        bridge("currentLoadedFraction", duration() == 0 ? 0 : 1);
    }

    /**
     * Calls window.OSPlayerInter.method(args) as the page does: only methods marked
     * {@code @JavascriptInterface} are visible, and JavaScript numbers convert to the parameter
     * types.
     */
    private void bridge(String method, Object... args) {
        Object bridge = shadow.getJavascriptInterface(BRIDGE);
        if (bridge == null) {
            throw new IllegalStateException("window." + BRIDGE + " is not defined");
        }
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                Class<?>[] types = m.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = toJava(args[i], types[i]);
                }
                try {
                    m.invoke(bridge, values);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
                return;
            }
        }
        throw new IllegalStateException("window." + BRIDGE + "." + method + " is not a function");
    }

    private static Object toJava(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class) {
                return n.intValue();
            } else if (type == float.class) {
                return n.floatValue();
            } else if (type == long.class) {
                return n.longValue();
            } else if (type == double.class) {
                return n.doubleValue();
            } else if (type == String.class) {
                return String.valueOf(n);
            }
        }
        return value;
    }

    /**
     * A JavaScript literal: a quoted string (with its \\uXXXX escapes), true/false or a number;
     * null when it is not valid JavaScript.
     */
    private static Object parseLiteral(String text) {
        if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
            StringBuilder out = new StringBuilder();
            String body = text.substring(1, text.length() - 1);
            for (int i = 0; i < body.length(); i++) {
                char c = body.charAt(i);
                if (c == '\\' && i + 5 < body.length() && body.charAt(i + 1) == 'u') {
                    out.append((char) Integer.parseInt(body.substring(i + 2, i + 6), 16));
                    i += 5;
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        if (!text.matches("-?[0-9]+(\\.[0-9]*)?([eE][-+]?[0-9]+)?")) {
            return null;
        }
        return Double.valueOf(text);
    }

    private WebViewClient client() {
        WebViewClient client = shadow.getWebViewClient();
        return client != null ? client : new WebViewClient();
    }

    private String readAsset() {
        try (InputStream in = view.getContext().getAssets().open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("no asset " + ASSET, e);
        }
    }
}
