/*
 * Builds a seek bar whose positions match the indexes of a value list and reports the chosen index
 * when the user lifts the finger. The container carries the range, start position, layout and
 * change listener into SettingValueSeekBar, which does the inflation. getView returns that bar,
 * not this View.
 */
package com.galvitro.view.shooting;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import cn.galvitro.R;
import com.galvitro.view.shooting.container.SeekBarSettingContainer;
import com.galvitro.view.shooting.listener.OnSelectorStoppedListener;

import java.util.List;

public class SeekBarSettingView extends View {

    private SettingValueSeekBar settingValueSeekBar;
    private SeekBarSettingContainer seekBarSettingContainer;
    private OnSelectorStoppedListener listener;

    public SeekBarSettingView(Context context, List<Integer> listSize, int currentIndex) {
        super(context);

        // The maximum is the last index, so with 5 values the bar runs from 0 to 4 and its
        // progress equals the value index.
        seekBarSettingContainer = new SeekBarSettingContainer(
                listSize.size() - 1,
                currentIndex,
                R.layout.setting_value_seek_bar,
                new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        // The listener field is read at release time, so setting it after
                        // construction still takes effect; with none set, the release is ignored.
                        if (listener != null) {
                            listener.onStopped(seekBar.getProgress());
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                    }
                });

        settingValueSeekBar = new SettingValueSeekBar(context);
        settingValueSeekBar.makeValueSeekBar(seekBarSettingContainer);
    }

    public void setSelectorStoppedListener(OnSelectorStoppedListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return settingValueSeekBar;
    }

}
