package com.cmcm.osvideo.cmlogin;

/**
 * Told when CmLoginControl.logOut has revoked the session and cleared the saved account.
 */
public interface LogOutCallback {
    void onLogOut();
}
