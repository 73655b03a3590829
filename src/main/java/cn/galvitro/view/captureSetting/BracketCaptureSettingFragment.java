/*
 * Builds the capture-settings panel for bracket shooting from an Options object handed in through
 * the fragment arguments. getInstance stores the options in the arguments bundle. onCreateView
 * reads them back, forces the shooting method to bracket, and inflates the layout. It also fills
 * in a missing auto-bracket value from saved preferences through the listener. The self-timer row
 * appears only when the firmware supports a still self-timer, and the my-setting row is added
 * through the base class helper.
 */
package cn.galvitro.view.captureSetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import cn.galvitro.camera.settingvalue.AppAutoBracket;
import cn.galvitro.camera.settingvalue.AppExposureDelay;
import cn.galvitro.camera.settingvalue.AppFunction;
import cn.galvitro.camera.settingvalue.AppJPEGFileFormat;
import cn.galvitro.camera.settingvalue.AppShootingMethod;
import cn.galvitro.util.PrefSettingOptionsUtil;

import com.galvitro.thetalibrary.http.entity.Options;

public class BracketCaptureSettingFragment extends CaptureSettingBaseFragment {

    /**
     * Creates a new fragment holding the given options.
     * @param currentOptions
     * @return fragment
     */
    public static BracketCaptureSettingFragment getInstance(Options currentOptions) {
        BracketCaptureSettingFragment fragment = new BracketCaptureSettingFragment();
        Bundle args = new Bundle();
        args.putParcelable("KEY_CURRENT_OPTIONS", currentOptions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept so updateSelfTimerRow can resolve the delay label later.
        context = getActivity().getApplicationContext();
        currentOptions = getArguments().getParcelable("KEY_CURRENT_OPTIONS");

        // When the options carry no auto-bracket value, the value saved in preferences for this
        // firmware is sent to the listener; currentOptions itself is left unchanged here.
        if (currentOptions.getAutoBracket() == null) {
            mListener.changeAutoBracketParameter(AppAutoBracket.getFromValue(PrefSettingOptionsUtil.loadAutoBracket(sharedPreferences, firmVersion)));
        }
        currentFunction = AppFunction.getFromValue(currentOptions.getFunction());

        currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
        // This is set before the rows are built, so options opened from the my-setting row carry
        // bracket as their shooting method.
        currentOptions.setShootingMethod(AppShootingMethod.BRACKET.getValue());

        View view = inflater.inflate(R.layout.fragment_capture_setting_bracket, container, false);

        // sharedPreferences and firmVersion are ready here because the base onCreate runs before
        // onCreateView.
        if (firmVersion.canDoStillSelfTimer()) {
            createSelfTimerRow(this, view);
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
    void changeFileFormat(AppJPEGFileFormat fileFormat) {

    }
}
