/*
 * Wraps a SeekBarSettingView as a capture-setting selector of seek-bar type: the constructor
 * builds the view from the color list and start position, and the listener and root view are
 * passed straight through to it.
 */
package com.galvitro.view.shooting.parts;

import android.content.Context;
import android.view.View;

import com.galvitro.view.shooting.SeekBarSettingView;
import com.galvitro.view.shooting.listener.OnSelectorStoppedListener;

import java.util.List;

public class SeekBarSelector extends CaptureSettingSelector {
    private SeekBarSettingView seekBarSettingView;

    public SeekBarSelector(Context context, List<Integer> colors, int initialListPosition) {
        this.selectorType = SelectorType.SEEK_BAR;
        this.initialListPosition = initialListPosition;
        this.seekBarSettingView = new SeekBarSettingView(context, colors, initialListPosition);
    }

    /**
     * Only the stored field changes; the seek-bar view built in the constructor keeps its old
     * position.
     */
    public void setPosition(int initialListPosition) {
        this.initialListPosition = initialListPosition;
    }

    public void setStoppedListener(OnSelectorStoppedListener listener) {
        this.seekBarSettingView.setSelectorStoppedListener(listener);
    }

    public View getView() {
        return this.seekBarSettingView.getView();
    }
}
