/*
 * Abstract callback whose onCreate receives a Bitmap from the caller.
 */
package com.galvitro.eventlistener;

import android.graphics.Bitmap;

public abstract class OnCreateThumbBitmapListener {
    public abstract void onCreate(Bitmap bitmap);
}
