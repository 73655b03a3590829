/*
 * Both sides of a binder call share the descriptor and the transaction codes. A caller gets an
 * implementation from asInterface: the Stub itself in the same process, a Proxy otherwise. Each
 * Proxy method writes the interface token, sends its code synchronously, rethrows any remote
 * exception and then reads the result. Stub.onTransact checks the token, calls the matching method
 * and writes no-exception followed by the result, in the order the Proxy reads them.
 */
package com.galvitro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;

/**
 * The binder interface of the old camera connection service, as its AIDL compiler would have made it:
 * the old application binds the service and reads the connection state and closes the connection
 * through it. Stub is the service's side, Proxy the caller's.
 */
public interface ThetaServiceInterface extends IInterface {

    void closeThetaConnection() throws RemoteException;

    ConnectOscApiStatus ConnectionStatusToThetaByWifi() throws RemoteException;

    BleConnectStatus ConnectionStatusToThetaByBle() throws RemoteException;

    int getCameraPower() throws RemoteException;

    abstract class Stub extends Binder implements ThetaServiceInterface {
        /**
         * Interface token that every Proxy call writes and every Stub case checks; both sides must
         * carry the same string.
         */
        private static final String DESCRIPTOR = "com.galvitro.ThetaServiceInterface";
        /**
         * Each code is an offset from FIRST_CALL_TRANSACTION. Both sides must use the same
         * numbering, so reordering or inserting a method breaks callers built against the old
         * numbers.
         */
        static final int TRANSACTION_closeThetaConnection = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_ConnectionStatusToThetaByWifi = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_ConnectionStatusToThetaByBle = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getCameraPower = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface finds it when
            // caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the service runs in this process, else a proxy over the binder.
         */
        public static ThetaServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process, or one holding a different interface, falls through
            // to a Proxy.
            if (local instanceof ThetaServiceInterface) {
                return (ThetaServiceInterface) local;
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
                case TRANSACTION_closeThetaConnection:
                    // Rejects a parcel whose token does not match the descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    closeThetaConnection();
                    // No-exception is written before the result because the Proxy calls
                    // readException before reading it.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_ConnectionStatusToThetaByWifi:
                    data.enforceInterface(DESCRIPTOR);
                    ConnectOscApiStatus wifiStatus = ConnectionStatusToThetaByWifi();
                    reply.writeNoException();
                    // A null status travels as a single 0; see writeOptional.
                    writeOptional(reply, wifiStatus);
                    return true;
                case TRANSACTION_ConnectionStatusToThetaByBle:
                    data.enforceInterface(DESCRIPTOR);
                    BleConnectStatus bleStatus = ConnectionStatusToThetaByBle();
                    reply.writeNoException();
                    writeOptional(reply, bleStatus);
                    return true;
                case TRANSACTION_getCameraPower:
                    data.enforceInterface(DESCRIPTOR);
                    int power = getCameraPower();
                    reply.writeNoException();
                    reply.writeInt(power);
                    return true;
                default:
                    // Unknown codes are left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Writes a presence flag, then the value. Null becomes just the int 0; a value becomes 1
         * followed by its own fields, which matches the readInt check in Proxy.
         */
        private static void writeOptional(Parcel reply, android.os.Parcelable value) {
            if (value == null) {
                reply.writeInt(0);
            } else {
                reply.writeInt(1);
                value.writeToParcel(reply, 0);
            }
        }

        private static class Proxy implements ThetaServiceInterface {
            /**
             * Binder of the service; every call goes through transact on it.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void closeThetaConnection() throws RemoteException {
                Parcel data = Parcel.obtain();
                // Parcels come from a pool and are recycled in finally, so they are returned even
                // when transact or readException throws.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a two-way call: transact blocks until the service has written
                    // the reply.
                    remote.transact(TRANSACTION_closeThetaConnection, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply; otherwise
                    // it moves past the no-exception marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ConnectOscApiStatus ConnectionStatusToThetaByWifi() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_ConnectionStatusToThetaByWifi, data, reply, 0);
                    reply.readException();
                    // Reads the presence flag written by writeOptional; 0 returns null without
                    // reading the rest of the parcel.
                    return reply.readInt() != 0 ? ConnectOscApiStatus.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public BleConnectStatus ConnectionStatusToThetaByBle() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_ConnectionStatusToThetaByBle, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? BleConnectStatus.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getCameraPower() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getCameraPower, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
