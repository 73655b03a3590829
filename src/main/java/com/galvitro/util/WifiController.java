/*
 * Static helpers that read and change the phone's network state through WifiManager,
 * ConnectivityManager and TelephonyManager. They sort networks into camera ones (SSID ending
 * ".OSC") and general ones. getSSID is the base read: getWifiSsid, isConnectedToOsc and
 * isConnectedToInternet build on it, and switchToWifiNetwork polls it while joining. The switch
 * methods block the calling thread with Thread.sleep, polling every 500 ms, then hand off to
 * waitCommunication, which waits on the active network. No state is kept between calls, and each
 * lookup asks the system services again.
 */
package com.galvitro.util;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.galvitro.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class WifiController {

    /**
     * Poll interval in milliseconds. With SWITCH_CHECK_WAIT_COUNT it bounds each switch wait at
     * 12 x 500 ms = 6 s.
     */
    public static final int SWITCH_CHECK_WAIT_MILLIS = 500;
    private static final int  SWITCH_CHECK_WAIT_COUNT = 12;

    /**
     * Number of 500 ms polls that waitCommunication makes, so it always takes about 8 x 500 ms = 4
     * s.
     */
    public static final int USABLE_CHECK_WAIT_COUNT = 8;

    /**
     * get a connected SSID
     *
     * @param wifiManager An instance of WifiManager class
     * @return connected SSID if connected to none or try connecting, returns null.
     */
    public static String getSSID(WifiManager wifiManager) {
        // Returns null at once unless Wi-Fi is fully enabled, so the enabling and disabling states
        // count as not connected.
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // Rejects a null, empty or "0x" SSID as no usable connection.
        if (info.getSSID() != null && !info.getSSID().equals("0x") && !info.getSSID().equals("")) {
            // Maps RSSI to a level from 0 to 4; level 0 is treated as too weak, and the SSID is
            // reported as null as if not connected.
            int signalLevel = WifiManager.calculateSignalLevel(info.getRssi(), 5);
            if (signalLevel < 1) {
                return null;
            }
            // Strips the double quotes the system wraps around the SSID, so callers compare plain
            // names.
            return info.getSSID().replace("\"", "");
        } else {
            return null;
        }
    }

    public static boolean isConnectedToOsc(Context context) {
        String ssid = getWifiSsid(context);
        // Camera access points are recognised only by the ".OSC" suffix of the unquoted SSID.
        return (ssid != null && ssid.endsWith(".OSC"));
    }

    /**
     * Whether the camera of this SSID is one that the oldest cn screens accept (they turn any other
     * camera away as not authorized). No copy of this version tells which cameras those are, so none
     * is taken for one: the check stays in force and lets no camera pass.
     */
    public static boolean isConnectedToChinaCamera(String ssid) {
        return false;
    }

    /**
     * Reports reachability only from local state; no request is sent to test the internet itself.
     */
    public static boolean isConnectedToInternet(Context context)  {
        boolean hasCellularNetwork = isMobileDataCommunication(context);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, the result rests on mobile data alone.
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return hasCellularNetwork;
        }
        String ssid = WifiController.getWifiSsid(context);
        // While joined to a camera, the result is false even if mobile data is on.
        if (ssid != null && ssid.endsWith(".OSC")) {
            return false;
        }
        boolean hasWifiNetwork = (ssid != null && !ssid.endsWith(".OSC"));

        // Here hasWifiNetwork is simply ssid != null, since the camera case already returned; a
        // null SSID (weak signal, not joined) leaves only mobile data to decide.
        return hasCellularNetwork || hasWifiNetwork;
    }

    /**
     * True only when the active network is mobile, the SIM is ready, and the data-enabled switch
     * read by reflection is on; every other case, including any reflection failure, gives false.
     */
    private static boolean isMobileDataCommunication(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        boolean enableMobileData = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && telephonyManager != null
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            // Before Lollipop the switch is read from ConnectivityManager.getMobileDataEnabled,
            // and from Lollipop on from TelephonyManager.getDataEnabled. getDeclaredMethod looks
            // only at the exact runtime class, so a miss falls into the catch and yields false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Class clazz = Class.forName(connectivityManager.getClass().getName());
                    Method method = clazz.getDeclaredMethod("getMobileDataEnabled");
                    method.setAccessible(true);
                    enableMobileData = (Boolean) method.invoke(connectivityManager);
                } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    enableMobileData = false;
                }
            } else {
                try {
                    Class clazz = Class.forName(telephonyManager.getClass().getName());
                    Method method = clazz.getDeclaredMethod("getDataEnabled");
                    method.setAccessible(true);
                    enableMobileData = (Boolean) method.invoke(telephonyManager);
                } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                    enableMobileData = false;
                }
            }
        }
        return enableMobileData;
    }

    /**
     * Returns the unquoted SSID or null, under the same conditions as getSSID: Wi-Fi not enabled,
     * no SSID, or signal level 0.
     */
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return getSSID(wifiManager); //return null if connecting
    }

    /**
     * Lists saved networks usable for internet, headed by the localized mobile-network label when
     * mobile data is on; for example, saved Home, THETA1 and abc.OSC with mobile data on give
     * [mobile label, Home].
     */
    public static List<String> getConfiguredGeneralNetworkList(
            WifiManager wifiManager, Activity context) {
        List<WifiConfiguration> configurationList = wifiManager.getConfiguredNetworks();
        List<String> generalNetworkList = new ArrayList<>();
        if (isMobileDataCommunication(context)) {
            generalNetworkList.add(context.getString(R.string.text_mobile_network));
        }
        // getConfiguredNetworks can return null; the loop condition then yields an empty list, or
        // only the mobile label.
        for (int i = 0; configurationList != null && i < configurationList.size(); i++) {
            String ssid = configurationList.get(i).SSID.replace("\"", "");
            // Camera SSIDs, by either the "THETA" prefix or the ".OSC" suffix, are left out, and
            // so are empty SSIDs.
            if (ssid != null && !ssid.isEmpty() && !ssid.startsWith("THETA")
                    && !ssid.endsWith(".OSC")) {
                generalNetworkList.add(ssid);
            }
        }

        return generalNetworkList;
    }


    /**
     * Counterpart of the general list: only saved SSIDs ending in ".OSC", quotes stripped, in the
     * order the system returns them; a null configuration list gives an empty list.
     */
    public static List<String> getConfiguredCameraList(WifiManager wifiManager) {
        List<WifiConfiguration> configurationList = wifiManager.getConfiguredNetworks();
        List<String> cameraList = new ArrayList<>();
        for (int i = 0; configurationList != null && i < configurationList.size(); i++) {
            String ssid = configurationList.get(i).SSID.replace("\"", "");
            if (ssid != null && !ssid.isEmpty() && ssid.endsWith(".OSC")) {
                cameraList.add(ssid);
            }
        }
        return cameraList;
    }


    /**
     * Turns Wi-Fi off so traffic moves to the carrier network, and waits up to 12 x 500 ms = 6 s
     * for Wi-Fi to report disabled. It then returns waitCommunication's result, which runs even if
     * Wi-Fi is still on, so the call can block about 10 s.
     */
    public static boolean switchToCarrierNetwork(WifiManager wifiManager,
            ConnectivityManager connectionManager) {
        wifiManager.setWifiEnabled(false);
        for (int i = 0; i < SWITCH_CHECK_WAIT_COUNT; i++) {
            if (wifiManager.isWifiEnabled()) {
                try {
                    Thread.sleep(SWITCH_CHECK_WAIT_MILLIS);
                } catch (InterruptedException e) {
                    Timber.e(e, "InterruptedException : 3G/LTE connection wait err");
                }
            } else {
                break;
            }
        }

        return waitCommunication(connectionManager);
    }

    public static boolean switchToWifiNetwork(WifiManager wifiManager, String ssid,
            ConnectivityManager connectionManager) {
        // Joining needs Wi-Fi already on; this method never turns it on.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return  false;
        }
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        WifiConfiguration wifiConfiguration = null;
        // Takes the first saved network whose unquoted SSID equals ssid exactly; an unsaved SSID
        // returns false without any attempt to join.
        for (WifiConfiguration configuredNetwork : configuredNetworks) {
            if (configuredNetwork.SSID.replace("\"", "").equals(ssid)) {
                wifiConfiguration = configuredNetwork;
                break;
            }
        }
        if (wifiConfiguration == null) {
            return false;
        }
        // Passing true disables the other saved networks so the device joins this one;
        // enableAllNetworks turns them back on.
        wifiManager.enableNetwork(wifiConfiguration.networkId, true);
        String connectingSsid = null;
        // Polls up to 12 times, 500 ms apart, until getSSID reports ssid; a connection at signal
        // level 0 still reads as null and keeps the wait going.
        for (int i = 0; i < SWITCH_CHECK_WAIT_COUNT; i++) {
            connectingSsid = getSSID(wifiManager);
            if (connectingSsid != null && connectingSsid.equals(ssid)) {
                break;
            }
            try {
                Thread.sleep(SWITCH_CHECK_WAIT_MILLIS);
            } catch (InterruptedException e) {
                Timber.e(e, "InterruptedException : wifi connection wait err");
            }
        }
        // Success needs both the SSID match and a connected active network from waitCommunication;
        // a timeout on either gives false.
        if (connectingSsid != null &&  connectingSsid.equals(ssid)) {
            return waitCommunication(connectionManager);
        } else {
            return false;
        }
    }

    /**
     * Shows a dialog sending the user to Wi-Fi settings. On return, the listener gets onSuccess if
     * the device is no longer on a camera SSID and onFailure otherwise; cancelling gives onCancel.
     */
    public static void switchNetworkToInternet(Context context, FragmentManager fragmentManager,
            int titleId, int messageId, final NetworkSwitcher.Listener listener) {
        ConnectWifiDialog dialog = new ConnectWifiDialog(titleId, messageId, new ConnectWifiDialog.CallbackResult() {
            @Override
            public void onWifiSettingResult() {
                if (!isConnectedToOsc(context)) {
                    listener.onSuccess();
                } else {
                    listener.onFailure();
                }
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
        dialog.showAllowingStateLoss(fragmentManager);
    }

    /**
     * Wait for confirm communication startup
     * 500 millisecond. check 8 times
     *
     * @return startup status
     */
    public static boolean waitCommunication(ConnectivityManager connectionManager) {
        boolean retValue = false;
        // The loop never exits early: it sleeps all 8 rounds even after a connected network is
        // seen. One connected poll out of 8 is enough for true.
        for (int i = 0; i < USABLE_CHECK_WAIT_COUNT; i++) {
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                retValue = true;
            }
            try {
                Thread.sleep(SWITCH_CHECK_WAIT_MILLIS);
            } catch (InterruptedException e) {
                Timber.e(e, "InterruptedException : Network connection wait err");
            }
        }
        return retValue;
    }

    /**
     * Enables every saved network with disableOthers false, undoing the exclusive choice made in
     * switchToWifiNetwork without forcing a connection to any one of them.
     */
    public static void enableAllNetworks(WifiManager wifiManager) {
        if (wifiManager.getConfiguredNetworks() != null) {
            List<WifiConfiguration> listNet = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration item : listNet) {
                wifiManager.enableNetwork(item.networkId, false);
            }
        }
    }

    /**
     * Sets a new passphrase on the saved network named ssid; returns false when Wi-Fi is off, the
     * SSID is not saved, or the update is refused.
     */
    public static boolean updateWifiPassword(WifiManager wifiManager, String ssid, String password) {
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return  false;
        }
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        WifiConfiguration wifiConfiguration = null;
        for (WifiConfiguration configuredNetwork : configuredNetworks) {
            if (configuredNetwork.SSID.replace("\"", "").equals(ssid)) {
                wifiConfiguration = configuredNetwork;
                break;
            }
        }
        if (wifiConfiguration == null) {
            return false;
        }
        int netId = wifiConfiguration.networkId;
        // WifiConfiguration expects an ASCII WPA passphrase wrapped in double quotes; an unquoted
        // value is read as a hex key.
        wifiConfiguration.preSharedKey = "\"" + password + "\"";
        // updateNetwork returns the network id on success and -1 on failure, so a match with netId
        // means the change was accepted.
        if (netId == wifiManager.updateNetwork(wifiConfiguration)) {
            return true;
        } else {
            return false;
        }
    }
}
