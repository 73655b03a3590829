/*
 * Lets the user pick a network from a dialog and switches to it, retrying until the switch works
 * or the run ends another way. execute shows a progress dialog and starts a worker thread that
 * calls trySwitchNetwork in a loop. Each pass enables Wi-Fi, reads names from the
 * NetworkRepository, then blocks on a SynchronousQueue until the dialog callback hands over a name
 * or an empty string. A failed switch posts a retry toast and loops; every other outcome ends the
 * loop after one Listener call. Static helpers check for mobile data and bind the process to a
 * network.
 */
package com.galvitro.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;

import timber.log.Timber;

/**
 * Utility class for process switcher network.
 */
public class NetworkSwitcher {

    /**
     * Convenience class for Listener implementation.
     */
    public static abstract class SimpleListener implements Listener {
        /**
         * No-op defaults, so a subclass overrides only the outcomes it needs.
         */
        public void onSuccess() {
        }
        public void onFailure() {
        }
        public void onCancel() {
        }
    }

    /**
     * Called when switching network is succeeded or failed or canceled.
     */
    public interface Listener {
        /**
         * Each execute run ends with at most one of these calls, made on the worker thread rather
         * than the UI thread.
         */
        void onSuccess();
        void onFailure();
        void onCancel();
    }

    /**
     * An interface for getting networks to be displayed with {@link NetworkListDialogFragment}.
     */
    public interface NetworkRepository {
        List<String> getNetworkList();
    }


    private final String dialogTitle;
    private final Activity activity;
    private final NetworkRepository repo;
    /**
     * Read from the worker thread; null means outcomes are not reported.
     */
    protected Listener listener;

    NetworkSwitcher(Activity activity, String dialogTitle, NetworkRepository repository) {
        this.activity = activity;
        this.dialogTitle = dialogTitle;
        this.repo = repository;
    }

    /**
     * Sets the listener for this.
     * @param listener listener who receives result.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts switching network.
     * Shows SSIDs those are provided by {@link NetworkRepository#getNetworkList()},
     * and when user choose one of them, execute trying to switch to the network until succeeded.
     */
    public void execute() {
        // The Handler binds to the calling thread's Looper, so execute must run on a thread that
        // has one, normally the UI thread, where the retry toast is then shown.
        final Handler handler = new Handler();
        final ThetaDialogFragment progress = new SimpleProgressDialog();
        progress.showAllowingStateLoss(activity.getFragmentManager());
        ThreadFactory threadFactory = Executors.defaultThreadFactory();
        threadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                // Loops only while a chosen network could not be set, showing the dialog again on
                // each pass.
                while (!trySwitchNetwork()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showRetryToast();
                        }
                    });
                }
                progress.dismissAllowingStateLoss();
            }
        }).start();
    }

    /**
     * Returns true once an outcome has been reported, false only when the chosen network could not
     * be set, which makes the caller retry. An empty list reports failure and stops.
     */
    private boolean trySwitchNetwork() {
        List<String> networkList = warmUpAndGetNetworkList();
        if (networkList.size() <= 0) {
            if (listener != null) {
                listener.onFailure();
            }
            return true;
        }
        final String ssid;
        try {
            ssid = showDialog(networkList);
        } catch (InterruptedException e) {
            Timber.e(e, "Interrupted.");
            if (listener != null) {
                listener.onFailure();
            }
            return true;
        }
        // The empty string marks a cancel, so a list entry that is itself empty is also treated as
        // a cancel.
        if (ssid.equals("")) {
            if (listener != null) {
                listener.onCancel();
            }
            return true;
        }

        if (setNetworkTo(ssid)) {
            if (listener != null) {
                listener.onSuccess();
            }
            return true;
        }

        return false;
    }

    /**
     * NetworkUtil.warmUpWifi turns Wi-Fi on if it is off before the repository is queried.
     */
    private List<String> warmUpAndGetNetworkList() {
        ConnectivityManager connManager = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = (WifiManager)
                activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        NetworkUtil.warmUpWifi(connManager, wifiManager);

        return repo.getNetworkList();
    }

    private String showDialog(List<String> networkList) throws InterruptedException {
        // A SynchronousQueue has no capacity: put in the dialog callback waits until this worker's
        // take receives the value, handing the choice from the UI thread to the worker.
        final SynchronousQueue<String> ssidQueue = new SynchronousQueue<>();
        NetworkListDialogFragment dialog = NetworkListDialogFragment.newInstance(
                dialogTitle,
                networkList.toArray(new String[networkList.size()]));
        dialog.setListener(
                new NetworkListDialogFragment.NetworkListListener() {
                    @Override
                    public void onSelect(String selectedSSID) {
                        try {
                            ssidQueue.put(selectedSSID);
                        } catch (InterruptedException e) {
                            Timber.e(e, "Interrupted.");
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            ssidQueue.put("");
                        } catch (InterruptedException e) {
                            Timber.e(e, "Interrupted.");
                        }
                    }
                }
        );
        dialog.showAllowingStateLoss(activity.getFragmentManager());

        return ssidQueue.take();
    }

    /**
     * NetworkUtil.setNetwork closes the camera session first; the mobile-network entry always
     * counts as success, a Wi-Fi name only if WifiController reports it.
     */
    private boolean setNetworkTo(String ssid) {
        ConnectivityManager connManager = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = (WifiManager)
                activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        return NetworkUtil.setNetwork(
                activity.getApplicationContext(),
                connManager, wifiManager,
                ssid);
    }

    private void showRetryToast() {
        Toast.makeText(
                activity,
                activity.getString(R.string.text_retry_choose_network),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the connected-or-connecting state of the last mobile network listed, so with two
     * mobile networks only the second decides; no mobile network gives false.
     */
    public static boolean hasMobileData(final ConnectivityManager manager) {
        Network[] networks = manager.getAllNetworks();
        boolean hasMobileData = false;
        for (Network network : networks) {
            final NetworkInfo info = manager.getNetworkInfo(network);
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                hasMobileData = info.isConnectedOrConnecting();
            }
        }
        return hasMobileData;
    }

    /**
     * Returns at once; the binding happens later in onAvailable, routing the process's new sockets
     * over the cellular network once one is available.
     */
    public static void bindProcessToMobileData(final ConnectivityManager manager) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        manager.requestNetwork(
                builder.build(),
                new NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        manager.bindProcessToNetwork(network);
                    }
                }
        );
    }

    /**
     * Same as bindProcessToMobileData but requests a Wi-Fi transport.
     */
    public static void bindProcessToWiFi(final ConnectivityManager manager) {
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        manager.requestNetwork(
                builder.build(),
                new NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        manager.bindProcessToNetwork(network);
                    }
                }
        );
    }

}
