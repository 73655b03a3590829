/*
 * Shows a capture method's title, a strip of parameter containers and a self-timer value inside an
 * inflated layout. Every part is hidden until it gets content. init looks up the child views once,
 * and each setter then writes into its view and makes that part visible, so callers control what
 * shows through the setters and hideCaptureMethodTitle alone.
 */
package com.galvitro.view.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.view.shooting.container.ParameterContainer;
import com.galvitro.view.shooting.container.ParameterContainer2;

/**
 * This class has a list to draw parameter on viewFinder
 */
public class CaptureMethodView extends LinearLayout {
    /* Main layout of this class */
    private LinearLayout mainLayout;
    private TextView captureMethodNameView;
    private RelativeLayout selfTimerLayout;
    private TextView selfTimerValueView;

    /**
     * Public, so other code can reach the parameter strip directly; it stays GONE until the first
     * addParameterContainer call.
     */
    public LinearLayout parameterLayout;

    public CaptureMethodView(Context context) {
        super(context);
        init(context);
    }

    public CaptureMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CaptureMethodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // the lookups that follow search the inflated children.
        mainLayout = (LinearLayout) inflater.inflate(R.layout.capture_method_view, this);
        parameterLayout = (LinearLayout) mainLayout.findViewById(R.id.parameter_layout);
        parameterLayout.setVisibility(GONE);
        captureMethodNameView =
                (TextView) mainLayout.findViewById(R.id.capture_method_name);
        captureMethodNameView.setVisibility(GONE);
        selfTimerLayout =
                (RelativeLayout) mainLayout.findViewById(R.id.capture_method_self_timer_area);
        selfTimerLayout.setVisibility(GONE);
        selfTimerValueView =
                (TextView) mainLayout.findViewById(R.id.capture_method_self_timer_value);
    }

    /**
     * Appends in call order; nothing here removes containers, so repeated calls keep adding to the
     * strip.
     */
    public void addParameterContainer(ParameterContainer container) {
        parameterLayout.addView(container);
        if (parameterLayout.getVisibility() != VISIBLE) {
            parameterLayout.setVisibility(VISIBLE);
        }
    }

    public void addParameterContainer(ParameterContainer2 container) {
        parameterLayout.addView(container);
        if (parameterLayout.getVisibility() != VISIBLE) {
            parameterLayout.setVisibility(VISIBLE);
        }
    }

    public void setCaptureMethodTitle(int resId) {
        // The text is resolved at once, so the title is a fixed string, which
        // getCaptureMethodTitle later returns.
        captureMethodNameView.setText(getResources().getString(resId));
        if (captureMethodNameView.getVisibility() != VISIBLE) {
            captureMethodNameView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returns whatever text the view holds, including a title that has since been hidden.
     */
    public String getCaptureMethodTitle() {
        return captureMethodNameView.getText().toString();
    }

    public void hideCaptureMethodTitle() {
        captureMethodNameView.setVisibility(GONE);
    }

    public void setSelfTimerNumber(int num) {
        // Only a positive count is shown: 3 fills self_timer_time with 3 and reveals the area,
        // while 0 or a negative value hides the area and leaves the old text in place.
        if (num > 0) {
            selfTimerValueView.setText(
                    getResources().getString(R.string.self_timer_time, num));
            if (selfTimerLayout.getVisibility() != VISIBLE) {
                selfTimerLayout.setVisibility(VISIBLE);
            }
        } else {
            selfTimerLayout.setVisibility(GONE);
            /* Not display the number of self timer */
        }
    }

}
