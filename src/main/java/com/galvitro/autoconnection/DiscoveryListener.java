/*
 * Callback for a discovery run: receives the found services, or a failure.
 */
package com.galvitro.autoconnection;

import android.net.nsd.NsdServiceInfo;

import java.util.ArrayList;

public interface DiscoveryListener {

    void onDiscovered(ArrayList<NsdServiceInfo> nsdServiceInfoList);

    void onFailed();
}
