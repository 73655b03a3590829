/*
 * Shows and saves the transfer settings: whether photos are moved off the camera or copied, two
 * movie conversion options, and the storage location when an SD card is present. Each row reads
 * its starting state from one private SharedPreferences file and writes changes back with commit.
 * The storage row opens StorageLocationDialog. An external choice without SD card permission leads
 * to a guidance dialog on Android 10 and later, or straight to a folder request before that.
 * onActivityResult checks the picked folder and passes it to updateStorageLocationRow. startView
 * opens the page at once or defers the launch through the inherited onActivityStartListener.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.documentfile.provider.DocumentFile;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.entity.StorageLocation;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.StorageLocationUtil;
import com.galvitro.view.SettingRow;
import com.galvitro.view.dialog.StorageGuidanceDialog;
import com.galvitro.view.dialog.StorageLocationDialog;
import com.galvitro.view.dialog.TransferSettingDialog;

// 转移设置页面
// 转移方式设置，是删除相机上的文件还是不删除只复制
// 是否输出上下校正后的图像
public class TransferSettingActivity extends ThetaBaseActivity implements StorageGuidanceDialog.StorageGuidanceListener{

    private SharedPreferences sharedPreferences;
    private SettingRow transferModeRow;
    private SettingRow convertDownSizeRow;
    private SettingRow convertTopBottomRow;
    private SettingRow storageLocationRow;
    /**
     * Mirrors the saved delete-camera-photo preference. It is passed to TransferSettingDialog as
     * the starting choice and is updated in updateTransferModeStatus.
     */
    private boolean deleteCameraPhoto;
    /**
     * Static, so one StorageLocation instance is shared by every instance of this activity. It is
     * assigned only when an SD card is found in onCreate, and updateStorageLocationRow mutates it
     * in place.
     */
    private static StorageLocation currentStorageLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // TransferSettingDialog. Move and Copy
        CameraFirmVersion cameraFirmVersion = new CameraFirmVersion();
        // All preferences on this page are read from and written to this one private file, under
        // fixed string keys.
        sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
        // Missing key means copy mode, because the default is false.
        deleteCameraPhoto = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO", false);

        transferModeRow = ((SettingRow) findViewById(R.id.row_transfer_mode));
        transferModeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens preselected with the current mode. showAllowingStateLoss lets
                // it be shown even after the activity state has been saved.
                TransferSettingDialog.newInstance(deleteCameraPhoto)
                        .showAllowingStateLoss(getFragmentManager());
            }
        });
        // Sets the row text and also writes the loaded value back to preferences and records a
        // tracking event, so each onCreate produces one such event.
        updateTransferModeStatus(deleteCameraPhoto);

        // Conversion settings are only shown for OSC2 cameras
        if(cameraFirmVersion.isOsc2()){
            findViewById(R.id.convert_setting_area).setVisibility(View.VISIBLE);

            // Whether to downsize movies on conversion, default false
            boolean isDownSize = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_MOVIE_SIZE_DOWN", false);
            convertDownSizeRow = (SettingRow) findViewById(R.id.row_movie_convert_downsize);
            convertDownSizeRow.setChecked(isDownSize);
            // Each toggle is saved immediately with commit, which writes synchronously, so the
            // conversion settings need no separate save step.
            convertDownSizeRow.setOnClickListener(new SettingRow.OnClickListener() {
                @Override
                public void onClick(boolean isChecked) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("SHARED_PREFERENCE_KEY_MOVIE_SIZE_DOWN", isChecked);
                    editor.commit();
                }
            });
            // Hide the downsize option on SC2
            if(cameraFirmVersion.isSc2()){
                // The downsize row and its text label are hidden together. The click listener
                // above stays attached but cannot be reached.
                convertDownSizeRow.setVisibility(View.GONE);
                TextView convertDownSizeText = (TextView)findViewById(R.id.row_movie_convert_downsize_text);
                convertDownSizeText.setVisibility(View.GONE);
            }

            // （是否输出上下校正过的图像）
            // Default false.
            boolean isTopAndBottom = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", false);
            convertTopBottomRow = (SettingRow) findViewById(R.id.row_movie_convert_top_bottom);
            convertTopBottomRow.setChecked(isTopAndBottom);
            convertTopBottomRow.setOnClickListener(new SettingRow.OnClickListener() {
                @Override
                public void onClick(boolean isChecked) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("SHARED_PREFERENCE_KEY_TOP_BOTTOM_CORRECTION", isChecked);
                    editor.commit();
                }
            });
        }

        storageLocationRow = (SettingRow) findViewById(R.id.row_storage_location);
        // 如果没有SD card，隐藏存储位置设置
        if(!StorageLocationUtil.hasSdCard(this)) {
            storageLocationRow.setVisibility(View.GONE);
        } else {
            storageLocationRow.setVisibility(View.VISIBLE);
            // Taken from the application context, so the instance is not tied to this activity's
            // lifetime.
            currentStorageLocation = StorageLocation.getInstance(getApplicationContext());
            storageLocationRow.setStatus(currentStorageLocation.getType().getValue(this));
            storageLocationRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // init dialog
                    final StorageLocationDialog dialog = new StorageLocationDialog();
                    Bundle bundle = new Bundle();
                    // The dialog receives the current location as its number so it can show that
                    // choice as selected.
                    bundle.putInt("KEY_CURRENT_LOCATION_NUM", currentStorageLocation.getType().getNum());
                    dialog.setArguments(bundle);
                    dialog.setCallback(new StorageLocationDialog.StorageLocationCallback() {
                        @Override
                        public void onComplete(int locationNum) {
                            dialog.dismissAllowingStateLoss();
                            StorageLocation.StorageLocationType newType = StorageLocation.StorageLocationType.getFromNum(locationNum);
                            // Asks for permission only when moving to an external location that
                            // has no SD card access yet. Internal choices, or external ones with
                            // access already granted, go straight to updateStorageLocationRow with
                            // a null Uri, which keeps any Uri already stored.
                            if (newType.isExternal() && !StorageLocationUtil.hasSdCardPermission(currentStorageLocation)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // Android 10 and later: guide the user to select the SD card root
                                    StorageLocationUtil.showSdRootDialog(TransferSettingActivity.this, false);
                                } else {
                                    Intent request = StorageLocationUtil.createRequestIntent(getApplicationContext());
                                    startActivityForResult(request, REQUEST_CODE_SDCARD_ACCESS);
                                }
                            } else {
                                updateStorageLocationRow(newType, null);
                            }
                        }
                    });
                    dialog.showAllowingStateLoss(getFragmentManager());
                }
            });
        }
    }

    @Override
    public void onStorageGuidancePositiveClick() {
        // Same request intent and request code as the pre-Android 10 branch, so both paths end in
        // onActivityResult.
        Intent request = StorageLocationUtil.createRequestIntent(getApplicationContext());
        startActivityForResult(request, REQUEST_CODE_SDCARD_ACCESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled request, also ends in the else branch below and
        // shows the SD root dialog with false.
        if (requestCode == REQUEST_CODE_SDCARD_ACCESS && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            DocumentFile d = DocumentFile.fromTreeUri(getApplicationContext(), uri);
            // The chosen folder is accepted only if its name equals the SD card UUID from
            // StorageLocationUtil. This means the user picked the card's root and not a subfolder.
            // Otherwise the dialog is shown again with true.
            if (d.getName().equals(StorageLocationUtil.getUuid(getApplicationContext()))) {
                // Keeps read and write access to the folder after the app restarts. The Uri is
                // then stored on the shared location as EXTERNAL.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                updateStorageLocationRow(StorageLocation.StorageLocationType.EXTERNAL, uri);
            } else {
                StorageLocationUtil.showSdRootDialog(TransferSettingActivity.this, true);
            }
        } else {
            StorageLocationUtil.showSdRootDialog(TransferSettingActivity.this, false);
        }
    }

    @Override
    public void updateTransferModeStatus(boolean deleteCameraPhoto) {

        if(deleteCameraPhoto) {
            transferModeRow.setStatus(getString(R.string.text_move));
            // Tracking happens on every call, including the initial call from onCreate, not only
            // when the user changes the mode.
            FirebaseTracking.track(getApplicationContext(), "transfer_method_move", null);
        } else {
            transferModeRow.setStatus(getString(R.string.text_copy));
            FirebaseTracking.track(getApplicationContext(), "transfer_method_copy", null);
        }

        // The field is updated so the next dialog opens with the new mode. The value is then saved
        // synchronously with commit.
        this.deleteCameraPhoto = deleteCameraPhoto;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SHARED_PREFERENCE_KEY_SETTING_DELETE_CAMERA_PHOTO", deleteCameraPhoto);
        editor.commit();
    }

    public static void startView(final Activity activity) {
        // In the foreground the page opens now. Otherwise a listener is stored in the inherited
        // static field, and innerStartView runs only when that listener is called; a later
        // deferred call replaces an earlier one.
        if(isApplicationForeground(activity)) {
            innerStartView(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    innerStartView(activity);
                }
            };
        }
    }

    private static void innerStartView(Activity activity) {
        Intent intent = new Intent(activity, TransferSettingActivity.class);
        // Together with CLEAR_TOP, an existing instance of this page in the task is reused and any
        // activities above it are closed, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    private void updateStorageLocationRow(StorageLocation.StorageLocationType type, Uri uri) {
        // The type and Uri are set on the shared instance before the check. When the toast is
        // shown, the previous type is restored, and the preference write and row text are
        // skipped.
        StorageLocation.StorageLocationType previousType = currentStorageLocation.getType();
        currentStorageLocation.setType(type);
        if(uri != null) {
            currentStorageLocation.setUri(uri);
        }
        // Alert and keep the row unchanged if the selected SD card can't be used
        if(StorageLocation.StorageLocationType.EXTERNAL.equals(type) && !StorageLocationUtil.canUseSdCard(getApplicationContext(), currentStorageLocation)) {
            // Only the type is rolled back. A Uri set above stays on the shared instance. Example:
            // the type was INTERNAL, EXTERNAL was chosen, and canUseSdCard returned false; the
            // type goes back to INTERNAL, but the new Uri remains.
            currentStorageLocation.setType(previousType);
            Toast.makeText(this, R.string.text_alert_sdcard, Toast.LENGTH_LONG).show();
        } else {
            storageLocationRow.setStatus(currentStorageLocation.getType().getValue(getApplicationContext()));
            // The location is saved only on success, so the stored preference and the row text
            // always show the same type.
            StorageLocationUtil.putLocationToPref(getApplicationContext(), currentStorageLocation);
        }
    }
}
