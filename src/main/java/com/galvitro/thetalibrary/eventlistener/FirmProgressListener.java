/*
 * Callback taking a chunk count at start, then progress values.
 */
package com.galvitro.thetalibrary.eventlistener;

public abstract class FirmProgressListener {

    public abstract void onStart(int all_chunks);

    public abstract void onProgress(int progress);
}
