/*
 * Holds a single cancel flag, false until set, with a getter and setter.
 */
package com.galvitro.thetalibrary.http.reference;

public class FirmWareCancel{
    private boolean isCancelFlg = false;

    public boolean isCancelFlg() {
        return isCancelFlg;
    }

    public void setCancelFlg(boolean cancelFlg) {
        isCancelFlg = cancelFlg;
    }
}
