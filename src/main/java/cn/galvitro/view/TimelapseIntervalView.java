/*
 * Displays a duration given in seconds as a minutes part and a seconds part, laid out side by
 * side, each a number followed by a unit label. Both constructors call init, which builds the two
 * sections once and reads the text size from the view's styled attributes. setValue then splits
 * the total into minutes and seconds and hides any section whose value is zero. setTextColor
 * recolours all four labels, so it only works after init has run.
 */
package cn.galvitro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;

/**
 * The minutes and seconds sections are kept as fields so that setValue can show or hide each one
 * as a whole.
 */
public class TimelapseIntervalView extends LinearLayout {

    private LinearLayout mMinutesSection;

    private TextView mMinutesValue;

    private TextView mMinutesUnit;

    private LinearLayout mSecondsSection;

    private TextView mSecondsValue;

    private TextView mSecondsUnit;

    public TimelapseIntervalView(final Context context, final AttributeSet attrs
            , final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TimelapseIntervalView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        // 48 pixels is used only when the layout does not set the first TimelapseIntervalView
        // attribute.
        float textSize = 48.0f;
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.TimelapseIntervalView);
        // getDimension returns pixels, which is why every setTextSize call below uses
        // COMPLEX_UNIT_PX.
        textSize = typedArray.getDimension(0, textSize);
        mMinutesSection = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mMinutesSection.setLayoutParams(layoutParams);
        mMinutesValue = new TextView(context);
        mMinutesValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mMinutesUnit = new TextView(context);
        mMinutesUnit.setText(R.string.timelapse_interval_minutes_unit);
        mMinutesUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mMinutesSection.addView(mMinutesValue);
        mMinutesSection.addView(mMinutesUnit);

        mSecondsSection = new LinearLayout(context);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mSecondsSection.setLayoutParams(layoutParams);
        mSecondsValue = new TextView(context);
        mSecondsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mSecondsUnit = new TextView(context);
        mSecondsUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mSecondsUnit.setText(R.string.timelapse_interval_seconds_unit);
        mSecondsSection.addView(mSecondsValue);
        mSecondsSection.addView(mSecondsUnit);

        // Minutes are added first, so they appear to the left of seconds in this horizontal row.
        addView(mMinutesSection);
        addView(mSecondsSection);
    }

    /**
     * Example: 125 gives 2 and 5, so both sections show; 120 hides seconds; 0 hides both. Java
     * division truncates, so -75 gives -1 and -15.
     */
    public void setValue(final int timelapseInterval) {
        int minutes = timelapseInterval / 60;
        int seconds = timelapseInterval % 60;
        if(minutes==0){
            mMinutesSection.setVisibility(GONE);
        }else{
            mMinutesSection.setVisibility(VISIBLE);
            mMinutesValue.setText(String.valueOf(minutes));
        }
        if(seconds==0){
            mSecondsSection.setVisibility(GONE);
        }else{
            mSecondsSection.setVisibility(VISIBLE);
            mSecondsValue.setText(String.valueOf(seconds));
        }
    }

    /**
     * The unit labels are coloured along with the numbers, so the whole reading shares one colour.
     */
    public void setTextColor(final int colorText) {
        mMinutesUnit.setTextColor(colorText);
        mSecondsUnit.setTextColor(colorText);
        mMinutesValue.setTextColor(colorText);
        mSecondsValue.setTextColor(colorText);
    }
}
