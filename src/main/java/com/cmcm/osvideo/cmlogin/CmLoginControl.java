/*
 * Holds the single app-wide login session, built eagerly when the class loads from the account
 * saved in PrefStore. A saved account whose session is no longer valid is discarded. isLoggedIn
 * requires a non-empty userId and a sid that CmProxyLogin.isSidValid accepts for the stored
 * expiry. Login starts in getLoginUserInfo and moves through dispatchEvent: FacebookLogin
 * callbacks reach onFacebookLoginResult, then CmProxyLogin calls back through LoginListener into
 * onCmLoginResult. Every outcome reaches the caller through notifyLoginResult, and logout ends in
 * onRevokeSidFinished. The status string only feeds debug logs.
 */
package com.cmcm.osvideo.cmlogin;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cmcm.osvideo.OSVideoActivity;
import com.cmcm.osvideo.login.FacebookLogin;
import com.cmcm.osvideo.login.LoginCallback;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;
import com.cmcm.osvideo.utilities.Logger;
import com.cmcm.osvideo.utilities.PrefStore;
import com.cmcm.osvideo.utilities.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.StringReader;

/**
 * Process-wide singleton. Login runs in steps: Facebook token, then CmProxyLogin token exchange,
 * then saving to PrefStore. Only one source activity may run a login or logout at a time, and
 * releaseFlow() releases it along with every callback.
 */
public class CmLoginControl implements LoginListener {
    private static final String TAG = CmLoginControl.class.getSimpleName();
    private static CmLoginControl instance = new CmLoginControl();
    private FacebookLogin facebookLogin;
    /**
     * Set only while a flow is owned. When it is null, notifyLoginResult silently drops the
     * result.
     */
    CmLoginCallback loginCallback;
    /**
     * Null means logged out. Step 1 replaces it with an account holding only the Facebook token,
     * and onCmLoginResult fills in the rest of its fields.
     */
    private LoginAccount loginInfo;
    private LogOutCallback logOutCallback;
    private CmProxyLogin cmProxyLogin;
    /**
     * Acts as the lock for a flow: while it is non-null, every other login or logout request is
     * refused.
     */
    private Activity sourceActivity;
    private String status = "idleLogOut";

    public static CmLoginControl getInstance() {
        return instance;
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.sourceActivity != null) {
            // sourceActivity is non-null here, so getFacebookLogin creates the instance if needed
            // rather than returning null.
            getFacebookLogin().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onCmLoginResult(String sid, String gpId, String gcId, String loginNickname, long expir_time, long createTime, String email, String avatarUrl, String countryCode) {
        // Any empty sid, gpId or gcId, or an expiry of 0 or less, counts as a failed login. The
        // token-only account stays in place but is not saved.
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(gpId) || TextUtils.isEmpty(gcId) || expir_time <= 0) {
            notifyLoginResult(false);
            setStatus("onCmLoginResult cmlogin failed");
            return;
        }
        setStatus("onCmLoginResult cmlogin succeeded");
        this.loginInfo.setSid(sid);
        this.loginInfo.setGpId(gpId);
        this.loginInfo.setGcId(gcId);
        this.loginInfo.setNickname(loginNickname);
        // The server gives expir_time as seconds from now, and the account stores an absolute time
        // in Unix seconds. For example, now = 1000 s and expir_time = 3600 gives an expire time of
        // 4600.
        this.loginInfo.setExpireTime(System.currentTimeMillis() / 1000L + expir_time);
        this.loginInfo.setEmail(email);
        this.loginInfo.setAvatarUrl(avatarUrl);
        this.loginInfo.setCountryCode(countryCode);
        dispatchEvent(LoginEvent.CmLoginResult);
    }

    @Override
    public final void onRevokeSidFinished() {
        setStatus("onRevokeSidFinished mOnGoingSourceActivity set to null");
        this.loginInfo = null;
        // With loginInfo null this saves an empty string, which the constructor treats as no saved
        // account on the next start.
        saveLoginInfo();
        // releaseFlow drops the callback when the screen that asked for the log out is destroyed.
        if (this.logOutCallback != null) {
            this.logOutCallback.onLogOut();
        }
        releaseFlow();
    }

    /**
     * Returns false and opens nothing when already logged in. Otherwise the prompt's result comes
     * back to the fragment under requestCode.
     */
    public final boolean startLoginPrompt(Fragment fragment, int requestCode) {
        if (isLoggedIn()) {
            return false;
        }
        fragment.startActivityForResult(new Intent(fragment.getActivity(), CmLoginPromptActivity.class), requestCode);
        return true;
    }

