/*
 * Shows an instruction page whose button opens the system Wi-Fi settings. When the user comes back
 * from settings, the host activity closes if WifiController reports that the device is connected.
 */
package com.galvitro.view;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.galvitro.R;
import com.galvitro.util.WifiController;

public class ConnectionInstructionsFragment3 extends Fragment {

    /**
     * Used to match the settings result in onActivityResult.
     */
    static final int REQUEST_CODE_OPEN_WIFI_SETTING = 1;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle bundle) {
        View view = inflater.inflate(
                R.layout.fragment_connection_instructions_fragment3,
                container,
                false);
        Button openWifiSettingButton = (Button) view.findViewById(R.id.wifi_setting_button);
        openWifiSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                // Calling startActivityForResult on the fragment sends the result back to this
                // fragment's onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_OPEN_WIFI_SETTING);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored; the live connection check alone decides whether to
        // finish.
        if (requestCode == REQUEST_CODE_OPEN_WIFI_SETTING) {
            if (WifiController.isConnectedToOsc(getContext())) {
                // If the device is not connected, nothing happens and the page stays open.
                getActivity().finish();
            }
        }
    }
}
