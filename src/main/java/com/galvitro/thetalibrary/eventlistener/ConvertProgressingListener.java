/*
 * Callback receiving conversion progress as a float through onConvert.
 */
package com.galvitro.thetalibrary.eventlistener;

public abstract class ConvertProgressingListener {

    public abstract void onConvert(float progress);
}
