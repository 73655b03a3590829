/*
 * Shows the post-view panel for normal still shooting: a post-view switch, a self-timer row when
 * the firmware allows it, and the my-setting row. On creation it sets the shooting method in
 * currentOptions to NORMAL and tells the listener through changeNormal. The switch reflects a
 * boolean in shared preferences, which defaults to true, is written on each tap and is read again
 * whenever the fragment is shown.
 */
package cn.galvitro.view.captureSetting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppShootingMethod;
import com.galvitro.view.SettingRow;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.http.entity.Options;

public class PostViewSettingFragment extends CaptureSettingBaseFragment {
    // mSetting
    private SettingRow postViewSwitch;

    public PostViewSettingFragment() {
    }

    /**
     * onCreateView reads the options back from "KEY_CURRENT_OPTIONS", so instances need to come
     * from here.
     */
    public static PostViewSettingFragment getInstance(Options options) {
        PostViewSettingFragment mf = new PostViewSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_CURRENT_OPTIONS", options);
        mf.setArguments(bundle);
        return mf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity().getApplicationContext();

        View view = inflater.inflate(R.layout.fragment_capture_setting_post_view, container, false);
        currentOptions = (Options) getArguments().getParcelable("KEY_CURRENT_OPTIONS");
        currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());
        currentOptions.setShootingMethod(AppShootingMethod.NORMAL.getValue());
        // The listener is told only after currentOptions already holds NORMAL, and mListener must
        // be set before the view is created.
        mListener.changeNormal();
        // post_view_switch
        postViewSwitch = (SettingRow) view.findViewById(R.id.setting_row_postview_switch);
        // When the camera is reachable only over BLE, the switch is disabled.
        if (ThetaController.isConnectedOnlyBle()) {
            postViewSwitch.setEnabled(false);
            postViewSwitch.setChecked(false);
        } else {
            postViewSwitch.setEnabled(true);
        }
        updatePostSwitchStatus();
        postViewSwitch.setOnClickListener(new SettingRow.OnClickListener() {
            @Override
            public void onClick(boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("SHARED_PREFERENCE_KEY_POSTVIEW", isChecked);
                // commit writes the preference synchronously before the click returns.
                editor.commit();
            }
        });

        // SELF_TIMER
        if (firmVersion.canDoStillSelfTimer()) {
            createSelfTimerRow(this, view);
            updateSelfTimerRow(currentExposureDelay);
        }

        // MY SETTING
        createMySettingRow(view);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The preference is read again only when the fragment becomes visible, so the switch
        // catches up with changes made while it was hidden.
        if (!hidden) {
            updatePostSwitchStatus();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    void changeFileFormat(AppJPEGFileFormat jpegFileFormat){
        return;
    }

    public void updatePostSwitchStatus() {
        // If the key has never been written, post view counts as on.
        boolean isPostView = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_POSTVIEW", true);
        postViewSwitch.setChecked(isPostView);
    }

}
