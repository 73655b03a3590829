/*
 * Starts BleAutoConnectionService when a broadcast arrives, but only if the app's private shared
 * preferences hold true under the GPS always-send key; a missing key reads as false, so nothing
 * starts.
 */
package cn.galvitro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.galvitro.service.BleAutoConnectionService;

/**
 * Device Boot Receiver
 */
public class DeviceBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref = context.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
        boolean keepGps = pref.getBoolean("SHARED_PREFERENCE_KEY_GPS_ALWAYS_SEND", false);
        if (keepGps) {
            BleAutoConnectionService.startService(context);
        }
    }
}
