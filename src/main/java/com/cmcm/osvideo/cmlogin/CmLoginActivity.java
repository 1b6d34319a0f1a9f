/*
 * Runs the portrait startup screen, which loops a bundled video behind a login button and a skip
 * link. Both lead to OSVideoActivity and finish this screen. The login button hands the work to
 * the shared CmLoginControl singleton and waits for its callbacks. One runnable hides the system
 * bars at once on each resume and again 1.5 s after focus returns. onDestroy cancels that
 * runnable. Activity results go to CmLoginControl so the Facebook step can finish, and destroying
 * the screen drops any login flow it owns.
 */
package com.cmcm.osvideo.cmlogin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.FollowCache;
import com.cmcm.osvideo.utilities.FontUtils;
import com.cmcm.osvideo.utilities.ThreadUtils;
import com.cmcm.osvideo.view.BaseActivity;

public class CmLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shown only when CmLoginControl calls onLoading, which happens after the Facebook step
     * succeeds and the token exchange starts. It is never hidden again because the screen finishes
     * on the result.
     */
    View loadingView;
    private Runnable mHideSystemUiRunnable;
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_cm_login_main);
        TextView skipText = (TextView) findViewById(R.id.text_try_it_now);
        skipText.setPaintFlags(skipText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        skipText.setOnClickListener(this);
        findViewById(R.id.login_btn).setOnClickListener(this);
        this.loadingView = findViewById(R.id.youtube_loading_view);
        this.loadingView.setVisibility(View.INVISIBLE);
        FontUtils.applyTypeface((TextView) findViewById(R.id.text_app_name));
        FontUtils.applyTypeface((TextView) findViewById(R.id.text_slogan));
        this.mVideoView = (VideoView) findViewById(R.id.startup_video);
        // The URI names the raw resource startup_video inside this app's own package, so the video
        // is read from the app's own resources.
        this.mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/startup_video"));
        this.mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(MediaPlayer mp) {
                // Looping can only be set on the prepared player. The start() call just below is
                // deferred by VideoView until preparation finishes.
                mp.setLooping(true);
            }
        });
        this.mVideoView.start();
        this.mHideSystemUiRunnable = new Runnable() {
            @Override
            public final void run() {
                // Immersive sticky mode keeps the status and navigation bars hidden. A swipe shows
                // them only briefly, and the layout flags stop the content from resizing when they
                // appear.
                CmLoginActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        };
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Playback is started again on every resume, not just by the first start() in onCreate.
        this.mVideoView.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the bars at once on resume. onWindowFocusChanged hides them again after a delay,
        // in case something shown on top brought them back.
        this.mHideSystemUiRunnable.run();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                // When a session already exists the tap does nothing. If another activity already
                // owns a flow, getLoginUserInfo returns false, no callback fires and the screen
                // stays as it is.
                if (!CmLoginControl.getInstance().isLoggedIn()) {
                    CmLoginControl.getInstance().getLoginUserInfo(this, new CmLoginCallback() {
                        @Override
                        public final void onLoading() {
                            CmLoginActivity.this.loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public final void onResult(boolean isSuc) {
                            // Success and failure both toast and go on to the main screen, so a
                            // failed login still enters the app, logged out.
                            Toast.makeText(CmLoginActivity.this.getApplicationContext(), isSuc ? R.string.login_success : R.string.login_fail, Toast.LENGTH_LONG).show();
                            CmLoginActivity.this.startActivity(new Intent(CmLoginActivity.this, OSVideoActivity.class));
                            FollowCache.syncFollowList();
                            // The result code is 1 on success and 0 on failure. It only reaches a
                            // caller that started this screen for a result.
                            CmLoginActivity.this.setResult(isSuc ? 1 : 0, new Intent());
                            CmLoginActivity.this.finish();
                        }
                    }, true);
                    return;
                }
                return;
            case R.id.text_try_it_now:
                startActivity(new Intent(this, OSVideoActivity.class));
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Posted on queue 0 with a 1500 ms delay. onDestroy cancels it on the same queue so it
            // cannot run after the activity is gone.
            ThreadUtils.post(0, this.mHideSystemUiRunnable, 1500L);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook login never gets its activity result and the flow
        // never moves past step 1.
        CmLoginControl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        this.mVideoView.stopPlayback();
        this.mVideoView = null;
        this.loadingView = null;
        ThreadUtils.cancel(0, this.mHideSystemUiRunnable);
        this.mHideSystemUiRunnable = null;
        // Releases the flow if this activity owns it, so callbacks that arrive later find a null
        // callback and do not touch this destroyed screen.
        CmLoginControl.getInstance().onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new BaseContextWrapper(newBase));
    }
}
