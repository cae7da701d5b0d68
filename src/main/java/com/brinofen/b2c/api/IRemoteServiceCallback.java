/*
 * Binder interface the host passes to the pay service so that the service can call the host back:
 * valueChanged reports a number, and startActivity asks the host to open one of its screens with
 * pn, ecn, pid and an optional Bundle. Stub is extended on the host side, and its onTransact
 * unpacks each call. Proxy, which the service uses, writes the arguments in a fixed order, and
 * onTransact reads them back in that same order.
 */
package com.brinofen.b2c.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback the host app registers with the IPOS app's pay service (IRemoteService), in the form the AIDL
 * compiler gives a binder interface: the IPOS app reports a value, or asks the host to start one of its
 * activities (package, class, the calling process id, extras).
 */
public interface IRemoteServiceCallback extends IInterface {

    void valueChanged(int value) throws RemoteException;

    void startActivity(String pn, String ecn, int pid, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteServiceCallback {
        /**
         * Must match on both sides; enforceInterface rejects a call whose token differs.
         */
        private static final String DESCRIPTOR = "com.brinofen.b2c.api.IRemoteServiceCallback";
        static final int TRANSACTION_valueChanged = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startActivity = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A same-process binder resolves to the local Stub, a binder from another process is
         * wrapped in a Proxy, and null stays null.
         */
        public static IRemoteServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteServiceCallback) {
                return (IRemoteServiceCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_valueChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // valueChanged arrives as a one-way call, so there is no reply to write and
                    // the sender does not wait for this method to run.
                    valueChanged(data.readInt());
                    return true;
                case TRANSACTION_startActivity:
                    data.enforceInterface(DESCRIPTOR);
                    // Fields are read in the order the proxy writes them (pn, ecn, pid, flag,
                    // bundle); changing the order on one side requires the same change on the
                    // other.
                    String pn = data.readString();
                    String ecn = data.readString();
                    int pid = data.readInt();
                    // A leading int says whether a Bundle follows: 0 means null, and any other
                    // value means the Bundle's parceled form comes next; this pairs with the 1 or
                    // 0 that the proxy writes.
                    Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    startActivity(pn, ecn, pid, bundle);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRemoteServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void valueChanged(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(value);
                    // FLAG_ONEWAY returns as soon as the call is queued, so no reply parcel is
                    // used and an exception thrown by the receiver is not reported here.
                    mRemote.transact(TRANSACTION_valueChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void startActivity(String pn, String ecn, int pid, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pn);
                    data.writeString(ecn);
                    data.writeInt(pid);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Unlike valueChanged, this waits until the host has run startActivity, and
                    // readException rethrows any failure the host reported.
                    mRemote.transact(TRANSACTION_startActivity, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
