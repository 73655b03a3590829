/*
 * Inflates a seek bar layout into itself and configures the bar from a SeekBarSettingContainer:
 * range, starting position and change listener. It keeps the constructor's context only for
 * inflation.
 */
package com.galvitro.view.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import cn.galvitro.R;
import com.galvitro.view.shooting.container.SeekBarSettingContainer;

public class SettingValueSeekBar extends LinearLayout {

    private Context context;

    public SettingValueSeekBar(Context context) {
        super(context);
        this.context = context;
    }

    public SettingValueSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void makeValueSeekBar(SeekBarSettingContainer container) {
        // Inflating with this as root returns this view, so the cast holds and the lookup searches
        // the inflated bar.
        SettingValueSeekBar rootView = (SettingValueSeekBar) LayoutInflater.from(context)
                .inflate(container.getLayoutResourceId(), this);
        SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.exposure_seekbar);
        // The max is set before the progress so the start position is not clamped to the previous
        // maximum.
        seekBar.setMax(container.getMax());
        seekBar.setProgress(container.getCurrentPosition());
        seekBar.setOnSeekBarChangeListener(container.getOnSeekBarChangeListener());

    }
}
