/*
 * Builds the shutter-priority settings screen from the Options and firmware version packed into
 * the fragment arguments by newInstance. onCreateView fills status text for shutter speed and
 * exposure compensation and attaches click handlers that open the dialogs for exposure mode,
 * shutter speed and EV. The inherited createInitialRow and createWhiteBalanceRow finish the layout
 * on the same view.
 */
package com.galvitro.view.mySetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.view.SettingRow;

/**
 * Fragment for the setting of Shutter mode.
 */
public class MySettingRowShutterFragment extends MySettingRowBaseFragment {

    /**
     *  Create the new instance of MySettingRowShutterFragment and send the data in bundle.
     *
     * @param currentOptions Current status of camera options.
     * @param cameraFirmVersion Current camera firmware version.
     * @return The new instance of MySettingRowShutterFragment
     */
    public static MySettingRowShutterFragment newInstance(Options currentOptions, CameraFirmVersion cameraFirmVersion) {
        MySettingRowShutterFragment newFragment = new MySettingRowShutterFragment();
        Bundle args = new Bundle();
        args.putParcelable("current_options", currentOptions);
        // Keys must stay identical to those read in onCreateView, or the firmware version and
        // options arrive there as null.
        args.putSerializable("CAMERA_FIRM_VERSION",cameraFirmVersion);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_setting_shutter, container, false);

        // Valid only for instances built by newInstance; the values are final because the click
        // listeners below capture them.
        final Options currentOptions = getArguments().getParcelable("current_options");
        final CameraFirmVersion cameraFirmVersion = (CameraFirmVersion) getArguments().getSerializable("CAMERA_FIRM_VERSION");

        exposureModeRow = (SettingRow) view.findViewById(R.id.my_setting_row_exposure_mode);
        exposureModeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeExposureDialog dialog = ChangeExposureDialog.newInstance(currentOptions, cameraFirmVersion);
                dialog.show(getFragmentManager(), null);
            }
        });

        shutterSpeedRow = (SettingRow) view.findViewById(R.id.my_setting_row_shutter_speed);
        // The raw shutter speed becomes an AppShutterSpeed, whose context-based text is shown in
        // the row.
        shutterSpeedRow.setStatus(AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed()).toString(context));
        shutterSpeedRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like the exposure-mode dialog, the shutter speed dialog is given the firmware
                // version alongside the options.
                ChangeShutterSpeedDialog dialog = ChangeShutterSpeedDialog.newInstance(currentOptions,cameraFirmVersion);
                dialog.show(getFragmentManager(), null);
            }
        });

        evRow = (SettingRow) view.findViewById(R.id.my_setting_row_ev);
        // Exposure compensation is displayed through AppExposureCompensation; its dialog below
        // takes only the options.
        evRow.setStatus(AppExposureCompensation.getFromValue(currentOptions.getExposureCompensation()).toString(context));
        evRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeExposureCompensationDialog dialog = ChangeExposureCompensationDialog.newInstance(currentOptions);
                dialog.show(getFragmentManager(), null);
            }
        });

        createInitialRow(view);
        // Runs after createInitialRow and needs the options read above, so it must follow the
        // argument lookup.
        createWhiteBalanceRow(view, currentOptions);

        return view;
    }

}
