/*
 * Defines a Binder interface with one call, init, that sends a token string, an optional Bundle
 * and an optional Messenger to a service and gets an optional Messenger back. Stub is the
 * receiving side: onTransact reads the arguments from the parcel and passes them to the subclass's
 * init. Proxy2 is the calling side: it writes the arguments in the same order and reads the result
 * back. asInterface picks the local object when caller and service share a process, and a proxy
 * otherwise. Each nullable parcelable is preceded by an int flag, 1 or 0, so both sides must read
 * and write in exactly the same order.
 */
package com.sollevel.sdk;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISdkService extends IInterface {

    abstract class Stub extends Binder implements ISdkService {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in the same process return this
            // object, so asInterface can skip the proxy.
            this.attachInterface(this, "com.sollevel.sdk.ISdkService");
        }

        public static ISdkService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns null when the binder lives in another process, which leads to wrapping it in
            // Proxy2.
            IInterface iin = obj.queryLocalInterface("com.sollevel.sdk.ISdkService");
            if (((iin != null) && (iin instanceof ISdkService))) {
                return ((ISdkService) iin);
            }
            return new ISdkService.Stub.Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.sollevel.sdk.ISdkService");
                    return true;
                }
                case TRANSACTION_init: {
                    // Checks the token written by writeInterfaceToken in Proxy2; a parcel carrying
                    // another descriptor makes the transaction fail.
                    data.enforceInterface("com.sollevel.sdk.ISdkService");
                    String _arg0 = data.readString();
                    android.os.Bundle _arg1;
                    // A flag of 0 means null and no Bundle bytes follow, for example when the
                    // proxy was given a null clientInfo.
                    if ((0 != data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    android.os.Messenger _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = android.os.Messenger.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    android.os.Messenger _result = this.init(_arg0, _arg1, _arg2);
                    // The status must be written before the result flag, because Proxy2 calls
                    // readException before it reads that flag.
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // Written as a return value, matching what Proxy2 reads with
                        // Messenger.CREATOR.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes other than the descriptor query and TRANSACTION_init fall back to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy2 implements ISdkService {
            private IBinder mRemote;

            Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public android.os.Messenger init(String token, android.os.Bundle clientInfo, android.os.Messenger replyTo) throws RemoteException {
                // Both parcels come from a shared pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                android.os.Messenger _result;
                try {
                    _data.writeInterfaceToken("com.sollevel.sdk.ISdkService");
                    _data.writeString(token);
                    if ((clientInfo != null)) {
                        _data.writeInt(1);
                        clientInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if ((replyTo != null)) {
                        _data.writeInt(1);
                        replyTo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags of 0 make the call synchronous, so it blocks until the service has
                    // written its reply.
                    mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    // Throws here whatever exception the service reported, before any result is
                    // read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = android.os.Messenger.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Init is the only call, so its code is simply the first user transaction code.
         */
        static final int TRANSACTION_init = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public android.os.Messenger init(String token, android.os.Bundle clientInfo, android.os.Messenger replyTo) throws RemoteException;
}
