/*
 * Shutter button that shows selector_shutter with no animation while waiting, and otherwise shows
 * btn_shutter_down and blinks.
 */
package cn.galvitro.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.galvitro.R;

public class ShutterButton extends RemoteButton {

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.drawable.btn_shutter_down2, R.anim.shutter_button_blink_capturing_timelapse);
    }

    @Override
    public void setWaiting(boolean waiting) {
        super.setWaiting(waiting);
        if (waiting) {
            button.clearAnimation();
            button.setImageResource(R.drawable.selector_shutter);
        } else {
            button.setImageResource(R.drawable.btn_shutter_down);
            // The blink restarts on every non-waiting call, since no check for a running animation
            // is made.
            button.startAnimation(blinkAnimation);
        }
    }

}
