package com.galvitro.impl;

/**
 * Callback sent when the service is connected or disconnected.
 */
public interface ServiceConnectListener {

    /**
     * Called when connected
     */
    void onConnected();

    /**
     * Called when disconnected
     */
    void onDisconnected();
}
