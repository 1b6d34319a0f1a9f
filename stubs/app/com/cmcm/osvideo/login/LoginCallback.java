package com.cmcm.osvideo.login;

/**
 * Stand-in (outside code: the callback of the Facebook SDK login wrapper). Answers
 * FacebookLogin.login with the Facebook access token, or with a failure.
 */
public interface LoginCallback {
    void onSuccess(String token);

    void onFailure();
}
