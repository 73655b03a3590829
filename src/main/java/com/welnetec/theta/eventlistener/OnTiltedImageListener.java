package com.welnetec.theta.eventlistener;

import android.graphics.Bitmap;

/**
 * Subclasses receive the finished Bitmap through the single onCreate callback.
 */
public abstract class OnTiltedImageListener {


    /**
     * Called when a tilted image is created
     * @param image output image
     */
    public abstract void onCreate(Bitmap image);

}
