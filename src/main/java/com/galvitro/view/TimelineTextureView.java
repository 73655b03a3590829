/*
 * Extends GLTextureView so the renderer it was given can be read back: setRenderer passes it to
 * the parent and also keeps it, which lets the timeline adapter reuse a recycled view's renderer
 * instead of creating another.
 */
package com.galvitro.view;

import android.content.Context;
import android.util.AttributeSet;

import com.galvitro.opengl.TextureViewRenderer;
import com.galvitro.thetatexturelibrary.GLTextureView;

public class TimelineTextureView extends GLTextureView {

    /**
     * Null until setRenderer is called.
     */
    private TextureViewRenderer renderer;

    public TimelineTextureView( Context context ) {
        super( context );
    }

    public TimelineTextureView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public TimelineTextureView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    public TextureViewRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer( TextureViewRenderer renderer ) {
        super.setRenderer( renderer );

        this.renderer = renderer;
    }
}
