/*
 * Static helpers over WifiController used by NetworkSwitcher: one turns Wi-Fi on and waits, the
 * other closes the Theta session and switches to a chosen network.
 */
package cn.galvitro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import cn.galvitro.R;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;

import timber.log.Timber;

class NetworkUtil {

    private NetworkUtil() {
        //Do nothing
    }

    static void warmUpWifi(ConnectivityManager connectivityManager, WifiManager wifiManager){
        if (!wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(true);
        WifiController.waitCommunication(connectivityManager);
    }

    static boolean setNetwork(Context applicationContext , ConnectivityManager connectivityManager , WifiManager wifiManager , String ssid) {

        final String DATA_CARRIER_NETWORK = applicationContext.getString(R.string.text_mobile_network);


        // A failure to close the session is only logged, so the switch still goes ahead.
        try {
            ThetaController.getInstance(applicationContext).closeSession();
        } catch (ThetaException | ThetaIOException e) {
            Timber.e(e, "failed closing session");
        }
        // The choice is compared with the localized mobile network label; a match switches to the
        // carrier network and always reports success.
        if (ssid.equals(DATA_CARRIER_NETWORK)) {
            WifiController.switchToCarrierNetwork(wifiManager, connectivityManager);
            return true;
        } else {
            return WifiController.switchToWifiNetwork(wifiManager, ssid, connectivityManager);
        }
    }
}
