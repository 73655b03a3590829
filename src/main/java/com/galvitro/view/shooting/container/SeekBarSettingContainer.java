/*
 * Bundles what a seek bar setting needs: its maximum, the starting position, a layout resource id
 * and the change listener, set once in the constructor and only read afterwards.
 */
package com.galvitro.view.shooting.container;

import android.widget.SeekBar;

/**
 * Capture setting for seek bar.
 */
public class SeekBarSettingContainer {

    private int max;

    private int currentPosition;

    private int layoutResourceId;

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;

    public SeekBarSettingContainer(int max, int currentPosition, int layoutResourceId,
                                   SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        // Values are stored as given; currentPosition is not checked against max.
        this.max = max;
        this.currentPosition = currentPosition;
        this.layoutResourceId = layoutResourceId;
        this.onSeekBarChangeListener = onSeekBarChangeListener;
    }

    public int getMax() {
        return max;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getLayoutResourceId() {
        return layoutResourceId;
    }

    public SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return onSeekBarChangeListener;
    }
}
