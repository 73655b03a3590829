package com.galvitro;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;

/**
 * The binder interface of the old ThetaService, in the form the AIDL tool gives: the camera's
 * connection over Wi-Fi and BLE, its power, and closing the connection. Stub is the service's side,
 * asInterface the client's (a proxy when the service runs in another process).
 */
public interface ThetaServiceInterface extends IInterface {

    ConnectOscApiStatus ConnectionStatusToThetaByWifi() throws RemoteException;

    BleConnectStatus ConnectionStatusToThetaByBle() throws RemoteException;

    int getCameraPower() throws RemoteException;

    void closeThetaConnection() throws RemoteException;

    abstract class Stub extends Binder implements ThetaServiceInterface {
        private static final String DESCRIPTOR = "com.galvitro.ThetaServiceInterface";
        static final int TRANSACTION_CONNECTION_STATUS_BY_WIFI = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_CONNECTION_STATUS_BY_BLE = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_GET_CAMERA_POWER = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_CLOSE_THETA_CONNECTION = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ThetaServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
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
                case TRANSACTION_CONNECTION_STATUS_BY_WIFI:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(ConnectionStatusToThetaByWifi().ordinal());
                    return true;
                case TRANSACTION_CONNECTION_STATUS_BY_BLE:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(ConnectionStatusToThetaByBle().ordinal());
                    return true;
                case TRANSACTION_GET_CAMERA_POWER:
                    data.enforceInterface(DESCRIPTOR);
                    int power = getCameraPower();
                    reply.writeNoException();
                    reply.writeInt(power);
                    return true;
                case TRANSACTION_CLOSE_THETA_CONNECTION:
                    data.enforceInterface(DESCRIPTOR);
                    closeThetaConnection();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ThetaServiceInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private int call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.dataAvail() > 0 ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ConnectOscApiStatus ConnectionStatusToThetaByWifi() throws RemoteException {
                return ConnectOscApiStatus.values()[call(TRANSACTION_CONNECTION_STATUS_BY_WIFI)];
            }

            @Override
            public BleConnectStatus ConnectionStatusToThetaByBle() throws RemoteException {
                return BleConnectStatus.values()[call(TRANSACTION_CONNECTION_STATUS_BY_BLE)];
            }

            @Override
            public int getCameraPower() throws RemoteException {
                return call(TRANSACTION_GET_CAMERA_POWER);
            }

            @Override
            public void closeThetaConnection() throws RemoteException {
                call(TRANSACTION_CLOSE_THETA_CONNECTION);
            }
        }
    }
}
