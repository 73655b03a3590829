/*
 * Callback receiving a resolved service, or a failure to resolve it.
 */
package com.galvitro.autoconnection;

import android.net.nsd.NsdServiceInfo;

public interface ResolveListener {

    void onResolved(final NsdServiceInfo serviceInfo);

    void onFailed();
}
