/*
 * Builds a capture-parameter cell as a vertical LinearLayout holding two horizontal rows, title
 * above value, both made once in the constructor. Each add method creates its text or image view
 * on the first call and appends it to its row; later calls only swap the string or drawable
 * resource. Neither add method removes the other kind, so a text and an image can share a row side
 * by side.
 */
package com.galvitro.view.shooting.container;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;

/**
 * Template for capture parameter.
 */
public class ParameterContainer2 extends LinearLayout {

    private static final int TITLE_WEIGHT = 1;

    private TextView titleText;
    private ImageView titleImage;
    private LinearLayout titleLinearLayout;

    private TextView valueText;
    private ImageView valueImage;
    private LinearLayout valueLinearLayout;


    public ParameterContainer2(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        lp.gravity = Gravity.CENTER;
        setLayoutParams(lp);
        setGravity(Gravity.CENTER);

        titleLinearLayout = new LinearLayout(context);
        titleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Both rows use match-parent height with weight 1, which in this vertical layout splits
        // the height evenly between them.
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT,
                TITLE_WEIGHT);
        titleLinearLayout.setLayoutParams(params);
        addView(titleLinearLayout);

        valueLinearLayout = new LinearLayout(context);
        valueLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The title row's LayoutParams object is reused here, so a later change made through
        // either row's params affects both rows.
        valueLinearLayout.setLayoutParams(params);
        addView(valueLinearLayout);
    }

    /**
     * Only the first call adds a view; repeated calls just update the text, so the row never gets
     * a second text title.
     */
    public void addTextTitle(int titleResourceId) {
        if (titleText == null) {
            titleText = getTextTitle(titleResourceId);
            titleLinearLayout.addView(titleText);
        } else {
            titleText.setText(titleResourceId);
        }
    }

    /**
     * The image is appended after any text title already in the row.
     */
    public void addImageTitle(int titleResourceId) {
        if (titleImage == null) {
            titleImage = getImageTitle(titleResourceId);
            titleLinearLayout.addView(titleImage);
        } else {
            titleImage.setImageResource(titleResourceId);
        }
    }

    public void addTextValue(int valueResourceId) {
        if (valueText == null) {
            valueText = getTextValue(valueResourceId);
            valueLinearLayout.addView(valueText);
        } else {
            valueText.setText(valueResourceId);
        }
    }

    public void addImageValue(int valueResourceId) {
        if (valueImage == null) {
            valueImage = getImageValue(valueResourceId);
            valueLinearLayout.addView(valueImage);
        } else {
            valueImage.setImageResource(valueResourceId);
        }
    }

    /**
     * Padding is in raw pixels, not dp, and replaces all four sides, so the bottom padding set in
     * getImageValue becomes 0; nothing happens before an image value exists.
     */
    public void setPaddingMovieSize() {
        if (valueImage != null) {
            valueImage.setPadding(10, 12, 0, 0);
        }
    }

    private TextView getTextTitle(int resourceId) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        int personTimerTextSize = getResources().getDimensionPixelSize(R.dimen.capture_parameter_title_text_size);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, personTimerTextSize);
        text.setGravity(Gravity.CENTER);
        text.setIncludeFontPadding(false);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                TITLE_WEIGHT);

        params.gravity = Gravity.CENTER;

        text.setLayoutParams(params);
        text.setText(resourceId);
        return text;
    }

    private ImageView getImageTitle(int resourceId) {
        ImageView image = new ImageView(getContext());
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                TITLE_WEIGHT);

        params.gravity = Gravity.CENTER;

        image.setLayoutParams(params);
        image.setImageResource(resourceId);
        return image;
    }

    private TextView getTextValue(int resourceId) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        int personTimerTextSize = getResources().getDimensionPixelSize(R.dimen.capture_parameter_value_text_size);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, personTimerTextSize);
        text.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        text.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        text.setIncludeFontPadding(false);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                TITLE_WEIGHT);

        // Replaces the TOP|CENTER_HORIZONTAL gravity set above, so the text ends up aligned to the
        // end of its view.
        text.setGravity(Gravity.END);
        text.setLayoutParams(params);
        text.setText(resourceId);
        return text;
    }

    private ImageView getImageValue(int resourceId) {
        ImageView image = new ImageView(getContext());
        // Density scaling plus 0.5 rounds to the nearest pixel before the cast; the result is used
        // as bottom padding only.
        int imageMargin = (int) (getResources().getDimension(R.dimen.thumb_check_margin_left) * getResources()
                .getDisplayMetrics().density + 0.5f);

        image.setPadding(0, 0, 0, imageMargin);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setCropToPadding(false);

        // Unlike the other children, the value image has plain wrap-content size and no weight.
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.START;

        image.setLayoutParams(params);
        image.setImageResource(resourceId);

        return image;
    }
}
