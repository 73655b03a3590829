package com.galvitro.view.shooting.listener;

/**
 * Listener when selector is stopped.
 */
public interface OnSelectorStoppedListener {

    /**
     * position is the index into the selector's resource id list where scrolling stopped.
     */
    void onStopped(int position);
}
