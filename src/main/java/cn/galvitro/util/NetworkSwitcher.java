/*
 * Lets the user pick a network and switches to it without blocking the UI thread. execute shows a
 * progress dialog and starts a worker thread that enables Wi-Fi, fetches names from the
 * NetworkRepository, shows NetworkListDialogFragment and waits on a SynchronousQueue for the
 * choice. A failed switch posts a retry toast and asks again; an empty list, an interruption, a
 * cancel or a successful switch ends the loop, reports once to the Listener and closes the
 * progress dialog. Listener callbacks therefore run on the worker thread, not on the UI thread.
 */
package cn.galvitro.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.view.dialog.SimpleProgressDialog;
import cn.galvitro.view.dialog.ThetaDialogFragment;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;

import timber.log.Timber;

public class NetworkSwitcher {
    private final String dialogTitle;
    private final NetworkRepository repo;
    private final Activity activity;

    /**
     * May be null; each callback checks for that before it is called.
     */
    protected Listener listener;

    NetworkSwitcher(Activity activity, String dialogTitle,NetworkRepository repository) {
        this.activity = activity;
        this.dialogTitle = dialogTitle;
        this.repo = repository;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void execute() {

        // The Handler binds to the calling thread's Looper, so execute must be called on a thread
        // that has one, normally the UI thread; the retry toast is posted through it.
        final Handler foreground = new Handler();
        final ThetaDialogFragment progress = new SimpleProgressDialog();
        progress.showAllowingStateLoss(activity.getFragmentManager());

        ThreadFactory factory = Executors.defaultThreadFactory();
        factory.newThread(new Runnable() {
            @Override
            public void run() {
                // Loops until trySwitchNetwork returns true; each false result shows the toast and
                // then the network dialog again.
                while(true) {
                    if (trySwitchNetwork()) {
                        break;
                    } else {
                        foreground.post(new Runnable() {
                            @Override
                            public void run() {
                                showRetryToast();
                            }
                        });
                    }
                }

                progress.dismissAllowingStateLoss();
            }
        }).start();
    }


    private boolean trySwitchNetwork() {
        List<String> networkList = warmUpAndGetNetworkList();

        if (networkList.size() <= 0) {
            // With no networks there is nothing to pick, so this reports failure and stops
            // retrying.
            if (listener != null) listener.onFailure();
            return true;
        } else {
            final String ssid;
            try {
                ssid = showDialog(networkList);
            } catch (InterruptedException e) {
                Timber.e(e, "Interrupted.");
                if (listener != null) listener.onFailure();
                return true;
            }

            // An empty string is the cancel marker put by the dialog's onCancel.
            if (ssid.equals("")) {
                if (listener != null) listener.onCancel();
                return true;
            } else {
                if (setNetworkTo(ssid)) {
                    if (listener != null) listener.onSuccess();
                    return true;
                } else {
                    // False makes execute retry with a fresh list.
                    return false;
                }
            }
        }
    }

    private List<String> warmUpAndGetNetworkList() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        NetworkUtil.warmUpWifi(connectivityManager, wifiManager);
        return repo.getNetworkList();
    }

    private String showDialog(List<String> networkList) throws InterruptedException {
        // A SynchronousQueue holds nothing: put in the dialog callback waits until this worker's
        // take receives the value, handing the choice across threads.
        final SynchronousQueue<String> ssidQueue = new SynchronousQueue<>();
        final NetworkListDialogFragment networkListDialogFragment =
                NetworkListDialogFragment.newInstance(dialogTitle,
                        networkList.toArray(new String[networkList.size()]));

        networkListDialogFragment.setListener(new NetworkListDialogFragment.NetworkListListener() {
            @Override
            public void onSelect(String selectedNetwork) {
                try {
                    ssidQueue.put(selectedNetwork);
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
        });
        networkListDialogFragment.showAllowingStateLoss(activity.getFragmentManager());
        // Blocks the worker until the dialog reports a selection or a cancel.
        return ssidQueue.take();
    }

    private boolean setNetworkTo(final String ssid) {

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return NetworkUtil.setNetwork(activity.getApplicationContext(), connectivityManager, wifiManager, ssid);
    }

    private void showRetryToast() {
        Toast.makeText(activity, activity.getString(R.string.text_retry_choose_network), Toast.LENGTH_LONG).show();
    }

    public interface NetworkRepository {
        List<String> getNetworkList();
    }

    public interface Listener {
        void onSuccess();
        void onCancel();
        void onFailure();
    }

    @SuppressWarnings("unused")
    public abstract static class SimpleListener implements Listener {
        @Override public void onSuccess() {}
        @Override public void onCancel() {}
        @Override public void onFailure() {}
    }
}
