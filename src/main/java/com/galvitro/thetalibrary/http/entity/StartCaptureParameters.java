/*
 * Holds a capture mode whose storage field depends on the connection status reported by
 * ThetaController. OSC1 uses mode; any other status uses _mode.
 */
package com.galvitro.thetalibrary.http.entity;

import com.galvitro.thetalibrary.ThetaController;

/**
 * start capture parameters
 */
public class StartCaptureParameters extends Parameters {
    private String _mode;
    private String mode;

    /**
     * Reads the field chosen by the status at call time. If the status changes between setMode and
     * getMode, the other field is returned, which may be null.
     */
    public String getMode() {
        if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.OSC1_CONNECTED) {
            return mode;
        }
        return _mode;
    }

    public void setMode(String mode) {
        if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.OSC1_CONNECTED) {
            this.mode = mode;
        } else {
            _mode = mode;
        }
    }

}
