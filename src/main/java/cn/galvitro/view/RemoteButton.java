/*
 * FrameLayout hosting a single ImageView plus a blink animation loaded from a resource. Click and
 * enabled calls go to that image, and the waiting flag is only stored here for subclasses to turn
 * into visuals.
 */
package cn.galvitro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class RemoteButton extends FrameLayout {
    protected Animation blinkAnimation;
    protected ImageView button;
    protected boolean waiting;

    /**
     * Leaves button and blinkAnimation null, while the overrides below dereference button.
     */
    public RemoteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteButton(Context context, AttributeSet attrs, int whiteOutResource,
                        int animResource) {
        this(context, attrs);

        button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setBackgroundResource(android.R.color.transparent);
        addView(button);

        blinkAnimation = AnimationUtils.loadAnimation(context, animResource);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        button.setOnClickListener(l);
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner image is enabled or disabled; the layout's own enabled state is
        // unchanged.
        button.setEnabled(enabled);
    }
}
