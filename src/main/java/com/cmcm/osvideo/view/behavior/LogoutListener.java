package com.cmcm.osvideo.view.behavior;

/**
 * Told by LogoutDialog once the account has been logged out.
 */
public interface LogoutListener {
    void onLogout();
}
