/*
 * Passes the posted comment, as parsed from the server reply, to the listener's onSuccess.
 */
package com.cmcm.osvideo.loader;

import com.cmcm.osvideo.loader.bean.UserProfile;

final class SendCommentSuccessTask implements Runnable {
    @Override
    public final void run() {
        parent.listener.onSuccess(parent.request, comment);
    }

    SendCommentSuccessTask(SendCommentThread parent, UserProfile comment) {
        this.parent = parent;
        this.comment = comment;
    }

    private UserProfile comment;

    private SendCommentThread parent;
}
