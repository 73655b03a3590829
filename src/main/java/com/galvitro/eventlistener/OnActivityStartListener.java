/*
 * Abstract callback a subclass implements to react through onStartActivity.
 */
package com.galvitro.eventlistener;

public abstract class OnActivityStartListener {
    public abstract void onStartActivity();
}
