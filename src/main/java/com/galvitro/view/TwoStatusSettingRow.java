/*
 * Setting row showing both a text status and an image status, using fields and changeTextColor
 * inherited from SettingRow.
 */
package com.galvitro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TwoStatusSettingRow extends SettingRow {

    public TwoStatusSettingRow(Context context) {
        super(context);
    }

    public TwoStatusSettingRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoStatusSettingRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStatus(String value, int imageId) {
        // A null value leaves the text status as it was, so only the image changes.
        if (value != null) {
            status.setText(value);
            status.setVisibility(View.VISIBLE);
        }

        statusImage.setImageResource(imageId);
        statusImage.setVisibility(View.VISIBLE);

        // Reapplies colors from the current enabled and clickable flags after the status changes.
        changeTextColor(isEnable, isClickable);
    }
}
