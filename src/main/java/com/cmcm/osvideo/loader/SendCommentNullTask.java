/*
 * Reports a failed comment send by calling the listener's onError with a null error, so listeners
 * must accept a null error here.
 */
package com.cmcm.osvideo.loader;

final class SendCommentNullTask implements Runnable {
    @Override
    public final void run() {
        parent.listener.onError(parent.request, null);
    }

    SendCommentNullTask(SendCommentThread parent) {
        this.parent = parent;
    }

    private SendCommentThread parent;
}
