/*
 * Runs one embedded YouTube playback session at a time: a JavaScript WebView bridge plays the
 * video, a wrapper draws the controls over it, and a static message handler drives timing and UI.
 * attach checks the network, builds the wrapper and bridge, adds both views to the given
 * container, creates the handler and starts the repeating tick and playback. release and
 * unbindView undo this in reverse. Callbacks from the bridge (onStateChanged, onCurrentTime,
 * onDuration, onError) update shared package fields such as loading, outOfTime, playPosition and
 * loadStartTime, and the handler reads and writes these directly. Watch time runs from startTime,
 * which play sets, to pause, which reports the interval and clears it.
 */
package com.cmcm.osvideo.player.youtubeplayer;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.player.PlayerSingleton;
import com.cmcm.osvideo.player.base.PlayerBase;
import com.cmcm.osvideo.player.manager.VideoModeManager;
import com.cmcm.osvideo.player.session.PlaySession;
import com.cmcm.osvideo.player.utils.InfocReporter;
import com.cmcm.osvideo.report.V3Report;
import com.cmcm.osvideo.utilities.ConfigUtils;
import com.cmcm.osvideo.utilities.Logger;
import com.cmcm.osvideo.utilities.NetworkUtils;
import com.cmcm.osvideo.utilities.ThreadUtils;

/**
 * A lazily created process-wide singleton. The handler is static so that static helpers such as
 * hideControls and scheduleHideControls can post to whichever session is attached.
 */
public class YoutubePlayer extends BaseYoutubePlayer {
    private static YoutubePlayer instance;
    /**
     * Recreated on each attach and nulled by release. sendMessage, sendDelayedMessage and
     * hideControls silently drop messages while it is null.
     */
    private static YoutubePlayerHandler messageHandler;
    PlaySession videoData;
    Context context;
    YoutubePlayerWrapper youtubeController;
    private boolean paused;
    /**
     * Captured in onBackground so that onResume restarts playback only if it was buffering or
     * playing at that moment.
     */
    private playerState lastPlayerState;
    private FrameLayout decorView;
    /**
     * Set on a Wi-Fi to mobile switch while the panel is still loading. State 6 consumes it to
     * pause once playback really starts, and state 5 or unbindView clears it.
     */
    private boolean pendingResume;
    private boolean viewAttached = false;
    boolean loading = false;
    /**
     * Whole seconds taken from onCurrentTime. The handler tick compares it with the video duration
     * to decide on auto load-more.
     */
    int playPosition = 0;
    /**
     * Zero means no watch interval is running, and reportWatchTime reports only when it is
     * non-zero.
     */
    private long startTime = 0L;
    /**
     * Base time for the handler tick's 30-second loading timeout.
     */
    long loadStartTime = 0L;
    /**
     * Set by the tick on timeout. It makes openVideo and playAfterTimeout rebuild the WebView
     * instead of reusing it, and state 6 clears it.
     */
    boolean outOfTime = false;
    /**
     * Stops the tick from requesting more items on every 500 ms pass. End state 0 resets it.
     */
    boolean loadingMore = false;
    private OSPlayerJSCallBack jsCallBack;

    private YoutubePlayer(Context context) {
        super(context);
    }

    public static Handler getHandler() {
        return messageHandler;
    }

