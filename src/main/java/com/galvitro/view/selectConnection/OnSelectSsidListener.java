/*
 * Called from a row's click listener, so always on the main thread.
 */
package com.galvitro.view.selectConnection;

/**
 * Told which camera network the user tapped in a SelectSsidAdapter list.
 */
public interface OnSelectSsidListener {
    void onItemClick(String ssid);
}
