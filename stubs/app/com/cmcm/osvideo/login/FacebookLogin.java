package com.cmcm.osvideo.login;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the Facebook SDK login (outside code: the Facebook sign-in screen and its
 * servers). It is a sign-in service, so it signs in: login answers at once, on the caller's
 * thread, with a new access token for this sign-in. It opens no screen, so no activity result
 * ever comes back for it, and it keeps no session of its own to clear.
 */
public class FacebookLogin {

    public void login(Activity activity, LoginCallback callback) {
        callback.onSuccess("fb-" + UUID.randomUUID());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void clearSession() {
    }
}
