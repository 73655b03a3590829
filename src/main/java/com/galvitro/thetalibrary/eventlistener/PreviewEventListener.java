/*
 * Callbacks for a preview stream: frame bytes, errors with a message, and capture mode changes.
 */
package com.galvitro.thetalibrary.eventlistener;

import java.util.EventListener;

public interface PreviewEventListener extends EventListener {

    void onGetFrameData(byte[] data);

    void onError(String msg, Exception e);

    void onCaptureModeChange(String mode);   // capture mode changed
}
