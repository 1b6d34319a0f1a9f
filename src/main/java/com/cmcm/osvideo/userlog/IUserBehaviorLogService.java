package com.cmcm.osvideo.userlog;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the user behaviour log service: other processes hand their events to the
 * logger of the process that serves it (see UserBehaviorLogStub).
 */
public interface IUserBehaviorLogService extends IInterface {
    /**
     * Same arguments as UserBehaviorLogger.onClick.
     */
    void onClick(boolean immediate, String eventName, String[] args) throws RemoteException;
}
