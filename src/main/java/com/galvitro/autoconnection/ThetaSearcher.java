/*
 * Finds cameras on the local network by DNS-SD. startDiscovery shows a progress dialog and starts
 * NsdManager discovery of "_osc._tcp." services. After CL_SCAN_TIMEOUT it reports the collected
 * list or a failure to the listener and dismisses the dialog. resolveService then resolves one
 * chosen service and stops discovery, and stopDiscovery cancels any pending report.
 */
package com.galvitro.autoconnection;

import android.app.FragmentManager;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;

import com.galvitro.view.dialog.SimpleProgressDialog;

import java.util.ArrayList;

import timber.log.Timber;

public class ThetaSearcher {

    static final String SERVICE_TYPE = "_osc._tcp.";
    /**
     * The wait is in milliseconds, so only services found within the first second are reported.
     */
    static final long CL_SCAN_TIMEOUT = 1000;

    NsdManager nsdManager;
    /**
     * This flag is set and cleared only by the NsdManager callbacks, so a stop requested before
     * discovery has started skips stopServiceDiscovery.
     */
    boolean discoveryStarted;
    SimpleProgressDialog progress;
    NsdManager.DiscoveryListener discoveryListener;
    Context context;
    /**
     * new Handler() binds to the Looper of the thread that builds the object, so that thread must
     * have one, and the timeout runs there.
     */
    Handler handler = new Handler();

    public ArrayList<NsdServiceInfo> nsdServiceInfoList = new ArrayList<NsdServiceInfo>();

    public ThetaSearcher(Context context, NsdManager nsdManager) {
        this.context = context;
        this.nsdManager = nsdManager;
    }

    public void startDiscovery(final FragmentManager fm, final DiscoveryListener listener) {
        progress = new SimpleProgressDialog();
        progress.showAllowingStateLoss(fm);
        discoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
                discoveryStarted = true;
                // Entries left from an earlier run are dropped when a new run starts.
                nsdServiceInfoList.clear();
                Timber.i("Discovery started serviceType=%s", serviceType);
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                Timber.i("Service lost serviceInfo=%s", serviceInfo);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                discoveryStarted = false;
                Timber.i("Discovery stopped serviceType=%s", serviceType);
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                Timber.i("Service found serviceInfo=%s", serviceInfo);
                // Only exact type matches, including the trailing dot, are kept.
                if (serviceInfo.getServiceType().equals(SERVICE_TYPE)) {
                    nsdServiceInfoList.add(serviceInfo);
                }
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Timber.w("Failed to start discovery serviceType=%s, errorCode=%d", serviceType,
                    errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Timber.w("Failed to stop discovery serviceType=%s, errorCode=%d", serviceType,
                    errorCode);
            }
        };
        // Discovery keeps running after the timeout report and ends only through stopDiscovery.
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        // report the services found so far once the scan timeout elapses
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The listener gets the live list, not a copy, so later additions and clears show
                // in it.
                if (nsdServiceInfoList.isEmpty()) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                } else {
                    if (listener != null) {
                        listener.onDiscovered(nsdServiceInfoList);
                    }
                }
                if (progress != null) {
                    progress.dismissAllowingStateLoss();
                }
            }
        }, CL_SCAN_TIMEOUT);

    }

    public void stopDiscovery() {
        if (handler != null) {
            // Passing null removes every pending post, including the timeout report, so the
            // listener is not called after a stop.
            handler.removeCallbacksAndMessages(null);
        }
        if (discoveryStarted) {
            nsdManager.stopServiceDiscovery(discoveryListener);
        }
    }

    public void resolveService(NsdServiceInfo nsdServiceInfo, final ResolveListener listener) {
        nsdManager
            .resolveService(nsdServiceInfo, new NsdManager.ResolveListener() {
                @Override
                public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                    Timber.w("Failed to resolve serviceInfo=%s, errorCode=%d", serviceInfo,
                        errorCode);
                    // listener is used without a null check, so callers must pass one.
                    listener.onFailed();
                    stopDiscovery();
                }

                @Override
                public void onServiceResolved(NsdServiceInfo serviceInfo) {
                    Timber.i("Service resolved serviceInfo=%s", serviceInfo);
                    listener.onResolved(serviceInfo);

                    // The list is cleared only on success; after a failed resolve it still holds
                    // the found services.
                    nsdServiceInfoList.clear();
                    stopDiscovery();
                }
            });
    }

}