    public final boolean startLoginPrompt(Activity activity, int requestCode) {
        if (isLoggedIn()) {
            return false;
        }
        activity.startActivityForResult(new Intent(activity, CmLoginPromptActivity.class), requestCode);
        return true;
    }

    public final LoginAccount getLoginInfo() {
        // An account whose sid has expired is reported as null, the same as having no account.
        if (isLoggedIn()) {
            return this.loginInfo;
        }
        return null;
    }

    public final boolean isLoggedIn() {
        if (this.loginInfo == null || TextUtils.isEmpty(this.loginInfo.getUserId())) {
            return false;
        }
        return CmProxyLogin.isSidValid(this.loginInfo.getSid(), this.loginInfo.getExpireTime());
    }

    /**
     * Returns true once it has taken ownership, either to report a cached session or to start the
     * Facebook step. It returns false, with no callback at all, when an argument is null or
     * another flow holds the lock.
     */
    public final boolean getLoginUserInfo(Activity activity, CmLoginCallback cmLoginCallback, boolean clearCache) {
        if (cmLoginCallback != null && activity != null) {
            if (!setSourceActivity(activity)) {
                Logger.d(TAG, "getLoginUserInfo do nothing return 222");
                logStatus("");
            } else {
                setStatus("getLoginUserInfo accepted, wait for response...");
                this.loginCallback = cmLoginCallback;
                // A valid cached session skips the network steps, but the result is still posted,
                // so the callback runs after this method returns and the flow is then released.
                if (isLoggedIn()) {
                    setStatus("detected cached cmlogin info, reuse it...");
                    notifyCachedLogin();
                    return true;
                }
                setStatus("start fully logIn process, step 1 FireFacebookLogin...");
                dispatchEvent(LoginEvent.FireFacebookLogin);
                return true;
            }
        } else {
            Logger.d(TAG, "getLoginUserInfo do nothing return 111");
        }
        return false;
    }

    public final void onFacebookLoginResult(String token) {
        // A null token is how the Facebook failure callback is reported, so failure and an empty
        // token both end the flow with a false result.
        if (TextUtils.isEmpty(token)) {
            setStatus("fully logIn process, step 1 FireFacebookLogin Failed!");
            notifyLoginResult(false);
            return;
        }
        setStatus("fully logIn process, step 1 FireFacebookLogin succeeded!");
        this.loginInfo = new LoginAccount(token);
        dispatchEvent(LoginEvent.FacebookLoginResult);
    }

    /**
     * The callback fires only on the revoke path. If the user is not logged in or another flow
     * owns the lock, the call only logs a status and the caller never hears back.
     */
    public final void logOut(Activity activity, LogOutCallback logOutCallback) {
        if (activity != null && logOutCallback != null) {
            if (!isLoggedIn()) {
                setStatus("error, intend to logOut when not logIn!");
            } else if (!setSourceActivity(activity)) {
                setStatus("error, intend to logOut when have ongoing login now!");
            } else {
                setStatus("Start to LogOut!");
                this.logOutCallback = logOutCallback;
                // Called only to create the FacebookLogin now that a source activity is set,
                // before the static session clear.
                getFacebookLogin();
                FacebookLogin.clearSession();
                if (this.loginInfo != null) {
                    setStatus("LogOut, start revokeSid!");
                    getCmProxyLogin().revokeSid(this.loginInfo.getAccountId(), this.loginInfo.getSid());
                }
            }
        }
    }

    public final void onActivityDestroy(Activity activity) {
        // Compares by identity, so destroying any other activity leaves the current flow
        // untouched.
        if (this.sourceActivity != null && activity != null && this.sourceActivity == activity) {
            setStatus("CmLoginControl : detected source activity destroy, ongoing login dropped");
            releaseFlow();
        }
    }

    /**
     * Clears ownership and callbacks but keeps loginInfo and the CmProxyLogin instance, so the
     * session outlives the flow.
     */
    final void releaseFlow() {
        this.sourceActivity = null;
        this.loginCallback = null;
        this.logOutCallback = null;
        this.facebookLogin = null;
    }

