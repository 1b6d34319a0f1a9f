/*
 * Turns incoming Binder transactions into onClick calls. An interface query is answered with the
 * descriptor. The first call code checks the descriptor, decodes the arguments and writes an empty
 * success reply.
 */
package com.cmcm.osvideo.userlog;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder endpoint for the user behaviour log service; subclasses supply onClick(...).
 */
public abstract class UserBehaviorLogStub extends Binder implements IUserBehaviorLogService {
    private static final String DESCRIPTOR = "com.cmcm.osvideo.userlog.IUserBehaviorLogService";

    public UserBehaviorLogStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            // Arguments are read in the order the caller wrote them: an int where nonzero means
            // immediate, then the event name, then a string array. Changing this order breaks the
            // wire format.
            case FIRST_CALL_TRANSACTION:
                data.enforceInterface(DESCRIPTOR);
                this.onClick(0 != data.readInt(), data.readString(), data.createStringArray());
                reply.writeNoException();
                return true;
        }
        // Any other code falls back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

}
