/*
 * Lists capture setting items in a row and shows the selector of whichever item opens in one
 * shared container. setCaptureItems wires each item's open and close callbacks to that container.
 * Opening an item swaps its selector in and closes every other item, and closing clears the
 * container. The item list stored by setCaptureItems is also used by closeSelectorArea and
 * setEnabled, which skip items until that list is set.
 */
package com.galvitro.view.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.galvitro.R;
import com.galvitro.view.shooting.parts.CaptureSettingItem;
import com.galvitro.view.shooting.parts.CaptureSettingSelector;
import com.galvitro.view.shooting.parts.ScrollImageSelector;
import com.galvitro.view.shooting.parts.ScrollTextSelector;
import com.galvitro.view.shooting.parts.SeekBarSelector;

import java.util.List;

/**
 * This class has a list to draw parameter on viewFinder
 */
public class CaptureParameterView extends LinearLayout {
    /* Main layout of this class */
    private LinearLayout mainLayout;
    /**
     * Single slot for the open item's selector view; it holds at most one child because each open
     * first removes all views.
     */
    private FrameLayout selectorContainer;
    private LinearLayout paramContainerList; // The container of parameter list
    /**
     * Null until setCaptureItems runs; the null checks below cover that case.
     */
    private List<CaptureSettingItem> paramItemList; // The parameter list

    public CaptureParameterView(Context context) {
        super(context);
        init(context);
    }

    public CaptureParameterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CaptureParameterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mainLayout = (LinearLayout) inflater.inflate(R.layout.capture_parameter_view, this);
        selectorContainer =
                (FrameLayout) mainLayout.findViewById(R.id.setting_selector_container);
        paramContainerList =
                (LinearLayout) mainLayout.findViewById(R.id.param_container_list);

        selectorContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public void setCaptureItems(List<CaptureSettingItem> items) {
        // Clears earlier item views, so calling this again replaces the list rather than extending
        // it.
        paramContainerList.removeAllViews();
        for (final CaptureSettingItem item : items) {
            item.setOnSettingAreaOpenListener(new CaptureSettingItem.OnSettingAreaOpenListener() {
                @Override
                public void onOpen(CaptureSettingSelector captureSelector) {
                    // Only ScrollTextSelector, ScrollImageSelector and SeekBarSelector get their
                    // view added; any other selector type leaves the container empty but still
                    // visible.
                    selectorContainer.removeAllViews();
                    if (captureSelector instanceof ScrollTextSelector) {
                        selectorContainer.addView(((ScrollTextSelector) captureSelector).getView());
                    }
                    if (captureSelector instanceof ScrollImageSelector) {
                        selectorContainer.addView(((ScrollImageSelector) captureSelector).getView());
                    }
                    if (captureSelector instanceof SeekBarSelector) {
                        selectorContainer.addView(((SeekBarSelector) captureSelector).getView());
                    }
                    selectorContainer.setVisibility(View.VISIBLE);

                    // Keeps one item open at a time; the open item is the captured final loop
                    // variable, and items are compared with equals.
                    closeOtherItems(item);
                }

                @Override
                public void onClose() {
                    selectorContainer.removeAllViews();
                    selectorContainer.setVisibility(View.GONE);
                }
            });
            paramContainerList.addView(item);
        }

        // Stored after the loop; onOpen reads it only when an item opens, by which time it is set.
        paramItemList = items;
    }

    private void closeOtherItems(CaptureSettingItem openItem) {
        for (CaptureSettingItem item : paramItemList) {
            if (!openItem.equals(item)) {
                item.close();
            }
        }

    }

    /**
     * Resets the whole area whichever item is open: every item is closed and the selector slot is
     * emptied and hidden.
     */
    public void closeSelectorArea() {
        if (paramItemList != null) {
            for (CaptureSettingItem item : paramItemList) {
                item.close();
            }
        }
        selectorContainer.removeAllViews();
        selectorContainer.setVisibility(View.GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the flag to each listed item; before setCaptureItems there are none, so the call
        // has no effect.
        if (paramItemList != null) {
            for (CaptureSettingItem item : paramItemList) {
                item.setEnabled(enabled);
            }
        }

    }
}
