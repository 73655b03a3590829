/*
 * Callback contract for receiving preview frames as raw bytes, or an error with its message and
 * exception.
 */
package cn.galvitro.lib.eventlistener;

import java.util.EventListener;

public interface PreviewEventListener extends EventListener {
    void onGetFrameData(byte[] data);
    void onError(String errorMessage, Exception e);
}
