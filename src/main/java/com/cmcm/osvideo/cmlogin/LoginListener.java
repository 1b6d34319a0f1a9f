package com.cmcm.osvideo.cmlogin;

/**
 * Answers of the vendor account service (CmProxyLogin).
 */
public interface LoginListener {
    /**
     * Result of loginWithToken. expir_time is the session's lifetime in seconds from now; any empty
     * id or a lifetime of zero or less means the login failed.
     */
    void onCmLoginResult(String sid, String gpId, String gcId, String loginNickname, long expir_time, long createTime, String email, String avatarUrl, String countryCode);

    /**
     * revokeSid has finished, whatever the server said.
     */
    void onRevokeSidFinished();
}
