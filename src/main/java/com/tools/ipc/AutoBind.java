package com.tools.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback through which a started service hands its binder back to the one who started it.
 */
public interface AutoBind extends IInterface {
    void bind(IBinder binder) throws RemoteException;

    abstract class AutoBindStub extends Binder implements AutoBind {
        private static final String DESCRIPTOR = "com.tools.ipc.AutoBind";
        private static final int TRANSACTION_bind = IBinder.FIRST_CALL_TRANSACTION;

        public AutoBindStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AutoBind asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AutoBind) {
                return (AutoBind) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_bind) {
                data.enforceInterface(DESCRIPTOR);
                bind(data.readStrongBinder());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements AutoBind {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void bind(IBinder binder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(binder);
                    remote.transact(TRANSACTION_bind, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