    public static void sendMessage(int message) {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(message);
        }
    }

    public static void sendDelayedMessage(int message, long delay) {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessageDelayed(message, delay);
        }
    }


    /**
     * The context is stored only while none is held. A later caller's context is ignored until
     * destroy clears it.
     */
    public static YoutubePlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (YoutubePlayer.class) {
                if (instance == null) {
                    instance = new YoutubePlayer(context);
                }
            }
        }
        if (instance.context == null) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * With no connection this only shows a dialog and attaches nothing. On mobile data a toast
     * warns the user but attach goes ahead. context must be an OSVideoActivity because it is cast
     * for the decor view.
     */
    public final void attach(FrameLayout frameLayout,
                             PlayerBase data) {
        Context appContext = OApplication.getAppContext();
        int netType = NetworkUtils.getNetworkType(appContext);
        // 获取当前网络类型 0：No net, 1:WIFI, 2:2G, 3:3G, 4:4G
        Logger.log("videoplayer", "currect netType is : " + netType + ". 0 is no net ,1 is wifi ,2 is 2G ,3 is 3G, 4 is 4G");
        boolean netEnable = true;
        if (NetworkUtils.isNetworkConnected(appContext)){
            switch (netType) {
                case NetworkUtils.TYPE_WIFI:  //wifi
                    break;
                case NetworkUtils.TYPE_2G:  //2G
                case NetworkUtils.TYPE_3G:  //3G
                case NetworkUtils.TYPE_4G: //4G
                    // 弹出土司->暂时用我们的网路,运营商会进行计费。
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.net_mobile_confirm), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        } else {
            netEnable = false;
            Toast.makeText(appContext, appContext.getResources().getString(R.string.net_no_connection), Toast.LENGTH_SHORT).show();
        }
        if (!netEnable) {
            showNetworkDialog();
        } else {
            // The decor view is kept so that full-screen paths can remove and re-add the bridge
            // there instead of in the container.
            decorView = (FrameLayout) ((OSVideoActivity) context).getWindow().getDecorView();
            container = frameLayout;
            this.videoData = (PlaySession) data;
            this.youtubeController = new YoutubePlayerWrapper(context);
            this.youtubeController.initialize(this);
            if (videoData != null) {
                // A null id sends recreateView down its default-video path.
                openVideo(videoData.video.getVideoId());
            } else {
                openVideo(null);
            }
            // The bridge is added before the controls view, so the controls are drawn above it in
            // the FrameLayout.
            container.addView(this.jsBridge);
            this.container.addView(this.youtubeController.getPlayerView());
            Logger.log("videoplayer", "addYoutubeView");
            // The handler must exist before handleStart, which calls removeMessages on it without
            // a null check.
            messageHandler = new YoutubePlayerHandler(this);

            PlayerSingleton.getInstance();
            registerNetworkReceiver();
            initPlayerCallbacks();
            startProgressUpdates();
            handleStart();
            viewAttached = true;
            // Set after handleStart so the loading timeout counts from this point.
            loadStartTime = System.currentTimeMillis();
            if (messageHandler != null) {
                // Message 2 starts the loading spinner.
                messageHandler.sendEmptyMessage(2);
            }
            // 点击统计
            V3Report.reportClick(videoData.getSourceCode(), videoData.getLocation(), videoData.video);
        }
    }


    /**
     * In full screen the panel leaves full screen at once and unbinds 550 ms later. The handler is
     * cleared immediately in both modes, so the delayed unbindView runs with no handler.
     */
    public final void release() {
        // 如果该controller已经走过initialize方法
        if (isReady()) {
            // 全屏模式下延迟550ms再解绑视图
            if (PlayerSingleton.getInstance().getVideoModeManager().currentMode == VideoModeManager.panelMode.FULL_SCREEN) {

                this.youtubeController.exitFullScreen(true);
                ThreadUtils.postDelayed(0, new Runnable() {
                    @Override
                    public void run() {
                        unbindView();
                    }
                }, 550L);
            } else {
                try {
                    // Exceptions from removal or unbinding are only logged, so the handler below
                    // is still cleared.
                    this.youtubeController.removeFromWindow();
                    unbindView();
                } catch (Exception e) {
                    Logger.log("videoplayer", e.toString());
                }
            }
        }

        if (messageHandler != null) {
            // A null token removes every pending message, including the self-repeating tick.
            messageHandler.removeCallbacksAndMessages(null);
        }
        messageHandler = null;
    }

    /**
     * handlePause runs first because pause reports watch time only while youtubeController is
     * still set. The counters are reset so the next attach starts fresh.
     */
    final void unbindView() {
        Logger.log("videoplayer", "unBindView");
        handlePause();
        // Both views are removed from the container before the wrapper itself is released.
        container.removeAllViews();
        if (youtubeController != null) {
            this.youtubeController.release();
        }
        jsBridge.stop();
        jsBridge.clearVideo();
        stopProgressUpdates();
        jsBridge.stop();
        releasePlayerCallbacks();
        unregisterNetworkReceiver();
        // Nulling the controller makes isReady false, so handler messages and callbacks that
        // arrive later are ignored.
        youtubeController = null;
        viewAttached = false;
        pendingResume = false;
        playPosition = 0;
        startTime = 0L;
        loadStartTime = 0L;
    }

    public final PlayerBase getVideoData() {
        return videoData;
    }

    @Override
    protected final void openVideo(String videoId) {
        Logger.log("videoplayer", "createyoutubeview");
        // Takes one of three paths: the first use builds a bridge, a use after a timeout rebuilds
        // it, and any other call reuses the existing bridge, cueing the video at 0 s and playing.
        if (jsBridge == null) {
            Logger.log("videoplayer", "createyoutubefirstView");
            recreateView(videoId);
        } else if (outOfTime) {
            Logger.log("videoplayer", "createWebViewWhtnOutTime");
            recreateView(videoId);
            container.removeView(jsBridge);
        } else {
            jsBridge.cueVideo(videoId, 0.0F);
            jsBridge.play();
        }
    }

    private void recreateView(String videoId) {
        // The old bridge is removed from whichever parent matches the current mode. Its WebView is
        // cleared and destroyed before a new bridge replaces it.
        if (jsBridge != null) {
            //删除jsbridget
            if (PlayerSingleton.getInstance().getVideoModeManager().currentMode == VideoModeManager.panelMode.FULL_SCREEN) {
                decorView.removeView(jsBridge);
            } else {
                container.removeView(jsBridge);
            }

            //jsbridget释放资源
            WebView webView = jsBridge.getYoutubeWebView();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearMatches();
            webView.destroy();
            jsBridge.clearVideo();
            jsBridge.removeAllViews();
            jsBridge = null;
        }

        // 屏蔽webview的touch事件
        jsBridge = new YoutubePlayWebView(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return false;
            }
        };
        jsBridge.setPlayerNetworkAvailable(true);
        jsBridge.configure();
        jsCallBack = new OSPlayerJSCallBack(this);
        // Page script reaches jsCallBack under the name OSPlayerInter.
        jsBridge.addJavascriptInterface(jsCallBack, "OSPlayerInter");
        // A null id loads a fixed default video id.
        if (videoId == null) {
            this.loadVideo("5A67zP0feEk");
        } else {
            this.loadVideo(videoId);
        }
    }

    @Override
    protected final BaseYoutubePlayer.playerState getPlayerState() {
        return this.currentState;
    }

    /**
     * State 0 cancels the hide-bar (8) and tick (1) messages, then shows the controls (4096) and
     * runs end handling (64). State 1 stops the spinner. State 6 stops the spinner, applies any
     * deferred pause and otherwise starts the watch timer.
     */
    @Override
    final void onStateChanged(int state) {
        switch (state) {
            case 0: {// 播放结束
                if (messageHandler != null) {
                    messageHandler.removeMessages(8);
                    messageHandler.removeMessages(1);
                    messageHandler.sendEmptyMessage(4096);
                    messageHandler.sendEmptyMessage(64);
                }
                // With loading true after the end, the next play call re-arms the spinner, the
                // tick and loadStartTime.
                loading = true; // loading页面转圈,show loadingLayout
                loadingMore = false;
                loadStartTime = 0;
                playPosition = 0; // panel停留在起始位置
                break;
            }

            case 1: {
                if (messageHandler != null) {
                    messageHandler.removeMessages(8);
                    messageHandler.sendEmptyMessage(512);
                }
                break;
            }

            case 5: {
                pendingResume = false;
                break;
            }

            case 6: {
                if (messageHandler != null) {
                    if (youtubeController != null && youtubeController.isPanelLoading()) {
                        // Called directly rather than posted, so the load end happens before the
                        // 512 message is queued.
                        messageHandler.handleMessage(messageHandler.obtainMessage(4));
                    }
                    messageHandler.sendEmptyMessage(512);
                }

                // Copied before pendingResume is cleared, so that a pause forced by the
                // mobile-data switch does not also start a new watch interval.
                boolean pausedOnMobile = pendingResume;
                if (pendingResume) {
                    pendingResume = false;
                    handlePause();
                    if (messageHandler != null) {
                        messageHandler.removeMessages(8);
                    }
                    youtubeController.showPausedState();
                }

                // paused is set by onBackground, so a playing state that arrives while the app is
                // in the background pauses at once.
                if (paused || !isReady()) {
                    handlePause();
                } else if (!pausedOnMobile) {
                    startTime = System.currentTimeMillis();
                }
                loading = false; // loading消失,do not show loadingLayout
                outOfTime = false;
                break;
            }

            default:
                break;
        }
    }

    @Override
    final void onError(int errorType) {
        // A muted error is answered by unmuting. Every error, muted or not, is then reported as a
        // play failure.
        if (errorType == BaseYoutubePlayer.playerErrorType.PLayer_eooro_VidoeMuted.error) {
            jsBridge.unMute();
            Logger.log("videoplayer", "unMute");
        }
        if (Logger.level == 1) {
            //测试环境输出 错误类型
            Toast.makeText(context, "errorType is : " + errorType, Toast.LENGTH_SHORT).show();
        }
        InfocReporter.reportPlayFail(videoData, errorType);
    }

    @Override
    final void onDuration(float duration) {
        if (isReady()) {
            this.youtubeController.setDuration(duration);
        }
    }

    @Override
    final void onCurrentTime(float curTime) {
        // The cast truncates the time, so 12.9 s becomes 12.
        playPosition = (int) curTime;
        if (isReady()) {
            this.youtubeController.updateProgress(curTime);
        }
    }

    public final void onResume() {
        paused = false;
        // 恢复进入后台之前处于 BUFFERING 或 PLAYING 状态的播放
        if (isReady() && (this.lastPlayerState == BaseYoutubePlayer.playerState.PLAYER_STATE_BUFFERING
                || this.lastPlayerState == BaseYoutubePlayer.playerState.PLAYER_STATE_PLAYING)) {
            play();
        }
    }

    public final void onBackground() {
        paused = true;
        if (jsBridge != null) {
            lastPlayerState = currentState;
            handlePause();
        }
    }

    public final boolean isReady() {
        // All four must hold. The result is false from unbindView until the next attach completes.
        return viewAttached && jsBridge != null && youtubeController != null && youtubeController.getControls() != null;
    }

    public final void destroy() {
        if (isReady()) {
            release();
        }
        // Clearing both fields makes the next getInstance build a new player.
        context = null;
        instance = null;
    }

    @Override
    public final void onNetworkChanged() {
        Context appContext = OApplication.getAppContext();
        int netType = NetworkUtils.getNetworkType(appContext);
        // 获取当前网络类型 5：No net, 1:WIFI, 2:2G, 3:3G, 4:4G
        Logger.log("videoplayer", "currect netType is : " + netType + ". 5 is no net ,1 is wifi ,2 is 2G ,3 is 3G, 4 is 4G");
        if (NetworkUtils.isNetworkConnected(appContext)) {
            // Only a move away from Wi-Fi pauses playback. lastNetType changes only while
            // connected, so Wi-Fi, then no network, then 4G still compares 4G against Wi-Fi and
            // pauses.
            if (lastNetType == NetworkUtils.TYPE_WIFI) {
                switch (netType) {
                    case NetworkUtils.TYPE_WIFI:  //wifi
                        break;
                    case NetworkUtils.TYPE_2G:  //2G
                    case NetworkUtils.TYPE_3G:  //3G
                    case NetworkUtils.TYPE_4G: //4G
                        // State 6 consumes the flag after loading finishes.
                        if (youtubeController.isPanelLoading()) {
                            //加载中时先记下，进入播放状态后再通过pendingResume变量暂停。
                            pendingResume = true;
                        } else {
                            pause();
                        }
                        youtubeController.showPausedState();
                        Toast.makeText(appContext, appContext.getResources().getString(R.string.net_mobile_confirm), Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
            lastNetType = netType;
        }
    }

    private void handleStart() {
        Logger.log("videoplayer", "onStart");
        // Removing the tick before posting it keeps a single tick chain running.
        messageHandler.removeMessages(1);
        messageHandler.sendEmptyMessage(1);
        play();
    }

    public final void handlePause() {
        Logger.log("videoplayer", "onPause");
        pause();
    }

    public final void seekTo(int seconds) {
        jsBridge.seekTo(seconds);
    }

    public final void showNetworkDialog() {
        ((OSVideoActivity) context).getPlayerDialog().showNetworkDialog(context);
    }

    /**
     * True while playing or paused, and also whenever the panel is not loading.
     */
    public final boolean isPlaying() {
        return (youtubeController != null) &&
                (currentState == BaseYoutubePlayer.playerState.PLAYER_STATE_PLAYING
                        || currentState == BaseYoutubePlayer.playerState.PLAYER_STATE_PAUSED
                        || !youtubeController.isPanelLoading());
    }

    public final boolean isLoading() {
        return loading;
    }

    public final int getDuration() {
        // Comes from the video metadata rather than from the player. The handler tick uses it for
        // the near-end check.
        return videoData.video.getDuration();
    }

    public static void scheduleHideControls() {
        // Restarts the 3-second hide timer. This dereferences the handler directly, so it assumes
        // a session is attached.
        messageHandler.removeMessages(8);
        sendDelayedMessage(8, 3000L);
    }

    @Override
    protected final void play() {
        // When loading is set (after an end or a timeout), this restarts the spinner and the tick
        // and resets the timeout base before playing.
        if (loading) {
            Logger.log("videoplayer", "show loading when finish");
            if (messageHandler != null) {
                messageHandler.removeMessages(2);
                sendMessage(2);
                messageHandler.removeMessages(1);
                messageHandler.sendEmptyMessage(1);
            }
            loadStartTime = System.currentTimeMillis(); // 起始缓冲时间
        }
        super.play();
        // Every play call opens a new watch interval.
        startTime = System.currentTimeMillis();
    }

    public final void playAfterTimeout() {
        // Acts only after a timeout. It rebuilds the WebView and re-adds the bridge and then the
        // controls to the parent that matches the current mode.
        if (outOfTime) {
            loadStartTime = System.currentTimeMillis(); // 起始缓冲时间
            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessage(1);
            Logger.log("videoplayer", "play video and create webview when outtime");
            recreateView(videoData.video.getVideoId());
            if (PlayerSingleton.getInstance().getVideoModeManager().currentMode == VideoModeManager.panelMode.FULL_SCREEN) {
                decorView.removeView(jsBridge);
                decorView.removeView(youtubeController.getPlayerView());

                decorView.addView(jsBridge);
                decorView.addView(youtubeController.getPlayerView());
            } else {
                container.removeAllViews();
                container.addView(jsBridge);
                container.addView(youtubeController.getPlayerView());
            }
        }
    }

    @Override
    protected final void pause() {
        super.pause();
        // After unbindView nulls the controller, pausing no longer reports watch time.
        if (youtubeController != null) {
            reportWatchTime();
        }
    }

    /**
     * 上报播放时长
     */
    private void reportWatchTime() {
        if (startTime != 0) {
            long mCurrentWatchTime = System.currentTimeMillis() - startTime;
            // A positive interval under one second rounds up to 1, so 400 ms gives 1 and 2500 ms
            // gives 2. The dwell report below divides plainly, so 400 ms gives 0 there.
            int watchSeconds = mCurrentWatchTime < 1000 && mCurrentWatchTime > 0 ? 1 : (int) (mCurrentWatchTime / 1000);
            // Nothing is sent while the panel is loading, but startTime is still reset.
            if ((videoData != null)
                    && youtubeController != null
                    && youtubeController.getControls() != null
                    && !youtubeController.isPanelLoading()) {
                V3Report.reportDwellAndCompleteness(videoData.getLocation(),
                        videoData.video,
                        (int) (mCurrentWatchTime / 1000),
                        (int) youtubeController.getControls().progress,
                        youtubeController.getControls().getDuration());
                InfocReporter.reportPlayEnd(videoData, watchSeconds, youtubeController.getProgressPercent());
            }
            startTime = 0;
        }
    }

    public static void hideControls() {
        if (messageHandler != null) {
            // Hides the bar at once, unlike the 3-second scheduleHideControls.
            messageHandler.sendEmptyMessage(8);
        }
    }


    public final void playVideo(OVideo video) {
        if (messageHandler != null) {
            messageHandler.removeMessages(8);
        }
        // The running interval is reported first, while videoData still holds the previous video.
        reportWatchTime();
        loadStartTime = System.currentTimeMillis(); // 起始缓冲时间
        jsBridge.stop();
        jsBridge.clearVideo();
        // Resets the progress bar before the new video is cued at 0 s.
        youtubeController.updateProgress(0.0F);
        jsBridge.cueVideo(video.getVideoId(), 0.0F);
        // Restarts the tick and calls play, which opens a new watch interval.
        handleStart();
        V3Report.reportClick(videoData.getSourceCode(), videoData.getLocation(), video);
    }


    /**
     * Returns false when auto-play is off or there is no next video. In that case message 64
     * goes on to end playback.
     */
    boolean playNextVideo() {
        if (ConfigUtils.getInstance().isAutoPlay()) {
            OVideo video = PlayerSingleton.getInstance().getPlayerControl().getDelegate().getNextVideo(videoData.video.getContentId());
            if (video != null) {
                playVideo(video);
                // setVideo runs after playVideo so that the watch time playVideo reports is
                // charged to the video that just ended.
                setVideo(video);
                youtubeController.refreshVideo();
                PlayerSingleton.getInstance().getPlayerControl().getDelegate().select(video.getContentId());
                // Shows the spinner while the next video loads.
                sendMessage(2);
                return true;
            }
        }
        return false;
    }

    public final void setVideo(OVideo video) {
        videoData.video = video;
    }

    public final void seekAndPlay(float seconds) {
        // Acts only while loading is set (after an end or a timeout), re-cueing the current video
        // at the given offset. Otherwise the call is ignored.
        if (loading) {
            messageHandler.sendEmptyMessage(2);
            jsBridge.cueVideo(videoData.video.getVideoId(), seconds);
            jsBridge.play();
        }
    }
}
