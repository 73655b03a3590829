/*
 * Stacks two white, centered text lines vertically to show capture progress: a smaller outline
 * line on top and a larger detail line below. Both lines are created in each constructor because
 * they are final and init adds them as children. The setters only change their text, color or
 * size.
 */
package com.galvitro.view.shooting;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;

/**
 * This class has information progress capture(time, remain, etc) on viewFinder
 */
public class CaptureProgressView extends LinearLayout {

    /**
     * Created in the constructors, not in init, because a final field can only be assigned there.
     */
    private final TextView OUTLINE;
    private final TextView DETAIL;

    public CaptureProgressView(final Context context) {
        super(context);
        OUTLINE = new TextView(context);
        DETAIL = new TextView(context);
        init();
    }

    public CaptureProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        OUTLINE = new TextView(context);
        DETAIL = new TextView(context);
        init();
    }

    public CaptureProgressView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        OUTLINE = new TextView(context);
        DETAIL = new TextView(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        OUTLINE.setTextColor(Color.WHITE);
        DETAIL.setTextColor(Color.WHITE);
        OUTLINE.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.common_text_size));
        DETAIL.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.big_text_size));
        OUTLINE.setGravity(Gravity.CENTER);
        DETAIL.setGravity(Gravity.CENTER);

        addView(OUTLINE);
        addView(DETAIL);
    }

    /**
     * The color set here persists, so a later one-argument setOutline keeps it rather than going
     * back to white.
     */
    public void setOutline(int resourceId, int color) {
        OUTLINE.setText(resourceId);
        OUTLINE.setTextColor(color);
    }

    public void setOutline(int resourceId) {
        OUTLINE.setText(resourceId);
    }

    public void setDetail(String text) {
        DETAIL.setText(text);
    }

    /**
     * Switches the detail line to another size; setDetail and clearDetail do not reset it, so
     * later text keeps this size.
     */
    public void setSelfTimerDetail(String text) {
        DETAIL.setText(text);
        DETAIL.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.timelapse_interval_picker_width));
    }

    public void clearDetail() {
        setDetail("");
    }
}
