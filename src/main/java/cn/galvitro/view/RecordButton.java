/*
 * Record button whose waiting flag drives a blink: it blinks while not waiting and stops when
 * waiting, always showing the selector_shutter image.
 */
package cn.galvitro.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.galvitro.R;

public class RecordButton extends RemoteButton {

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.drawable.btn_shutter_normal2, R.anim.shutter_button_blink_recording);
    }

    @Override
    public void setWaiting(boolean waiting) {
        super.setWaiting(waiting);
        button.setImageResource(R.drawable.selector_shutter);
        if (!waiting) {
            // Starts the blink only when none is attached, so repeated calls don't restart it.
            if (button.getAnimation() == null) {
                button.startAnimation(blinkAnimation);
            }
        } else if (waiting) {
            button.clearAnimation();
        }
    }

}
