/*
 * Bound service whose binder answers ThetaServiceInterface calls. It reads static connection state
 * from ThetaController and BleConnector, and forwards power and session requests to the current
 * ThetaController instance. Every call reads that state at call time; the service keeps no state
 * of its own.
 */
package com.galvitro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.galvitro.ThetaServiceInterface;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.ble.entity.StateTable;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;

import timber.log.Timber;

/**
 * The old bound service that tells the app how the camera is connected (Wi-Fi, BLE, power) and
 * closes the camera's session, through ThetaServiceInterface.
 */
public class ThetaService extends Service {

    private final ThetaServiceInterface.Stub binder = new ThetaServiceInterface.Stub() {
        @Override
        public ConnectOscApiStatus ConnectionStatusToThetaByWifi() {
            return ThetaController.getConnectionStatus();
        }

        @Override
        public BleConnectStatus ConnectionStatusToThetaByBle() {
            return BleConnector.getBleConnectStatus();
        }

        @Override
        public int getCameraPower() throws RemoteException {
            // If there is no controller instance, or the camera call throws either library
            // exception, the caller gets the FAILED power value instead of an error.
            ThetaController theta = ThetaController.getInstance();
            if (theta == null) {
                return StateTable.CameraPower.FAILED.getValue();
            }
            try {
                return theta.getCameraPower();
            } catch (ThetaException | ThetaIOException e) {
                Timber.e(e, "getCameraPower");
                return StateTable.CameraPower.FAILED.getValue();
            }
        }

        @Override
        public void closeThetaConnection() {
            ThetaController theta = ThetaController.getInstance();
            // With no controller instance there is no session to close, so the call does nothing.
            if (theta != null) {
                theta.closeSession();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets the same binder instance.
        return binder;
    }
}
