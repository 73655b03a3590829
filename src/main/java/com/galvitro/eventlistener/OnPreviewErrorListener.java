/*
 * Abstract callback with an onError hook and a hook that takes a capture mode string.
 */
package com.galvitro.eventlistener;

public abstract class OnPreviewErrorListener {
    public abstract void onError();
    public abstract void onCaptureModeChange(String captureMode);
}
