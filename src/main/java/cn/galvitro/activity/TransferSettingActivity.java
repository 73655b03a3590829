/*
 * Settings screen for how photos come off the camera: move, which deletes them from the camera, or
 * copy, plus two movie conversion switches shown only when isOsc2() is true. Each choice is saved
 * to the "RICOH_THETA" preferences with commit() as soon as it changes. The transfer row opens
 * TransferSettingDialog with the current mode, and updateTransferModeStatus updates the label, the
 * tracking and the saved value together. startView delays the launch while the app is in the
 * background.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.galvitro.R;
import cn.galvitro.entity.CameraFirmVersion;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.util.FirebaseTracking;
import cn.galvitro.view.SettingRow;
import cn.galvitro.view.dialog.TransferSettingDialog;

public class TransferSettingActivity extends ThetaBaseActivity {

    private SettingRow transferModeRow;
    private SettingRow convertDownSizeRow;
    private SettingRow convertTopBottomRow;
    /**
     * True means move and false means copy. It mirrors
     * SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO and is what the dialog is opened with.
     */
    private boolean deleteCameraPhoto;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A freshly built CameraFirmVersion decides whether the conversion area is used. When
        // isOsc2() is false, the two conversion row fields stay null.
        CameraFirmVersion cameraFirmVersion = new CameraFirmVersion();

        sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
        deleteCameraPhoto = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO", false);

        transferModeRow = (SettingRow) findViewById(R.id.row_transfer_mode);
        transferModeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransferSettingDialog.newInstance(deleteCameraPhoto).showAllowingStateLoss(getFragmentManager());
            }
        });
        // Sets the row label for the stored mode. It also writes the same value back and sends a
        // tracking event every time the screen is created.
        updateTransferModeStatus(deleteCameraPhoto);

        if(cameraFirmVersion.isOsc2())
        {
            View areaLayout = findViewById(R.id.convert_setting_area);
            areaLayout.setVisibility(View.VISIBLE);
            boolean isMcrEnable = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_MOVIE_SIZE_DOWN", false);
            convertDownSizeRow = (SettingRow) findViewById(R.id.row_movie_convert_downsize);
            convertDownSizeRow.setChecked(isMcrEnable);
            convertDownSizeRow.setOnClickListener(new SettingRow.OnClickListener() {
                @Override
                public void onClick(boolean isEnabled) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("SHARED_PREFERENCE_KEY_MOVIE_SIZE_DOWN", isEnabled);
                    // commit() writes synchronously, so the switch's new value is saved before the
                    // click handler returns.
                    editor.commit();
                }
            });

            boolean isTopBottomCorrectionEnable = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false);
            convertTopBottomRow = (SettingRow) findViewById(R.id.row_movie_convert_top_bottom);
            convertTopBottomRow.setChecked(isTopBottomCorrectionEnable);
            convertTopBottomRow.setOnClickListener(new SettingRow.OnClickListener() {
                @Override
                public void onClick(boolean isEnabled) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", isEnabled);
                    editor.commit();
                }
            });
        }
    }

    @Override
    public void updateTransferModeStatus(boolean deleteCameraPhoto) {
        if (deleteCameraPhoto) {
            transferModeRow.setStatus(getString(R.string.text_move));
            FirebaseTracking.track(getApplicationContext(),"transfer_method_move",null);
        } else {
            transferModeRow.setStatus(getString(R.string.text_copy));
            FirebaseTracking.track(getApplicationContext(),"transfer_method_copy",null);
        }

        this.deleteCameraPhoto = deleteCameraPhoto;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO", deleteCameraPhoto);
        editor.commit();
    }

    /**
     * When the app is in the foreground, the screen opens at once. Otherwise the launch is stored
     * in the static onActivityStartListener and runs only when that listener is invoked. A later
     * call made while in the background replaces any launch stored earlier.
     */
    public static void startView(final Activity activity) {
        if (ThetaBaseActivity.isApplicationForeground(activity)) {
            innerStartView(activity);
        } else {
            ThetaBaseActivity.onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    innerStartView(activity);
                }
            };
        }
    }

    private static void innerStartView(Activity activity) {
        Intent intent = new Intent(activity, TransferSettingActivity.class);
        // Together with CLEAR_TOP, this makes an instance already in the task clear the activities
        // above it and receive the intent, rather than stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
