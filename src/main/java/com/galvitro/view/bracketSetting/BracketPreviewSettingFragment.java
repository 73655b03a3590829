/*
 * Builds a bracket preview settings screen with rows for shutter speed, ISO and white balance,
 * plus a reset row. Each value row shows the current value from the Options given to newInstance.
 * Those Options travel in the fragment arguments under the key "options", so the fragment must be
 * created through newInstance before onCreateView reads them. Tapping a value row opens the
 * matching change dialog with those Options and the inherited firmVersion. The reset row runs
 * ChangeSettingTask with defaults derived from the same Options.
 */
package com.galvitro.view.bracketSetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppColorTemperature;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.SettingOptionsUtil;

public class BracketPreviewSettingFragment extends BracketSettingBaseFragment {

    public static BracketPreviewSettingFragment newInstance(Options currentOptions) {
        BracketPreviewSettingFragment fragment = new BracketPreviewSettingFragment();

        Bundle args = new Bundle();
        // Keeping the Options in the arguments Bundle lets the framework restore them when it
        // recreates the fragment. The key has to match the one read in onCreateView.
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
        View root = inflater.inflate(R.layout.fragment_bracket_preview_setting, container, false);

        // getArguments returns null when the fragment was not built with newInstance, which makes
        // this line throw. The Options read here are captured by every click handler below.
        Options currentOptions = getArguments().getParcelable("options");

        shutterSpeedRow = root.findViewById(R.id.bracket_row_shutter_speed);
        // The row fields are inherited and assigned here before use. getFromValue maps the raw
        // camera value to a setting object, which formats its own display text using the activity
        // as context.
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
                // Defaults are derived from the current Options through SettingOptionsUtil rather
                // than being fixed. The task is given the fragment manager and the activity
                // together with them.
                new ChangeSettingTask(getFragmentManager(), SettingOptionsUtil.createBracketDefaultOptions(currentOptions), getActivity()).execute();
            }
        });
        return root;
    }
}
