/*
 * Fragment for the animation capture settings screen. getInstance stores the camera Options in the
 * argument bundle, and onCreateView reads them back, inflates the animation layout and passes it
 * to the base class's My Setting row setup. It adds no self-timer row and ignores file-format
 * changes.
 */
package com.galvitro.view.captureSetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.thetalibrary.http.entity.Options;

public class AnimationCaptureSettingFragment extends CaptureSettingBaseFragment {
    public AnimationCaptureSettingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AnimationCaptureSettingFragment.
     */
    public static AnimationCaptureSettingFragment getInstance(Options currentOptions) {
        AnimationCaptureSettingFragment fragment = new AnimationCaptureSettingFragment();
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
        // Reads the Options stored by getInstance. A fragment created without that factory has a
        // null currentOptions, which the base My Setting setup reads when the function check
        // fails.
        currentOptions = getArguments().getParcelable(KEY_CURRENT_OPTIONS);

        View view = inflater.inflate(R.layout.fragment_capture_setting_animation, container, false);

        createMySettingRow(view);

        return view;
    }

    /**
     * Left empty, so a JPEG format or capture mode change has no effect on this screen.
     */
    @Override
    void changeFileFormat(AppJPEGFileFormat currentJPEGFileFormat, AppCaptureMode currentMode) {
    }
}
