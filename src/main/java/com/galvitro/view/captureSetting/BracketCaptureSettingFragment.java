/*
 * Fragment for bracket capture settings. onCreateView reads the Options passed through getInstance
 * and asks the listener to apply a saved auto-bracket value when the options carry none. It
 * records the current function and exposure delay, then marks the options' shooting method as
 * bracket before inflating the layout. The self-timer row is built only when the firmware supports
 * a still self-timer. The base My Setting row is additionally disabled for non-preset capture
 * modes.
 */
package com.galvitro.view.captureSetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppAutoBracket;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppFunction;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.view.SettingRow;

public class BracketCaptureSettingFragment extends CaptureSettingBaseFragment {
    public BracketCaptureSettingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BracketCaptureSettingFragment.
     */
    public static BracketCaptureSettingFragment getInstance(Options currentOptions) {
        BracketCaptureSettingFragment fragment = new BracketCaptureSettingFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_CURRENT_OPTIONS, currentOptions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        context = getActivity().getApplicationContext();
        currentOptions = getArguments().getParcelable(KEY_CURRENT_OPTIONS);
        // With no auto-bracket entry in the options, the value saved in preferences for this
        // firmware goes to the activity through the listener; currentOptions is not changed here.
        // This relies on onAttach having set mListener and on onCreate having set
        // sharedPreferences and firmVersion.
        if (currentOptions.getAutoBracket() == null) {
            mListener.changeAutoBracketParameter(AppAutoBracket.getFromValue(PrefSettingOptionsUtil.loadAutoBracket(sharedPreferences, firmVersion)));
        }
        currentFunction = AppFunction.getFromValue(currentOptions.getFunction());
        currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
        // Set after the function and delay are read. Because the method is now bracket, the base
        // row setup's animation-photo check can no longer match, and the row takes its clickable
        // branch instead.
        currentOptions.setShootingMethod(AppShootingMethod.BRACKET.getValue());

        View view = inflater.inflate(R.layout.fragment_capture_setting_bracket, container, false);

        if (firmVersion.canDoStillSelfTimer()) {
            createSelfTimerRow(this, view);
            // Must follow createSelfTimerRow, because updateSelfTimerRow only writes the status
            // once the row field has been assigned.
            updateSelfTimerRow(currentExposureDelay);
        }

        createMySettingRow(view);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void createMySettingRow(View layout) {
        // The base setup runs first and may leave the row visible and clickable. The check below
        // can only disable it afterwards, never re-enable or hide it.
        super.createMySettingRow(layout);
        SettingRow mySettingSettingRow = (SettingRow) layout.findViewById(R.id.setting_row_my_setting_manager);

        AppCaptureMode currentMode = AppCaptureMode.getFromValue(currentOptions.getCaptureMode());
        if (firmVersion.canDoMySetting() && !currentMode.isPreset()) {
            mySettingSettingRow.setEnabled(false);
        }
    }

    /**
     * Left empty: bracket settings react to no file format or capture mode change.
     */
    @Override
    void changeFileFormat(AppJPEGFileFormat currentJPEGFileFormat, AppCaptureMode currentMode) {
    }
}
