/*
 * Base listener with no-op connect and disconnect hooks to override.
 */
package com.galvitro.thetalibrary.event;

import java.util.EventListener;

public class BleStateUpdateListener implements EventListener {

    public void onConnect(){}
    public void onDisconnect(){}
}
