/*
 * Builds one cell of a capture-parameter display: a vertical LinearLayout with a title child above
 * a value child, each created on demand as a text view or an image view. The add methods choose
 * each child's kind, and setTitle or setValue then write to whichever view holds that role. Titles
 * always go in at index 0 and values at index 1.
 */
package com.galvitro.view.shooting.container;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import androidx.core.widget.TextViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;

/**
 * Capture parameter.
 */
public class ParameterContainer extends LinearLayout {

    /**
     * Title and value children both get weight 1, so spare height in this vertical layout is split
     * evenly between them.
     */
    private static final int TITLE_WEIGHT = 1;

    private static final int VALUE_WEIGHT = 1;

    /**
     * At most one of titleText and titleImage, and at most one of valueText and valueImage, is
     * non-null, because each add method clears the other field; setTitle and setValue rely on
     * this.
     */
    private TextView titleText;
    private ImageView titleImage;

    private TextView valueText;
    private ImageView valueImage;

    public ParameterContainer(Context context) {
        super(context);
        initView();
    }

    public ParameterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ParameterContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 gives this container an equal share of a horizontal LinearLayout
        // parent's width, while its height fills the parent.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        setLayoutParams(params);
    }

    private TextView getTextTitle() {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        int personTimerTextSize = getResources().getDimensionPixelSize(R.dimen.capture_parameter_title_text_size);
        // getDimensionPixelSize already yields pixels, so COMPLEX_UNIT_PX keeps the size from
        // being scaled again by display density.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, personTimerTextSize);
        text.setGravity(Gravity.CENTER);
        text.setIncludeFontPadding(false);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                TITLE_WEIGHT);

        params.gravity = Gravity.CENTER;

        text.setLayoutParams(params);
        return text;
    }

    private ImageView getImageTitle() {
        ImageView image = new ImageView(getContext());
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                TITLE_WEIGHT);

        params.gravity = Gravity.CENTER;

        image.setLayoutParams(params);
        return image;
    }

    private TextView getTextValue() {

        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        int personTimerTextSize = getResources().getDimensionPixelSize(R.dimen.capture_parameter_value_text_size);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, personTimerTextSize);
        text.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        text.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        text.setIncludeFontPadding(false);

        // The value text gets a fixed pixel height from a dimension resource; its width wraps the
        // text unless setValueTextWidth overrides it.
        int paramOuterWidthCount = getResources().getDimensionPixelSize(R.dimen.capture_date_padding_horizontal);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                paramOuterWidthCount,
                VALUE_WEIGHT);

        params.gravity = Gravity.CENTER;

        text.setLayoutParams(params);
        return text;
    }

    private ImageView getImageValue() {
        ImageView image = new ImageView(getContext());
        // Density scaling plus 0.5 before the int cast rounds to the nearest pixel: 3.3 × 1.5 =
        // 4.95, plus 0.5 is 5.45, cast to 5.
        int imageMargin = (int) (getResources().getDimension(R.dimen.thumb_check_margin_left) * getResources()
                .getDisplayMetrics().density + 0.5f);

        image.setPadding(0, 0, 0, imageMargin);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setCropToPadding(false);

        int paramOuterWidthCount = getResources().getDimensionPixelSize(R.dimen.capture_date_padding_horizontal);
        int recordingTimerTextSize = getResources().getDimensionPixelSize(R.dimen.recording_timer_text_size);
        // The height comes from the same resource as the text value's height, so text and image
        // values take up the same height.
        LayoutParams params = new LayoutParams(
                recordingTimerTextSize,
                paramOuterWidthCount,
                VALUE_WEIGHT);
        params.gravity = Gravity.CENTER;
        image.setLayoutParams(params);

        return image;
    }

    public void addTextTitle() {
        if (titleImage != null) {
            titleImage = null;
        }
        if (titleText == null) {
            titleText = getTextTitle();
        }
        addView(titleText, 0);
    }

    public void addImageTitle() {
        if (titleText != null) {
            titleText = null;
        }
        if (titleImage == null) {
            titleImage = getImageTitle();
        }
        addView(titleImage, 0);
    }

    public void addTextValue() {
        addTextValue(false);
    }

    public void addTextValue(boolean autoSize) {
        if (valueImage != null) {
            valueImage = null;
        }
        if (valueText == null) {
            valueText = getTextValue();
        }

        // Uniform auto-size fits the text to the view's bounds; nothing here turns it off again on
        // a reused view.
        if (autoSize) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(valueText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }

        // addView at index 1 needs a child already at index 0, otherwise it throws
        // IndexOutOfBoundsException, so a title must be added first.
        addView(valueText, 1);
    }

    public void setValueTextWidth(int width) {
        if (valueText != null) {
            valueText.setWidth(width);
        }
    }

    public void forceSingleLine() {
        if (valueText != null) {
            // Horizontal scrolling lets the text run past the view's width instead of wrapping,
            // which keeps it on one line.
            valueText.setHorizontallyScrolling(true);
        }
    }

    public void addImageValue() {
        if (valueText != null) {
            valueText = null;
        }
        if (valueImage == null) {
            valueImage = getImageValue();
        }
        addView(valueImage, 1);
    }


    /**
     * The same id is read as a string for a text title and as a drawable for an image title; if no
     * title has been added, nothing happens.
     */
    public void setTitle(int resourceId) {
        if (titleText != null) {
            titleText.setText(resourceId);
        }
        if (titleImage != null) {
            titleImage.setImageResource(resourceId);
        }
    }

    public void setValue(int resourceId) {
        if (valueText != null) {
            valueText.setText(resourceId);
        }
        if (valueImage != null) {
            valueImage.setImageResource(resourceId);
        }
    }

    /**
     * Only a text value takes a raw string; an image value ignores this call.
     */
    public void setValue(String text) {
        if (valueText != null) {
            valueText.setText(text);
        }
    }

}
