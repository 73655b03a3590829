/*
 * Abstract callback whose onCreate receives a file name and a Bitmap.
 */
package com.galvitro.eventlistener;

import android.graphics.Bitmap;

public abstract class OnGenerateLittlePlanetListener {
    public abstract void onCreate(String fileName, Bitmap bitmap);
}
