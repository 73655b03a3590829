/*
 * Builds the full-parameter bracket settings screen. It has rows for shutter speed, ISO, aperture
 * and white balance, plus a reset row. Each value row shows the current value from the Options
 * passed to newInstance and stored in the fragment arguments under "options", so newInstance must
 * be used before onCreateView runs. A tap on a value row opens the matching change dialog with
 * those Options and the inherited firmVersion. The reset row starts ChangeSettingTask with
 * full-parameter defaults built from the same Options.
 */
package com.galvitro.view.bracketSetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppApertureValue;
import com.galvitro.camera.settingvalue.AppColorTemperature;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.SettingOptionsUtil;

public class BracketSettingFullParamFragment extends BracketSettingBaseFragment {

    public static BracketSettingFullParamFragment newInstance(Options currentOptions) {
        BracketSettingFullParamFragment fragment = new BracketSettingFullParamFragment();

        Bundle args = new Bundle();
        // The Options live in the arguments Bundle so they survive the fragment being recreated.
        // The key must match the one read back in onCreateView.
        args.putParcelable("options", currentOptions);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bracket_setting_full, container, false);

        // getArguments is null unless the fragment came from newInstance, which would make this
        // line throw. The Options read here are the ones every click handler below captures and
        // hands on.
        Options currentOptions = getArguments().getParcelable("options");

        shutterSpeedRow = root.findViewById(R.id.bracket_row_shutter_speed);
        // Each row field is inherited and assigned here before use. The raw camera value is mapped
        // to a setting object that produces its display text with the activity as context.
        shutterSpeedRow.setStatus(AppShutterSpeed.getFromValue(currentOptions.getShutterSpeed()).toString(getActivity()));
        shutterSpeedRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeShutterSpeedDialog.newInstance(currentOptions, firmVersion).show(getFragmentManager(), null);
            }
        });

        isoRow = root.findViewById(R.id.bracket_row_iso);
        isoRow.setStatus(AppShootingIsoSpeed.getFromValue(currentOptions.getIso()).toString(getActivity()));
        isoRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeIsoDialog.newInstance(currentOptions, firmVersion).show(getFragmentManager(), null);

            }
        });

        apertureRow = root.findViewById(R.id.bracket_row_aperture);
        // Aperture is the one setting shown here but not on the preview settings screen. Its row
        // follows the same pattern of showing the current label and opening a dialog with the
        // captured Options.
        apertureRow.setStatus(AppApertureValue.getFromValue(currentOptions.getApertureValue()).toString(getActivity()));
        apertureRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeApertureDialog.newInstance(currentOptions, firmVersion).show(getFragmentManager(), null);
            }
        });

        wbRow = root.findViewById(R.id.bracket_row_wb);
        wbRow.setStatus(AppColorTemperature.getFromValue(currentOptions.getColorTemperature()).toString(getActivity()));
        wbRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeColorTemperatureDialog.newInstance(currentOptions, firmVersion).show(getFragmentManager(), null);
            }
        });

        initialRow = root.findViewById(R.id.bracket_row_initial);
        initialRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SettingOptionsUtil.createFullParamBracketDefaultOptions derives the reset values
                // from the current Options. The task also receives the fragment manager and the
                // activity.
                new ChangeSettingTask(getFragmentManager(), SettingOptionsUtil.createFullParamBracketDefaultOptions(currentOptions), getActivity()).execute();
            }
        });
        return root;
    }
}
