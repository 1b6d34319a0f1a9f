/*
 * Binder service side that passes each incoming click call straight to the static
 * UserBehaviorLogger.onClick.
 */
package com.cmcm.osvideo.userlog;

public final class UserBehaviorLogServiceImpl extends UserBehaviorLogStub {

    @Override
    public final void onClick(final boolean immediate, String eventName,
            String[] args) {
        UserBehaviorLogger.onClick(immediate, eventName, args);
    }
}
