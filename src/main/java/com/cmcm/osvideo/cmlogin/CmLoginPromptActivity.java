/*
 * A modal login prompt opened by startLoginPrompt. The login button asks CmLoginControl for a
 * session only while this screen is idle and no one is logged in. loginState then tracks the
 * callbacks: it shows the loading view, blocks the close button during the token exchange, and on
 * the result toasts, sets the code and finishes with a zoom transition. Activity results are
 * forwarded for the Facebook step, and onDestroy releases any flow this screen owns.
 */
package com.cmcm.osvideo.cmlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.utilities.FontUtils;

/**
 * Login prompt opened for a result. It returns 1 only after a successful login.
 */
public class CmLoginPromptActivity extends Activity implements View.OnClickListener {
    // 0 idle, 1 logging in, 2 succeeded, 3 failed
    int loginState;
    View loadingView;

    /**
     * The loading view is shown only on 0→1 and hidden only on 1→2 or 1→3. Other changes just
     * record the state. For example, a Facebook failure reports onResult(false) while still at 0,
     * which sets 3 and leaves the view invisible.
     */
    private void updateLoginState(int newState) {
        if (this.loginState == 0 && 1 == newState) {
            this.loadingView.setVisibility(View.VISIBLE);
        } else if (1 == this.loginState && (2 == newState || 3 == newState)) {
            this.loadingView.setVisibility(View.INVISIBLE);
        }
        this.loginState = newState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cm_login_prompt);
        FontUtils.applyTypeface((TextView) findViewById(R.id.text_app_name));
        findViewById(R.id.login_prompt_close_btn).setOnClickListener(this);
        findViewById(R.id.login_prompt_login_btn).setOnClickListener(this);
        this.loadingView = findViewById(R.id.youtube_loading_view);
        this.loadingView.setVisibility(View.INVISIBLE);
        this.loginState = 0;
        // Touches outside the window do not dismiss it, so only the close button and Back can.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_prompt_login_btn:
                // Checking for state 0 stops repeat taps from starting a flow, and CmLoginControl
                // also refuses while this screen holds the lock.
                if (this.loginState == 0 && !CmLoginControl.getInstance().isLoggedIn()) {
                    CmLoginControl.getInstance().getLoginUserInfo(this, new CmLoginCallback() {
                        @Override
                        public final void onLoading() {
                            CmLoginPromptActivity.this.updateLoginState(1);
                        }

                        @Override
                        public final void onResult(boolean isSuc) {
                            Toast.makeText(CmLoginPromptActivity.this.getApplicationContext(), isSuc ? R.string.login_success : R.string.login_fail, Toast.LENGTH_LONG).show();
                            CmLoginPromptActivity.this.updateLoginState(isSuc ? 2 : 3);
                            // The result must be set before finish(), which hands it back.
                            CmLoginPromptActivity.this.setResult(isSuc ? 1 : 0, new Intent());
                            CmLoginPromptActivity.this.finish();
                            CmLoginPromptActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                        }
                    }, true);
                }
                return;
            case R.id.login_prompt_close_btn:
                // Closing is ignored only in state 1, during the token exchange. In state 0, with
                // the Facebook step still pending, the screen closes and onDestroy drops the flow.
                if (1 != this.loginState) {
                    finish();
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is not blocked by loginState. Leaving this way sets no result, so the caller gets
        // RESULT_CANCELED, which is 0.
        super.onBackPressed();
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to CmLoginControl so the Facebook login started from this screen can
        // finish.
        CmLoginControl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Ownership of any ongoing flow started here is released.
        CmLoginControl.getInstance().onActivityDestroy(this);
        this.loadingView = null;
        this.loginState = 0;
        super.onDestroy();
        CommonUtils.releaseActivity(this);
    }
}
