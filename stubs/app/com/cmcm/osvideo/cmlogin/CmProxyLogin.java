package com.cmcm.osvideo.cmlogin;

import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the vendor account service (outside code: an SDK that trades a Facebook access
 * token for a session at the vendor's account server). It is a sign-in service, so it signs in:
 * a token opens a session of 30 days under account ids derived from the token, and a revoke always
 * ends. Answers come at once, on the caller's thread. A session is valid while it has a sid and
 * its expiry (epoch seconds) lies ahead.
 */
public class CmProxyLogin {
    static final long SESSION_SECONDS = 30L * 86400L;

    private final LoginListener listener;

    public CmProxyLogin(LoginListener listener) {
        this.listener = listener;
    }

    public void loginWithToken(String token) {
        String account = Integer.toHexString(token.hashCode());
        listener.onCmLoginResult(UUID.randomUUID().toString(), "gp" + account, "gc" + account,
                "Viewer " + account, SESSION_SECONDS, System.currentTimeMillis() / 1000L,
                "viewer" + account + "@mail.example", null, "US");
    }

    public void revokeSid(String accountId, String sid) {
        listener.onRevokeSidFinished();
    }

    public static boolean isSidValid(String sid, long expireTime) {
        return !TextUtils.isEmpty(sid) && expireTime > System.currentTimeMillis() / 1000L;
    }
}
