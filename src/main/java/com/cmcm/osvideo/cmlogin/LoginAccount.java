package com.cmcm.osvideo.cmlogin;

/**
 * The signed-in account: the Facebook access token and what the account service returned for it.
 * Saved and restored with Gson by CmLoginControl, so its field names are the stored JSON keys and
 * must not change.
 */
public class LoginAccount {
    private String accessToken;
    private String sid;
    private String gpId;
    private String gcId;
    private String nickname;
    /** Epoch seconds. */
    private long expireTime;
    private String email;
    private String avatarUrl;
    private String countryCode;

    public LoginAccount(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The account service gives no separate user id: the gpId stands for the user. It is null
     * until the service has answered, which CmLoginControl reads as "not logged in".
     */
    public String getUserId() {
        return gpId;
    }

    /**
     * The id the account service revokes the sid for.
     */
    public String getAccountId() {
        return gcId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The credential the app servers receive as token: the session id.
     */
    public String getToken() {
        return sid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setGpId(String gpId) {
        this.gpId = gpId;
    }

    public void setGcId(String gcId) {
        this.gcId = gcId;
    }

    public String getName() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
