/*
 * Shows a duration in seconds as a horizontal row of value and unit pairs for hours, minutes and
 * seconds, built in code rather than inflated. Only the parts that are non-zero are made visible.
 * setValue splits a count into minutes and seconds only, while setValueWithSeconds first takes out
 * whole hours. Text size and an optional text colour come from XML attributes, and setTextColor
 * can override the colour later.
 */
package cn.galvitro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;

public class FormattedTimeTextView extends LinearLayout {

    private TextView hoursValue;
    private TextView hoursUnit;
    private TextView minutesValue;
    private TextView minutesUnit;
    private TextView secondsValue;
    private TextView secondsUnit;
    private LinearLayout hoursSection;
    private LinearLayout minutesSection;
    private LinearLayout secondsSection;


    /**
     * There is no context-only constructor, so the view is created from XML or with an attribute
     * set.
     */
    public FormattedTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FormattedTimeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);

        // The attributes are read by their positions in the R.styleable.FormattedTimeTextView
        // array: index 1 is the text size and index 0 the text colour.
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.FormattedTimeTextView);
        // getDimension returns pixels, with 48 px used when the attribute is absent. The size is
        // therefore applied with COMPLEX_UNIT_PX so that it is not scaled a second time.
        float textSize = attrArray.getDimension(1, 48.0f);


        hoursSection = new LinearLayout(context);
        hoursSection.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        hoursValue = new TextView(context);
        hoursValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        hoursUnit = new TextView(context);
        hoursUnit.setText(R.string.recording_time_remaining_capacity_hour);
        hoursUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        hoursSection.addView(hoursValue);
        hoursSection.addView(hoursUnit);


        minutesSection = new LinearLayout(context);
        minutesSection.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        minutesValue = new TextView(context);
        minutesValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        minutesUnit = new TextView(context);
        minutesUnit.setText(R.string.timelapse_interval_minutes_unit);
        minutesUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        minutesSection.addView(minutesValue);
        minutesSection.addView(minutesUnit);


        secondsSection = new LinearLayout(context);
        secondsSection.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        secondsValue = new TextView(context);
        secondsValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        secondsUnit = new TextView(context);
        secondsUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        secondsUnit.setText(R.string.timelapse_interval_seconds_unit);

        secondsSection.addView(secondsValue);
        secondsSection.addView(secondsUnit);

        // The colour is applied only when the attribute is present. Otherwise the TextViews keep
        // their default colours.
        if(attrArray.hasValue(0)) {
            int textColor = attrArray.getColor(0, context.getResources().getColor(R.color.clickable_text_color));

            hoursValue.setTextColor(textColor);
            hoursUnit.setTextColor(textColor);
            minutesValue.setTextColor(textColor);
            minutesUnit.setTextColor(textColor);
            secondsValue.setTextColor(textColor);
            secondsUnit.setTextColor(textColor);
        }

        // Recycled after the last read, because a TypedArray must not be used once it is recycled.
        attrArray.recycle();


        // The order in which the sections are added fixes the display order as hours, then
        // minutes, then seconds.
        addView(hoursSection);
        addView(minutesSection);
        addView(secondsSection);
    }

    /**
     * The count is in seconds and hours are always hidden, so minutes can exceed 59: 3725 gives
     * "62" minutes and "5" seconds. Zero hides every section and shows nothing.
     */
    public void setValue(int interval) {
        int minutes = interval / 60;
        int seconds = interval % 60;

        hoursSection.setVisibility(GONE);

        if (minutes == 0) {
            minutesSection.setVisibility(GONE);
        } else {
            minutesSection.setVisibility(VISIBLE);
            minutesValue.setText(String.valueOf(minutes));
        }

        if (seconds == 0) {
            secondsSection.setVisibility(GONE);
        } else {
            secondsSection.setVisibility(VISIBLE);
            secondsValue.setText(String.valueOf(seconds));
        }
    }

    /**
     * setValue runs first because it hides the hours section, and the hours visibility is then set
     * afterwards. For example, 3725 gives 1 hour and a remainder of 125, shown as 2 minutes and 5
     * seconds. 3600 shows only "1" hour.
     */
    public void setValueWithSeconds(int interval) {
        int hours = interval/3600;
        interval -= hours*3600;
        setValue(interval);

        if (hours <= 0) {
            hoursSection.setVisibility(GONE);
        } else {
            hoursSection.setVisibility(VISIBLE);
            hoursValue.setText(String.valueOf(hours));
        }
    }

    /**
     * Overrides the colour given by the XML attribute on all six TextViews, values and units
     * alike.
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
