package com.cmcm.osvideo.view.behavior;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.cmlogin.CmLoginControl;
import com.cmcm.osvideo.cmlogin.LogOutCallback;
import com.cmcm.osvideo.loader.FollowCache;

/**
 * Asks before logging out. On yes it logs the account out; once that is done it forgets the
 * account's follows, which belong to that account, and tells the listener.
 */
public final class LogoutDialog {
    private final Activity activity;
    private final LogoutListener listener;

    public LogoutDialog(Activity activity, LogoutListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.logout_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CmLoginControl.getInstance().logOut(activity, new LogOutCallback() {
                            @Override
                            public void onLogOut() {
                                FollowCache.clearFollows();
                                listener.onLogout();
                            }
                        });
                    }
                })
                .show();
    }
}
