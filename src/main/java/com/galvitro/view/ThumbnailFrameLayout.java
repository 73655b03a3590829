/*
 * A FrameLayout that carries a Photo for its thumbnail; setImage and getImage only store and
 * return the reference, and layout behaves as in the base class.
 */
package com.galvitro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galvitro.entity.Photo;

public class ThumbnailFrameLayout extends FrameLayout  {
    /**
     * Null until setImage is called; no method here reads it for drawing.
     */
    private Photo image;

    public ThumbnailFrameLayout(Context context) {
        super(context);
    }

    public ThumbnailFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbnailFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Photo getImage() {
        return image;
    }

    public void setImage(Photo image) {
        this.image = image;
    }
}
