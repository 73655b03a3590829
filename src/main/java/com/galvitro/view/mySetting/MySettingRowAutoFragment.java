/*
 * Builds the auto-mode settings screen from a camera Options snapshot and a firmware version
 * passed in through the fragment arguments. newInstance packs both values into a Bundle, and
 * onCreateView reads them back under the same keys. It then shows the current exposure
 * compensation and filter as row status text and wires each row to open the dialog that edits that
 * setting.
 */
package com.galvitro.view.mySetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppFilterOption;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.view.SettingRow;

/**
 * Fragment for the setting of auto mode.
 */
public class MySettingRowAutoFragment extends MySettingRowBaseFragment {

    /**
     *  Create the new instance of MySettingRowAutoFragment and send the data in bundle.
     *
     * @param currentOptions Current status of camera options.
     * @param cameraFirmVersion Current camera firmware version.
     * @return The new instance of MySettingRowAutoFragment
     */
    public static MySettingRowAutoFragment newInstance(Options currentOptions, CameraFirmVersion cameraFirmVersion) {
        MySettingRowAutoFragment newFragment = new MySettingRowAutoFragment();
        Bundle args = new Bundle();
        // These key strings must match the ones read in onCreateView; a mismatched key makes the
        // lookup there return null.
        args.putParcelable("current_options", currentOptions);
        args.putSerializable("CAMERA_FIRM_VERSION", cameraFirmVersion);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_setting_auto, container, false);

        // getArguments() is non-null only after setArguments was called, as newInstance does, so
        // this fragment must be created through newInstance.
        final Options currentOptions = getArguments().getParcelable("current_options");
        final CameraFirmVersion cameraFirmVersion = (CameraFirmVersion) getArguments().getSerializable("CAMERA_FIRM_VERSION");

        exposureModeRow = (SettingRow) view.findViewById(R.id.my_setting_row_exposure_mode);
        // Only a click handler is attached here; this fragment sets no status text for the
        // exposure-mode row.
        exposureModeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeExposureDialog dialog = ChangeExposureDialog.newInstance(currentOptions,cameraFirmVersion);
                dialog.show(getFragmentManager(), null);
            }
        });

        evRow = (SettingRow) view.findViewById(R.id.my_setting_row_ev);
        // The raw exposure compensation option is mapped through
        // AppExposureCompensation.getFromValue, then turned into display text with the inherited
        // context.
        evRow.setStatus(AppExposureCompensation.getFromValue(currentOptions.getExposureCompensation()).toString(context));
        evRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the exposure-mode dialog, this dialog receives only the options and not
                // the firmware version.
                ChangeExposureCompensationDialog dialog = ChangeExposureCompensationDialog.newInstance(currentOptions);
                dialog.show(getFragmentManager(), null);
            }
        });

        filterRow = (SettingRow) view.findViewById(R.id.my_setting_row_filter);
        // Same pattern as the EV row: the raw filter value is mapped to an AppFilterOption, and
        // its localized text becomes the row status.
        filterRow.setStatus(AppFilterOption.getFromValue(currentOptions.getFilter()).toString(context));
        filterRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeFilterDialog dialog = ChangeFilterDialog.newInstance(currentOptions);
                dialog.show(getFragmentManager(), null);
            }
        });

        // Runs after this fragment's own rows are bound; unlike the ISO, manual and shutter
        // screens, no white balance row is set up here.
        createInitialRow(view);

        return view;
    }

}
