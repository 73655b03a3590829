/*
 * Reacts only to Bluetooth adapter state broadcasts. When the state is turning off or off, it
 * disconnects the BLE connector unless that is already unconnected, and then stops the auto
 * connection service.
 */
package cn.galvitro.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.galvitro.service.BleAutoConnectionService;

import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;

import timber.log.Timber;

/**
 * BluetoothStateReceiver follows the phone's Bluetooth power: when it goes off, the BLE link to
 * THETA is dropped and the background auto connection stops, since neither can work without it.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing extra reads as ERROR, which matches neither off state, so nothing happens.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        Timber.d("bluetooth state: %d", state);
        // Teardown starts already on TURNING_OFF, before the adapter is fully off.
        if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
            if (BleConnector.getBleConnectStatus() != BleConnectStatus.UNCONNECTED) {
                BleConnector.disconnect();
            }
            BleAutoConnectionService.stopService(context);
        }
    }
}
