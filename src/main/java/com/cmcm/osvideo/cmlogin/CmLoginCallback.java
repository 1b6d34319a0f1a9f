package com.cmcm.osvideo.cmlogin;

/**
 * Answers a login started with CmLoginControl.getLoginUserInfo, on the UI thread.
 */
public interface CmLoginCallback {
    /**
     * The Facebook step is done and the account service is being asked.
     */
    void onLoading();

    void onResult(boolean isSuc);
}