    private boolean setSourceActivity(Activity activity) {
        // Also refuses an activity that already owns the flow, so a second tap from the same
        // screen is rejected.
        if (this.sourceActivity != null || activity == null) {
            return false;
        }
        this.sourceActivity = activity;
        return true;
    }

    private void notifyLoginResult(final boolean isSuc) {
        // The null check means a flow already dropped by releaseFlow reports nothing. releaseFlow
        // runs last, after the callback, logging and main-screen update.
        ThreadUtils.post(0, new Runnable() {
            @Override
            public final void run() {
                if (CmLoginControl.this.loginCallback != null) {
                    CmLoginControl.this.loginCallback.onResult(isSuc);
                    CmLoginControl.this.reportLoginSuccess(isSuc);
                    CmLoginControl.this.notifyMainActivity(isSuc);
                    CmLoginControl.this.releaseFlow();
                }
            }
        });
    }

    private void reportLoginSuccess(boolean isSuc) {
        if (isSuc) {
            UserBehaviorLogger.onClick(false, "videogb_userlogin", "way", "1");
        }
    }

    private void notifyMainActivity(boolean isSuc) {
        if (isSuc) {
            OSVideoActivity activity = OSVideoActivity.getInstance();
            if (activity != null) {
                activity.onLoginStateChanged();
            }
        }
    }

    private void notifyCachedLogin() {
        // Reports success when the account has any userId, then goes through the same posted path
        // as a fresh result.
        notifyLoginResult(this.loginInfo.getUserId() != null);
    }

    private void dispatchEvent(LoginEvent loginEvent) {
        switch (loginEvent) {
            case FireFacebookLogin:
                getFacebookLogin().login(this.sourceActivity, new LoginCallback() {
                    @Override
                    public final void onFailure() {
                        CmLoginControl.this.onFacebookLoginResult(null);
                    }

                    @Override
                    public final void onSuccess(String token) {
                        CmLoginControl.this.onFacebookLoginResult(token);
                    }
                });
                return;
            case FacebookLoginResult:
                // onLoading fires only after Facebook has returned a token, so loading views cover
                // the token exchange and not the Facebook screens.
                this.loginCallback.onLoading();
                getCmProxyLogin().loginWithToken(this.loginInfo.getAccessToken());
                return;
            case CmLoginResult:
                // The result is reported first. The account is saved only when it has a userId, so
                // a failed exchange is never stored.
                notifyCachedLogin();
                if (this.loginInfo.getUserId() != null) {
                    saveLoginInfo();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void saveLoginInfo() {
        if (this.loginInfo == null) {
            PrefStore.getInstance().save("");
            return;
        }
        // Gson writes the LoginAccount fields as JSON, and the constructor reads them back into
        // the same class.
        String jsonString = new Gson().toJson(this.loginInfo);
        if (!TextUtils.isEmpty(jsonString)) {
            PrefStore.getInstance().save(jsonString);
        }
    }

    private CmLoginControl() {
        if (this.loginInfo == null) {
            String userStr = PrefStore.getInstance().load();
            if (!TextUtils.isEmpty(userStr)) {
                Gson gson = new Gson();
                LoginAccount loginAccount = null;
                try {
                    loginAccount = gson.fromJson(new StringReader(userStr), LoginAccount.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                this.loginInfo = loginAccount;
                // Drop a cached login whose session is no longer valid.
                if (this.loginInfo != null && !isLoggedIn()) {
                    this.loginInfo = null;
                }
            }
        }
    }

    private CmProxyLogin getCmProxyLogin() {
        if (this.cmProxyLogin == null) {
            // Created once with this object as its listener and kept across flows, because
            // releaseFlow does not clear it.
            this.cmProxyLogin = new CmProxyLogin(this);
        }
        return this.cmProxyLogin;
    }

    private FacebookLogin getFacebookLogin() {
        if (this.facebookLogin == null) {
            // Returns null when no activity owns a flow. The callers that dereference the result
            // run only after setSourceActivity has succeeded.
            if (this.sourceActivity != null) {
                this.facebookLogin = new FacebookLogin();
            } else {
                Logger.d(TAG, "getFacebookLogin failed");
            }
        }
        return this.facebookLogin;
    }

    private void setStatus(String status) {
        this.status = status;
        // The "SET " prefix separates status changes from plain status dumps in the log.
        logStatus("SET ");
    }

    private void logStatus(String msg) {
        Logger.d(TAG, msg + "CmLoginControl status=" + this.status);
    }
}
