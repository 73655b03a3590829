/*
 * Callbacks for a data transfer: its size, received chunks, and completion, cancellation or
 * failure.
 */
package com.galvitro.thetalibrary.eventlistener;

public abstract class DataReceivingListener {

    public abstract void onStart(long fileSize);

    public abstract void onDataReceive(byte[] data);

    public abstract void onComplete();

    public abstract void onCancelled();

    public abstract void onException(Exception e);
}
