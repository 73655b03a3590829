package com.galvitro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import cn.galvitro.R;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;

import timber.log.Timber;

/**
 * Utility class just for {@link NetworkSwitcher}.
 */
class NetworkUtil {
    private NetworkUtil() {
    }

    /**
     * Enables Wi-Fi if it is disabled and waits until communication is possible.
     */
    static void warmUpWifi(ConnectivityManager connManager, WifiManager wifiManager) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiController.waitCommunication(connManager);
    }

    /**
     * Closes the camera session and switches to the given network,
     * or to the carrier network if the mobile network entry is chosen.
     *
     * @return true if switching network is succeeded.
     */
    static boolean setNetwork(Context context, ConnectivityManager connManager, WifiManager wifiManager, String ssid) {
        try {
            // A failure to close the session is only logged, and the switch goes ahead.
            ThetaController.getInstance(context).closeSession();
        } catch (ThetaException | ThetaIOException e) {
            Timber.e(e, "failed closing session");
        }
        // The mobile network entry is recognised by its localised label. Switching to it always
        // reports success.
        if (ssid.equals(context.getString(R.string.text_mobile_network))) {
            WifiController.switchToCarrierNetwork(wifiManager, connManager);
            return true;
        } else {
            return WifiController.switchToWifiNetwork(wifiManager, ssid, connManager);
        }
    }
}
