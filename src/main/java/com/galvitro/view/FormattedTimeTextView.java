/*
 * Shows a duration as up to three number-and-unit pairs (hours, minutes and seconds) laid side by
 * side, hiding any pair whose value is zero. init builds the three sections in code and applies
 * the text size and optional colour from the view's styled attributes. setValue fills minutes and
 * seconds, while setValueWithSeconds first splits off whole hours and then fills the hours section
 * itself.
 */
package com.galvitro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;

/**
 * Displays given time in unit style like "xh xxm xxs".
 */
public class FormattedTimeTextView extends LinearLayout {

    /**
     * Each section is a horizontal row holding a value text and its unit text, so the pair hides
     * and shows together.
     */
    private LinearLayout hoursSection;
    private LinearLayout minutesSection;
    private LinearLayout secondsSection;

    private TextView hoursValue;
    private TextView hoursUnit;
    private TextView minutesValue;
    private TextView minutesUnit;
    private TextView secondsValue;
    private TextView secondsUnit;

    public FormattedTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FormattedTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Size and colour are read by index into the styleable array: index 1 is the text size in
     * pixels, defaulting to 48, and index 0 is the colour.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.FormattedTimeTextView);
        float textSize = typedArray.getDimension(1, 48);

        hoursSection = new LinearLayout(context);
        hoursSection.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        hoursValue = new TextView(context);
        hoursValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        hoursUnit = new TextView(context);
        hoursUnit.setText(R.string.recording_time_remaining_capacity_hour);
        hoursUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        hoursSection.addView(hoursValue);
        hoursSection.addView(hoursUnit);

        minutesSection = new LinearLayout(context);
        minutesSection.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        minutesValue = new TextView(context);
        minutesValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        minutesUnit = new TextView(context);
        minutesUnit.setText(R.string.timelapse_interval_minutes_unit);
        minutesUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        minutesSection.addView(minutesValue);
        minutesSection.addView(minutesUnit);

        secondsSection = new LinearLayout(context);
        secondsSection.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        secondsValue = new TextView(context);
        secondsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        secondsUnit = new TextView(context);
        secondsUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        secondsUnit.setText(R.string.timelapse_interval_seconds_unit);
        secondsSection.addView(secondsValue);
        secondsSection.addView(secondsUnit);

        // The colour is applied only when the attribute is set; otherwise the TextViews keep their
        // default colour.
        if (typedArray.hasValue(0)) {
            int color = typedArray.getColor(0,
                    context.getResources().getColor(R.color.clickable_text_color));
            hoursValue.setTextColor(color);
            hoursUnit.setTextColor(color);
            minutesValue.setTextColor(color);
            minutesUnit.setTextColor(color);
            secondsValue.setTextColor(color);
            secondsUnit.setTextColor(color);
        }

        // The array is recycled once both values are read and must not be used after this point.
        typedArray.recycle();

        // Sections are added in this order, which is their left-to-right order on screen.
        addView(hoursSection);
        addView(minutesSection);
        addView(secondsSection);
    }

    /**
     * Hours are always hidden here, so minutes may exceed 59: 3725 shows 62 and 5 with their
     * units. Zero hides every section and leaves the view empty.
     */
    public void setValue(int seconds) {
        int m = seconds / 60;
        int s = seconds % 60;

        hoursSection.setVisibility(GONE);

        if (m == 0) {
            minutesSection.setVisibility(GONE);
        } else {
            minutesSection.setVisibility(VISIBLE);
            minutesValue.setText(String.valueOf(m));
        }

        if (s == 0) {
            secondsSection.setVisibility(GONE);
        } else {
            secondsSection.setVisibility(VISIBLE);
            secondsValue.setText(String.valueOf(s));
        }
    }

    /**
     * setValue runs first because it hides the hours section, which is then set from h. For
     * example, 3725 gives h = 1 and setValue(125), shown as 1, 2 and 5 with units, while 7200
     * leaves only the hours section visible.
     */
    public void setValueWithSeconds(int seconds) {
        int h = seconds / 3600;
        setValue(seconds - h * 3600);

        if (h <= 0) {
            hoursSection.setVisibility(GONE);
        } else {
            hoursSection.setVisibility(VISIBLE);
            hoursValue.setText(String.valueOf(h));
        }
    }

    /**
     * Replaces any colour set from XML on all six texts.
     */
    public void setTextColor(int color) {
        hoursUnit.setTextColor(color);
        minutesUnit.setTextColor(color);
        secondsUnit.setTextColor(color);
        hoursValue.setTextColor(color);
        minutesValue.setTextColor(color);
        secondsValue.setTextColor(color);
    }
}
