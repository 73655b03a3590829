/*
 * Shows one capture setting as a tappable tile with a title and a current value drawn as text or
 * as an icon. Each tap toggles the tile between open and closed, swapping the background and
 * calling an OnSettingAreaOpenListener, which on open receives the attached selector. Setup runs
 * in order: setSelector, then setValueResIdList and setOnSelectorStoppedListener, after which
 * every stop of the selector updates the shown value.
 */
package com.galvitro.view.shooting.parts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.view.shooting.listener.OnSelectorStoppedListener;

import java.util.List;

/**
 * Normal image setting.
 */
public class CaptureSettingItem extends LinearLayout {

    private CaptureSettingSelector selector;

    private TextView paramTitle;

    private TextView paramValue;

    private ImageView paramImage;

    private boolean isSettingOpen = false;

    private OnSettingAreaOpenListener statusListener;

    private List<Integer> valueResIdList;

    public CaptureSettingItem(Context context, int paramTitleResId) {
        super(context);
        init(context, paramTitleResId);
    }

    private void init(Context context, int paramTitleResId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated views to the item, and the findViewById calls
        // below depend on that.
        inflater.inflate(R.layout.adapter_capture_setting_item, this);

        // Width 0 with weight 1 splits a horizontal parent's width evenly among the items.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        setLayoutParams(lp);
        setBackgroundResource(R.drawable.bg_camera_setting_normal);

        paramTitle = (TextView) findViewById(R.id.param_title);
        paramTitle.setText(paramTitleResId);

        paramValue = (TextView) findViewById(R.id.param_value);

        paramImage = (ImageView) findViewById(R.id.param_image);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch depends on the state before the tap, and the flag flips only
                // afterwards; onOpen gets null if no selector was set.
                if (isSettingOpen) {
                    setBackgroundResource(R.drawable.bg_camera_setting_normal);
                    if (statusListener != null) {
                        statusListener.onClose();
                    }
                } else {
                    setBackgroundResource(R.drawable.bg_camera_setting_focus);
                    if (statusListener != null) {
                        statusListener.onOpen(selector);
                    }
                }
                isSettingOpen = !isSettingOpen;
            }
        });
    }

    /**
     * All three overloads fill one field; its kind is recovered later from selectorType and from
     * instanceof checks.
     */
    public void setSelector(ScrollImageSelector scrollImageSelector) {
        this.selector = scrollImageSelector;
    }

    public void setSelector(ScrollTextSelector scrollTextSelector) {
        this.selector = scrollTextSelector;
    }

    public void setSelector(SeekBarSelector seekBarSelector) {
        this.selector = seekBarSelector;
    }

    public void setParamResourceId(int resId) {
        // Needs a selector set first. SCROLL_IMAGE shows the id as an icon; SCROLL_TEXT and
        // SEEK_BAR show it as a string, and the unused view is hidden.
        switch (selector.selectorType) {
            case SCROLL_IMAGE:
                paramImage.setImageResource(resId);
                paramImage.setVisibility(VISIBLE);
                paramValue.setVisibility(GONE);
                break;
            case SCROLL_TEXT:
                paramValue.setText(resId);
                paramValue.setVisibility(VISIBLE);
                paramImage.setVisibility(GONE);
                break;
            case SEEK_BAR:
                paramValue.setText(resId);
                paramValue.setVisibility(VISIBLE);
                paramImage.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    public void setValueResIdList(List<Integer> valueResIdList) {
        this.valueResIdList = valueResIdList;
    }

    /**
     * Shows text whatever the selector type is.
     */
    public void setTextParamResourceId(int resId) {
        paramValue.setText(resId);
        paramValue.setVisibility(VISIBLE);
        paramImage.setVisibility(GONE);
    }

    public void setOnSettingAreaOpenListener(OnSettingAreaOpenListener listener) {
        statusListener = listener;
    }

    /**
     * Registers on the selector that is set at call time, so a selector set later gets no
     * listener.
     */
    public void setOnSelectorStoppedListener(final OnSelectorStoppedListener listener) {

        final OnSelectorStoppedListener stoppedListener = new OnSelectorStoppedListener() {
            @Override
            public void onStopped(int position) {

                if (listener != null) {
                    listener.onStopped(position);
                }

                // Runs after the caller is told; for example, a stop at position 2 shows
                // valueResIdList.get(2), which must exist.
                setParamResourceId(valueResIdList.get(position));
            }
        };

        if (selector instanceof ScrollImageSelector) {
            ((ScrollImageSelector) selector).setStoppedListener(stoppedListener);
        }
        if (selector instanceof ScrollTextSelector) {
            ((ScrollTextSelector) selector).setStoppedListener(stoppedListener);
        }
        if (selector instanceof SeekBarSelector) {
            ((SeekBarSelector) selector).setStoppedListener(stoppedListener);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        paramTitle.setEnabled(enabled);
        paramValue.setEnabled(enabled);
        paramImage.setEnabled(enabled);

        // Clears only the flag: the background is left as it was and no listener is called, so the
        // next tap opens.
        isSettingOpen = false;
    }

    public interface OnSettingAreaOpenListener {

        void onOpen(CaptureSettingSelector selector);

        void onClose();
    }

    /**
     * Unlike a tap, this calls no listener; the next tap will call onOpen.
     */
    public void close() {
        isSettingOpen = false;
        setBackgroundResource(R.drawable.bg_camera_setting_normal);
    }
}
