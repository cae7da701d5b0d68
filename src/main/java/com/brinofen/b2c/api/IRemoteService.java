/*
 * Binder interface to a pay service in another process: a caller turns the service's IBinder into
 * this interface with Stub.asInterface, registers a callback, then calls IPay with an order string
 * and gets a string back. Stub is the receiving side that the service extends, and its onTransact
 * unpacks each incoming call; Proxy is the sending side, which writes the arguments into a Parcel
 * and waits on transact. Both sides must agree on the descriptor and the three transaction codes.
 */
package com.brinofen.b2c.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The IPOS app's pay service (bound by the action of this interface's name), in the form the AIDL compiler gives
 * a binder interface: the host registers its callback, hands over an order and gets the IPOS app's answer.
 */
public interface IRemoteService extends IInterface {

    /**
     * Sends the callback's binder so the service can call back into this process; a null callback
     * travels as a null binder.
     */
    void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

    /** Pays order (the order and merchant data, encrypted) and returns the IPOS app's result. */
    String IPay(String order) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteService {
        /**
         * Written at the front of every request and checked by enforceInterface on receipt; a
         * request with a different token is rejected with an exception.
         */
        private static final String DESCRIPTOR = "com.brinofen.b2c.api.IRemoteService";
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, so inserting a
         * method in the middle would shift the later codes and no longer match a peer built with
         * the old numbering.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_IPay = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process resolves to the Stub object itself, so calls reach it
         * directly with no parceling; a binder from another process is wrapped in a Proxy. Null
         * gives null.
         */
        public static IRemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteService) {
                return (IRemoteService) local;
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
                // Answers the system's interface query with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    // Written before any result, so the caller's readException finds no error and
                    // can then read the result; the proxy's reading order must mirror this writing
                    // order.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_IPay:
                    data.enforceInterface(DESCRIPTOR);
                    String result = IPay(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IRemoteService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerCallback(IRemoteServiceCallback callback) throws RemoteException {
                call(TRANSACTION_registerCallback, callback);
            }

            @Override
            public void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException {
                call(TRANSACTION_unregisterCallback, callback);
            }

            /**
             * Shared by register and unregister, which differ only in the transaction code.
             */
            private void call(int code, IRemoteServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels come from a pool and are returned in finally, even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String IPay(String order) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(order);
                    // Flags 0 make this a blocking call: the calling thread waits until IPay has
                    // returned in the service.
                    mRemote.transact(TRANSACTION_IPay, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
