/*
 * Callback base for receiving data in chunks; every hook does nothing except onCancelled, which
 * sets the flag that isCanceled reports.
 */
package cn.galvitro.lib.eventlistener;

public abstract class DataReceivingListener {
    private boolean isCanceled = false;

    public void onStart(long length) {
    }

    public void onDataReceive(byte[] data) {
    }

    public void onComplete() {
    }

    public void onCancelled() {
        // A subclass that overrides onCancelled without calling super leaves isCanceled false.
        isCanceled = true;
    }

    public void onException(Exception e) {
    }

    public boolean isCanceled() {
        return isCanceled;
    }
}
