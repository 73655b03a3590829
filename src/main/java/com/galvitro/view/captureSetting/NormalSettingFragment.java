/*
 * Builds the normal (still) capture settings screen: a post-view switch kept in shared
 * preferences, an optional self-timer row, a time shift row and the my setting row. The post-view
 * switch is read from preferences when the view is built and again each time the fragment is
 * shown, and each toggle is committed straight back. The time shift row appears only on supporting
 * firmware when firmVersion.isRoom holds for the passed options. Its checked state is fetched from
 * the camera, and toggles are forwarded to mListener.changeTimeShift instead of being sent from
 * here.
 */
package com.galvitro.view.captureSetting;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.camera.settingvalue.AppCaptureMode;
import com.galvitro.camera.settingvalue.AppExposureDelay;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.connectiontask.GetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.view.SettingRow;

import timber.log.Timber;

public class NormalSettingFragment extends CaptureSettingBaseFragment {

    /**
     * Kept as a field because onHiddenChanged refreshes it after the view is built.
     */
    private SettingRow postViewSwitch;

    public static NormalSettingFragment getInstance(Options options) {
        NormalSettingFragment fragment = new NormalSettingFragment();

        Bundle args = new Bundle();
        args.putParcelable("KEY_CURRENT_OPTIONS", options);
        fragment.setArguments(args);

        return fragment;
    }

    public NormalSettingFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity().getApplicationContext();

        View contentsView = inflater.inflate(R.layout.fragment_capture_setting_normal,
                container, false);
        currentOptions = getArguments().getParcelable("KEY_CURRENT_OPTIONS");

        currentExposureDelay = AppExposureDelay.getFromValue(currentOptions.getExposureDelay());

        postViewSwitch = contentsView.findViewById(R.id.setting_row_postview_switch);
        // With only a BLE connection the switch is disabled and unchecked.
        if (ThetaController.isConnectedOnlyBle()) {
            postViewSwitch.setEnabled(false);
            postViewSwitch.setChecked(false);
        } else {
            postViewSwitch.setEnabled(true);
        }

        // Reads the saved post-view choice, which defaults to on when nothing has been stored.
        updatePostSwitchStatus();
        postViewSwitch.setOnClickListener(new SettingRow.OnClickListener() {
            @Override
            public void onClick(boolean checked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("SHARED_PREFERENCE_KEY_POSTVIEW", checked);
                // commit() writes synchronously, so the value is stored before
                // updatePostSwitchStatus next reads it.
                editor.commit();
            }
        });

        if (firmVersion.canDoStillSelfTimer()) {
            createSelfTimerRow(this, contentsView);
            updateSelfTimerRow(currentExposureDelay);
        }

        SettingRow timeShiftRow;
        timeShiftRow = contentsView.findViewById(R.id.setting_row_time_shift_switch);
        if (firmVersion.canDoStillTimeShift()) {
            // Visibility and the enabled state follow isRoom for the options passed in, while the
            // checked state waits for the camera's answer below.
            boolean isRoom = firmVersion.isRoom(currentOptions);
            timeShiftRow.setVisibility(isRoom ? View.VISIBLE : View.GONE);
            timeShiftRow.setEnabled(isRoom);
            final SettingRow timeShiftSwitch = timeShiftRow;

            // Requests timeShift together with function and captureMode, because
            // firmVersion.isTimeShift reads the whole option set.
            GetOptionsAsyncTask task = new GetOptionsAsyncTask(context, new OptionNames().timeShift().function().captureMode(), new GetOptionsAsyncTask.CallBackTask() {
                @Override
                public void onComplete(Options option) {
                    timeShiftSwitch.setChecked(firmVersion.isTimeShift(option));
                    // Copies the three fetched values into currentOptions, so later reads of the
                    // shared options match the camera.
                    currentOptions.setTimeShift(option.getTimeShift()).setFunction(option.getFunction()).setCaptureMode(option.getCaptureMode());
                }

                @Override
                public void onError(ThetaCommandResult error) {
                    // Logs the error and shows a toast but, unlike the movie screen, leaves the
                    // activity open.
                    Timber.e("GetOptionsAsyncTask:onError:%s", error);
                    ThetaBaseActivity.failMessageToast.show();
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        timeShiftRow.setOnClickListener(new SettingRow.OnClickListener() {
            @Override
            public void onClick(boolean OnOff) {
                // Hands the new state to the host listener; this fragment does not change
                // currentOptions or the camera itself.
                mListener.changeTimeShift(OnOff);
            }
        });

        //check "my setting" at the bottom
        createMySettingRow(contentsView);

        return contentsView;
    }

    /**
     * Overridden as a no-op, because file format choices do not apply on this screen.
     */
    @Override
    void changeFileFormat(AppJPEGFileFormat format, AppCaptureMode mode) {
        //    Not supported in Normal Capture mode
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Re-reads the post-view preference whenever the fragment becomes visible again.
        if (!hidden) {
            updatePostSwitchStatus();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Requires onCreateView to have run first, since it writes to postViewSwitch.
     */
    public void updatePostSwitchStatus() {
        boolean postSwitchStatus = sharedPreferences.getBoolean(
                "SHARED_PREFERENCE_KEY_POSTVIEW", true);
        postViewSwitch.setChecked(postSwitchStatus);
    }
}
