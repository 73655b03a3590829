/*
 * Abstract callback with a single onRefresh hook for subclasses.
 */
package com.galvitro.eventlistener;

public abstract class OnOverScrollRefreshListener {
    public abstract void onRefresh();
}
