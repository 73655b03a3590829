/*
 * Settings screen for still capture options that are kept in shared preferences and partly sent to
 * the camera: preview mode tabs, a timelapse switch with its interval and shot count, a postview
 * switch, and the JPEG image size. onCreate wires every row from the stored values and sets the
 * static preference handle, which the three nested dialog fragments also read directly. onStart
 * sends the stored file format to the camera in a background task. On success that task saves the
 * options and starts a second task that reads the remaining picture count; camera failures show a
 * toast or close the screen. Each dialog writes its choice back through PrefImageOptionsUtil and
 * updates the matching status view in the hosting activity.
 */
package cn.galvitro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppJPEGFileFormat;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import cn.galvitro.util.PrefImageOptionsUtil;
import com.galvitro.util.ThetaLibUtil;
import com.galvitro.view.dialog.ThetaDialogFragment;
import cn.galvitro.view.TimelapseIntervalView;

import java.util.ArrayList;
import java.util.List;

public class OtherCaptureSettingActivity extends ThetaBaseActivity{

    /**
     * Static so the static nested dialog fragments can reach it without an activity reference; it
     * is assigned in onCreate, so any dialog opened before that would find it null.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * True while timelapse mode forces the postview switch off, so the postview listener does not
     * save that forced value over the user's own choice.
     */
    private boolean isChangedByTimelapseSwitch = false;
    private String TAG = OtherCaptureSettingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_other_capture_setting);
        super.onCreate(bundle);
        // Every key read and written on this screen lives in this one private preference file.
        sharedPreferences = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);

        makePreviewModeLayout();

        final View timelapseIntervalSetting = findViewById(R.id.setting_row_timelapse_interval);
        final View timelapseNumberSetting = findViewById(R.id.setting_row_timelapse_number);

        final Switch timelapseSwitch = (Switch) findViewById(R.id.setting_row_timelapse_switch);
        // Still capture mode 1 means timelapse and 0 (also the default when nothing is stored)
        // means single shot; any other stored value is treated like 0 here.
        int stillCaptureMode = sharedPreferences.getInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE", 0);
        boolean timelapseSwitchFlag;
        if( stillCaptureMode == 1){
            timelapseSwitchFlag = true;
        }
        else{
            timelapseSwitchFlag = false;
        }
        timelapseSwitch.setChecked(timelapseSwitchFlag);
        // Interval and count rows are made clickable and coloured to match the switch before any
        // listener exists, so the first render already reflects the stored mode.
        setTimelapseSettingEnable(timelapseIntervalSetting, timelapseNumberSetting, timelapseSwitchFlag);
        timelapseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Turning timelapse on disables postview and unchecks it. The guard flag is raised
                // before setChecked(false), so the postview listener skips the save and the stored
                // postview preference keeps the user's last choice.
                if( isChecked){
                    edit.putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE", 1);
                    Switch postviewSwitch = (Switch) findViewById(R.id.setting_row_postview_switch);
                    postviewSwitch.setEnabled(false);
                    isChangedByTimelapseSwitch = true;
                    postviewSwitch.setChecked(false);
                    setTimelapseSettingEnable(timelapseIntervalSetting, timelapseNumberSetting, true);
                }
                else{
                    // Turning timelapse off restores the postview switch from its stored value.
                    // The guard is still true during that setChecked, so the restored value is not
                    // written back; only after that is the guard cleared, which lets later user
                    // toggles be saved.
                    edit.putInt("SHARED_PREFERENCE_KEY_STILL_CAPTURE_MODE", 0);
                    Switch postviewSwitch = (Switch) findViewById(R.id.setting_row_postview_switch);
                    postviewSwitch.setEnabled(true);
                    boolean postviewIsEnabled = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_POSTVIEW", true);
                    postviewSwitch.setChecked(postviewIsEnabled);
                    isChangedByTimelapseSwitch = false;
                    setTimelapseSettingEnable(timelapseIntervalSetting, timelapseNumberSetting, false);
                }
                // commit writes synchronously, so the new mode is already stored when this
                // callback returns.
                edit.commit();
            }

        });

        final Options options = PrefImageOptionsUtil.loadCurrentOptions(sharedPreferences);
        Integer currentTimelapseInterval = options.getCaptureInterval();
        if( currentTimelapseInterval == null){
            // A missing capture interval is shown as 8 seconds, the same fallback the interval
            // dialog and the image size task use.
            currentTimelapseInterval = 8;
        }

        timelapseIntervalSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimelapseIntervalDialog timelapseIntervalDialog = new TimelapseIntervalDialog();
                // showAllowingStateLoss lets the dialog open even if the activity state was
                // already saved, at the cost of not restoring it afterwards.
                timelapseIntervalDialog.showAllowingStateLoss( getFragmentManager() );
            }
        });

        TimelapseIntervalView timelapseIntervalStatus = (TimelapseIntervalView) findViewById(R.id.timelapse_interval_status);
        timelapseIntervalStatus.setValue(currentTimelapseInterval);

        Integer currentTimelapseNumber = options.getCaptureNumber();
        if( currentTimelapseNumber == null){
            // A missing shot count is treated as 0; both 0 and 1 are displayed as "not selected",
            // which the count dialog uses to mean unlimited.
            currentTimelapseNumber = 0;
        }

        timelapseNumberSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimelapseNumberDialog numberDialog = new TimelapseNumberDialog();
                numberDialog.showAllowingStateLoss( getFragmentManager() );
            }
        });

        TextView timelapseNumberStatus = (TextView) findViewById(R.id.timelapse_number_status);
        // Example: a stored count of 30 shows as "30" followed by the unit string, while 0 or 1
        // shows the not-selected text.
        if( (currentTimelapseNumber != 1) && (currentTimelapseNumber != 0)){
            timelapseNumberStatus.setText(currentTimelapseNumber + getString(R.string.timelapse_number_unit));
        }
        else{
            timelapseNumberStatus.setText(getString(R.string.not_selected));
        }

        Switch postviewSwitch = (Switch) findViewById(R.id.setting_row_postview_switch);
        boolean postviewIsEnabled = sharedPreferences.getBoolean("SHARED_PREFERENCE_KEY_POSTVIEW", true);
        // The postview state is set here, before its listener is attached at the next step, so
        // this initial setChecked never writes to preferences. In timelapse mode the switch is
        // disabled and shown off no matter what is stored.
        if( stillCaptureMode == 1){
            postviewSwitch.setEnabled(false);
            postviewSwitch.setChecked(false);
            setTimelapseSettingEnable(timelapseIntervalSetting, timelapseNumberSetting, true);
        }
        else{
            postviewSwitch.setEnabled(true);
            postviewSwitch.setChecked(postviewIsEnabled);
            setTimelapseSettingEnable(timelapseIntervalSetting, timelapseNumberSetting, false);
        }
        postviewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only changes made by the user while timelapse is off reach preferences; changes
                // forced by the timelapse switch are skipped.
                if(!isChangedByTimelapseSwitch){
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("SHARED_PREFERENCE_KEY_POSTVIEW", isChecked);
                    edit.commit();
                }
            }

        });

        final View imageSizeLayout = findViewById(R.id.setting_row_image_size);
        imageSizeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                JPEGFormatDialog jPEGFormatDialog = new JPEGFormatDialog();
                jPEGFormatDialog.showAllowingStateLoss(getFragmentManager());
            }
        });

        //hide ActionBar
        getActionBar().hide();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both tasks run on every start, so returning to the screen reloads battery state and
        // re-sends the stored image format to the camera.
        LoadBatteryStateOrLevelTask loadBatteryStateOrLevelTask = new LoadBatteryStateOrLevelTask();
        loadBatteryStateOrLevelTask.execute();

        SetFileFormatForImageSizeTask setFileFormatForImageSizeTask = new SetFileFormatForImageSizeTask();
        setFileFormatForImageSizeTask.execute();
    }

    /**
     * If the app is in the foreground the screen opens at once; otherwise a listener is stored in
     * the shared onActivityStartListener field and the screen opens only when that listener's
     * onStartActivity is called.
     */
    public static void startView(final Activity activity) {
        if (isApplicationForeground(activity)){
            startTimelapseSettingView(activity);
        }
        else{
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startTimelapseSettingView(activity);
                }
            };
        }
    }

    private static void startTimelapseSettingView(Activity activity){
        Intent intent = new Intent(activity, OtherCaptureSettingActivity.class);
        // With SINGLE_TOP and CLEAR_TOP together, an existing instance of this screen in the task
        // is brought to the top and reused, and any activities above it are finished, instead of a
        // second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Each tab saves its preview mode id and then redraws all three tabs, so the highlight always
     * follows the stored value and not just the tab that was tapped.
     */
    private void makePreviewModeLayout(){
        TextView previewModeOff = (TextView) findViewById(R.id.preview_mode_off);
        TextView previewModePanaroma = (TextView) findViewById(R.id.preview_mode_panorama);
        TextView previewModeFullScreen = (TextView) findViewById(R.id.preview_mode_full_screen);
        refreshTab();

        previewModeOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putInt("SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID", ThetaLibUtil.PreviewMode.OFF.getId());
                edit.commit();
                refreshTab();
            }
        });
        previewModePanaroma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putInt("SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID", ThetaLibUtil.PreviewMode.EQUI.getId());
                edit.commit();
                refreshTab();
            }
        });
        previewModeFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putInt("SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID", ThetaLibUtil.PreviewMode.FULLSCREEN.getId());
                edit.commit();
                refreshTab();
            }
        });
    }

    /**
     * Resets all three tabs to the plain unselected look, then highlights the one whose mode id is
     * stored, defaulting to the panorama (EQUI) tab when nothing has been saved. The highlighted
     * tab is made non-clickable, so tapping the current mode again does nothing.
     */
    protected void refreshTab() {
        TextView previewModeOff = (TextView) findViewById(R.id.preview_mode_off);
        TextView previewModePanaroma = (TextView) findViewById(R.id.preview_mode_panorama);
        TextView previewModeFullScreen = (TextView) findViewById(R.id.preview_mode_full_screen);

        List<TextView> tabList = new ArrayList<>();
        tabList.add(previewModeOff);
        tabList.add(previewModePanaroma);
        tabList.add(previewModeFullScreen);

        for (TextView tab : tabList) {
            tab.setTextColor(getResources().getColor(R.color.capture_bg));
            tab.setBackgroundColor(Color.TRANSPARENT);
            tab.setClickable(true);
        }

        TextView tab = null;

        int previewModeID = sharedPreferences.getInt("SHARED_PREFERENCE_KEY_PREVIEW_MODE_ID", ThetaLibUtil.PreviewMode.EQUI.getId());
        if (previewModeID == ThetaLibUtil.PreviewMode.OFF.getId()) {
            tab = previewModeOff;
            tab.setBackgroundResource(R.drawable.current_left_capture);

        } else if( previewModeID == ThetaLibUtil.PreviewMode.EQUI.getId()) {
            tab = previewModePanaroma;
            tab.setBackgroundResource(R.drawable.current_center_capture);

        } else if( previewModeID == ThetaLibUtil.PreviewMode.FULLSCREEN.getId()) {
            tab = previewModeFullScreen;
            tab.setBackgroundResource(R.drawable.current_right_capture);

        }

        tab.setClickable(false);
        tab.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Timelapse rows are enabled only while timelapse mode is on. Enabled rows get normal title
     * text and a clickable colour for their status; disabled rows are greyed out and stop taking
     * clicks.
     */
    private void setTimelapseSettingEnable(View timelapseIntervalSetting, View timelapseNumberSetting, boolean flag){
        TextView settingRowTimelapseIntervalTitle = (TextView) findViewById(R.id.setting_row_timelapse_interval_title);
        TextView settingRowTimelapseNumberTitle = (TextView) findViewById(R.id.setting_row_timelapse_number_tilte);
        TimelapseIntervalView timelapseIntervalStatus = (TimelapseIntervalView) findViewById(R.id.timelapse_interval_status);
        TextView timelapseNumberStatus = (TextView) findViewById(R.id.timelapse_number_status);

        timelapseIntervalSetting.setClickable(flag);
        timelapseNumberSetting.setClickable(flag);

        int colorTitle;
        int colorText;
        if(flag){
            colorTitle = getResources().getColor(R.color.text);
            colorText = getResources().getColor(R.color.element_clickable);
        }
        else{
            colorTitle = getResources().getColor(R.color.text_menu_disable);
            colorText = getResources().getColor(R.color.text_menu_disable);
        }
        settingRowTimelapseIntervalTitle.setTextColor(colorTitle);
        settingRowTimelapseNumberTitle.setTextColor(colorTitle);
        timelapseIntervalStatus.setTextColor(colorText);
        timelapseNumberStatus.setTextColor(colorText);
    }


    /**
     * Asks the camera how many pictures still fit and shows that count. When the count cannot be
     * read, the camera's capture mode decides how the screen closes.
     */
    private class LoadFreeSpaceTask extends AsyncTask<Void, Void, Integer> {

        ThetaController thetaController = null;
        private String captureMode = null;

        @Override
        protected Integer doInBackground(Void... param) {
            Integer remainingPictures = null;
            try {
                thetaController = ThetaController.getInstance(getApplicationContext());
                Options options = thetaController.getOptions(new OptionNames().remainingPictures());
                remainingPictures = options.getRemainingPictures();
            } catch (ThetaException e){
                Log.e(TAG, "failed to get free space", e);
            } catch (ThetaIOException e) {
                Log.e(TAG, "failed to connect to camera", e);
            }
            // The capture mode is only queried when a controller was obtained; if this query also
            // fails, captureMode stays null and onPostExecute treats it as a lost connection.
            if (remainingPictures == null && thetaController != null) {
                try {
                    captureMode = thetaController.getOptions(new OptionNames().captureMode()).getCaptureMode();
                } catch (ThetaException | ThetaIOException e) {
                    captureMode = null;
                }
            }
            return remainingPictures;
        }

        @Override
        protected void onPostExecute(Integer freeSpace) {
            if(freeSpace != null){
                TextView storageRemaining = (TextView) findViewById(R.id.camera_storage_remaining_capacity_status);
                storageRemaining.setText(freeSpace + getString(R.string.timelapse_number_unit));
            }
            else{
                // A camera in video mode closes the screen without the connection toast; any other
                // failure shows the toast and then closes it.
                if ("_video".equals(captureMode)) {
                    finish();
                }
                else {
                    failedToConnectToast.show();
                    finish();
                }
            }
        }
    }


    /**
     * Sends a JPEG file format to the camera. On success it also saves the options locally,
     * adjusts the interval for the large size, and starts the free space query.
     */
    private class SetFileFormatForImageSizeTask extends AsyncTask<Void, Void, ThetaCommandResult> {

        private Options updateOptions;
        private Options previousOptions;

        /**
         * Used from onStart to re-send whatever format is already stored; the dialog uses the
         * other constructor to send a newly picked format.
         */
        public SetFileFormatForImageSizeTask(){
            updateOptions = PrefImageOptionsUtil.loadCurrentOptions(sharedPreferences);
            previousOptions = PrefImageOptionsUtil.loadCurrentOptions(sharedPreferences);
        }

        public SetFileFormatForImageSizeTask(final Options options, final Options previousOptions){
            updateOptions = options;
            this.previousOptions = previousOptions;
        }

        @Override
        protected void onPreExecute() {
            // The interval row is disabled while the format change is in flight and enabled again
            // in onPostExecute, whatever the result.
            findViewById(R.id.setting_row_timelapse_interval).setEnabled(false);
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... params) {

            ThetaCommandResult result;
            ThetaController thetaController = null;
            try{
                // A missing format is replaced by the model's default on updateOptions itself, so
                // onPostExecute shows and saves the same format that was sent.
                if(updateOptions.getFileFormat() == null){
                    updateOptions.setFileFormat(AppJPEGFileFormat.getDefault(getCameraModel()));
                }
                thetaController = ThetaController.getInstance(getApplicationContext());
                // Only the file format is sent to the camera; the other fields of updateOptions
                // are just saved locally after success.
                thetaController.setOptions(new Options().setFileFormat( updateOptions.getFileFormat() ));
                result = ThetaCommandResult.SUCCESS;
            }catch (ThetaException e) {
                // When the camera rejects the command, its current capture mode is read to
                // classify the failure: video mode is a mode mismatch that closes the screen
                // quietly, live streaming closes the connection as if disconnected, and failing to
                // read the mode also counts as disconnected.
                try {
                    String captureMode = thetaController.getOptions(new OptionNames().captureMode()).getCaptureMode();
                    if ("_video".equals(captureMode)) {
                        return ThetaCommandResult.FAIL_MODE_MISMATCH;
                    }
                    else if ("_liveStreaming".equals(captureMode)) {
                        closeIllegalConnection();
                        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                    }
                } catch (ThetaException | ThetaIOException e2) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }

                // For any other mode, a disabled-command or service-unavailable status counts as
                // busy, which only shows a toast and keeps the screen open; every other status
                // closes the screen as disconnected.
                if( ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()){
                    result = ThetaCommandResult.FAIL_DEVICE_BUSY;
                }
                else{
                    result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            }catch(ThetaIOException e){
                result = ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            findViewById(R.id.setting_row_timelapse_interval).setEnabled(true);
            switch(result) {
            case SUCCESS:
                TextView imageSizeNumberStatus = (TextView) findViewById(R.id.image_resolution_number_status);
                AppJPEGFileFormat jpegFileFormat = AppJPEGFileFormat.getByFileFormat(updateOptions.getFileFormat(), getCameraModel());
                imageSizeNumberStatus.setText(jpegFileFormat.getImageSizeName(getApplicationContext()));

                // The 5376x2688 size requires an interval of at least 8 seconds. Example: a stored
                // interval of 5 is raised to 8 on screen and in the options saved next, while 12
                // is kept as it is.
                if(jpegFileFormat == AppJPEGFileFormat.JPEG_5376_2688){

                    Integer currentTimelapseInterval = updateOptions.getCaptureInterval();
                    if( currentTimelapseInterval == null){
                        currentTimelapseInterval = 8;
                    }
                    if( currentTimelapseInterval < 8){
                        TimelapseIntervalView timelapseIntervalStatus = (TimelapseIntervalView) findViewById(R.id.timelapse_interval_status);
                        timelapseIntervalStatus.setValue(8);
                        updateOptions.setCaptureInterval(8);
                    }
                }

                PrefImageOptionsUtil.updateCurrentOptions(sharedPreferences, updateOptions);
                // Free space is queried only after the format change succeeded, so the count is
                // requested once the new format is in place on the camera.
                LoadFreeSpaceTask loadFreeSpaceTask = new LoadFreeSpaceTask();
                loadFreeSpaceTask.execute();
                break;
            case FAIL_DEVICE_BUSY:
                deviceBusyToast.show();
                break;
            case FAIL_CAMERA_DISCONNECTED:
                failedToConnectToast.show();
                // A lost connection shows a toast and closes the screen, while a busy camera only
                // shows its toast and leaves the screen open.
                finish();
                break;
            case FAIL_MODE_MISMATCH:
                finish();
                break;
            }
        }
    }


    /**
     * Offers the two image sizes as single choices; a pick is sent to the camera at once through
     * the hosting activity's format task, and the dialog then closes.
     */
    @SuppressLint("ValidFragment")
    public static class JPEGFormatDialog extends ThetaDialogFragment {

        /**
         * Filled with the ordinal of every format constant when the dialog is constructed.
         */
        private List<Integer> currentfileFormatSupport = new ArrayList<Integer>();
        private Options previousOptions = null;

        public JPEGFormatDialog(){
            for (AppJPEGFileFormat appJPEGFileFormat : AppJPEGFileFormat.values()) {
                currentfileFormatSupport.add(appJPEGFileFormat.ordinal());
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();

            Options currentOptions = PrefImageOptionsUtil.loadCurrentOptions(sharedPreferences);
            previousOptions = PrefImageOptionsUtil.loadCurrentOptions(sharedPreferences);

            FileFormat fileFormat = currentOptions.getFileFormat();

            if( fileFormat == null){
                fileFormat = AppJPEGFileFormat.getDefault(getCameraModel());
            }

            int initSettingIndex;
            // The large size preselects row 0; any other stored format, including the model
            // default used when nothing is stored, preselects row 1.
            if ( AppJPEGFileFormat.getByFileFormat(fileFormat, getCameraModel()) == AppJPEGFileFormat.JPEG_5376_2688) {
                initSettingIndex = 0;
            } else {
                initSettingIndex = 1;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final String[] selectArray = {
                    AppJPEGFileFormat.JPEG_5376_2688.getImageSizeName(activity.getApplicationContext()),
                    AppJPEGFileFormat.JPEG_2048_1024.getImageSizeName(activity.getApplicationContext()) };

            builder.setTitle(R.string.image_size_dialog_title)
                    .setSingleChoiceItems(selectArray, initSettingIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Row 0 maps to the 5376x2688 ordinal and row 1 to the 2048x1024
                            // ordinal, which are then turned back into a FileFormat through
                            // values().
                            int fileFormatId = 1;
                            switch (which) {
                            case 0:
                                fileFormatId = AppJPEGFileFormat.JPEG_5376_2688.ordinal();
                                break;
                            case 1:
                                fileFormatId = AppJPEGFileFormat.JPEG_2048_1024.ordinal();
                                break;
                            }

                            FileFormat format = AppJPEGFileFormat.values()[fileFormatId].getFileFormat();
                            // Options are reloaded from preferences, so the task saves every
                            // stored field together with the new format.
                            Options options = PrefImageOptionsUtil.loadCurrentOptions(sharedPreferences);
                            options.setFileFormat(format);

                            // The format task is an inner class of the activity, so it is created
                            // on the hosting activity instance; this cast needs the dialog to be
                            // shown from OtherCaptureSettingActivity.
                            SetFileFormatForImageSizeTask setFileFormatForImageSizeTask = ((OtherCaptureSettingActivity) activity).new SetFileFormatForImageSizeTask(options, previousOptions);
                            setFileFormatForImageSizeTask.execute();


                            closeDialog();
                        }
                    });
            return builder.create();
        }

        /**
         * Dismisses the dialog, then asks the host activity to redraw through its drawList.
         */
        private void closeDialog() {
            dismissAllowingStateLoss();
            OtherCaptureSettingActivity otherCaptureSettingActivity = (OtherCaptureSettingActivity) getActivity();
            otherCaptureSettingActivity.drawList();
        }
    }


    /**
     * Lets the user pick a timelapse interval as minutes and seconds. The allowed range depends on
     * the image size, the exposure program and the shutter speed, and the choice is saved only on
     * OK.
     */
    public static class TimelapseIntervalDialog extends ThetaDialogFragment{

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Options options = PrefImageOptionsUtil.loadCurrentOptions(sharedPreferences);
            Integer currentTimelapseInterval = options.getCaptureInterval();
            if( currentTimelapseInterval == null){
                currentTimelapseInterval = 8;
            }
            // The stored interval is in seconds. Example: 125 seconds opens the pickers at 2
            // minutes and 5 seconds.
            int currentMinutes = currentTimelapseInterval / 60;
            int currentseconds = currentTimelapseInterval % 60;

            LayoutInflater inflater = getActivity().getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            View view = inflater.inflate(R.layout.dialog_timelapse_interval, null);
            final NumberPicker minutesPicker = (NumberPicker) view.findViewById(R.id.timelapse_interval_minutes_picker);
            final NumberPicker secondsPicker = (NumberPicker) view.findViewById(R.id.timelapse_interval_seconds_picker);

            minutesPicker.setMaxValue(60);
            // When a full manual exposure uses the 60-second shutter, zero minutes is not offered,
            // since any interval under a minute would be shorter than the exposure.
            if (isShuterSpeedMAX(options)) {
                minutesPicker.setMinValue(1);
            } else {
                minutesPicker.setMinValue(0);
            }
            minutesPicker.setValue(currentMinutes);
            // The seconds range is set before its value, because NumberPicker clamps setValue to
            // the current range and a stale range could shift the stored seconds.
            setValidSecondsRange(currentMinutes, secondsPicker);
            secondsPicker.setValue(currentseconds);

            minutesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                    // Each change of minutes rebuilds the seconds range, so bounds such as the
                    // 8-second floor at zero minutes or the single 0 at 60 minutes follow the
                    // picked minute.
                    setValidSecondsRange(newValue, secondsPicker);
                }
            });

            builder.setTitle(R.string.timelapse_interval);
            builder.setView(view);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    int newMinutes = minutesPicker.getValue();
                    int newSeconds = secondsPicker.getValue();
                    // Example: 1 minute and 30 seconds is saved as an interval of 90 seconds.
                    int newTimelapseInterval = (newMinutes * 60) + newSeconds;
                    Options updateOptions = new Options();
                    // Only the interval field is set on the options passed to
                    // updateCurrentOptions.
                    updateOptions.setCaptureInterval(newTimelapseInterval);
                    PrefImageOptionsUtil.updateCurrentOptions(sharedPreferences, updateOptions);
                    TimelapseIntervalView timelapseIntervalStatus = (TimelapseIntervalView) getActivity().findViewById(R.id.timelapse_interval_status);
                    timelapseIntervalStatus.setValue(newTimelapseInterval);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // none
                }
            });
            return builder.create();
        }

        /**
         * At 60 minutes only 0 seconds is allowed, capping the interval at 3600 seconds. At 0
         * minutes the floor is 8 seconds for 5376x2688, otherwise 5, and may be raised by a manual
         * shutter. At 1 minute the floor is 1 second when the shutter is 60 seconds, giving at
         * least 61.
         */
        private void setValidSecondsRange(int currentMinutes, NumberPicker secondsPicker) {
            Options currentOptions = PrefImageOptionsUtil.loadCurrentOptions(sharedPreferences);
            if (currentMinutes == 60) {
                secondsPicker.setMaxValue(0);
                secondsPicker.setMinValue(0);
            } else if (currentMinutes == 0) {
                secondsPicker.setMaxValue(59);
                FileFormat fileFormat = currentOptions.getFileFormat();
                if( fileFormat == null){
                    fileFormat = AppJPEGFileFormat.getDefault(getCameraModel());
                }

                int minValue;
                if ( AppJPEGFileFormat.getByFileFormat(fileFormat, getCameraModel()) == AppJPEGFileFormat.JPEG_5376_2688) {
                    // For 5376x2688, the minimum value is 8 sec.
                    minValue = 8;
                } else {
                    minValue = 5;
                }

                minValue = getMaxValueWithFullManual( currentOptions, minValue);

                secondsPicker.setMinValue(minValue);
            } else if (currentMinutes == 1) {
                secondsPicker.setMaxValue(59);
                if (isShuterSpeedMAX(currentOptions)) {
                    secondsPicker.setMinValue(1);
                } else {
                    secondsPicker.setMinValue(0);
                }
            } else {
                secondsPicker.setMaxValue(59);
                secondsPicker.setMinValue(0);
            }
        }

        /**
         * Returns the larger of the size-based floor and one whole second past the shutter speed,
         * but only in full manual exposure. Example: a 10.0-second shutter gives 11, replacing a
         * floor of 5; a 2.5-second shutter gives 3, so the floor of 5 stays.
         */
        private int getMaxValueWithFullManual(Options options, int minValue) {
            Integer appExposureProgramValue = options.getExposureProgram();
            if( appExposureProgramValue == null){
                appExposureProgramValue = AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram();
            }
            // Maps the stored value through AppExposureProgram, with the default program filling
            // in when nothing is stored, before comparing it with the full manual value.
            Integer appExposureProgramId = AppExposureProgram.getFromValue( appExposureProgramValue).getExposureProgram();

            if (appExposureProgramId.intValue() == AppExposureProgram.FULL_MANUAL.getExposureProgram()) {
                Double shutterSpeedValue = options.getShutterSpeed();
                if (shutterSpeedValue == null) {
                    shutterSpeedValue = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
                }
                int shutterMinValue;
                shutterMinValue = (int) Math.floor(shutterSpeedValue) + 1;
                minValue = Math.max(minValue, shutterMinValue);
            }
            return minValue;
        }

        /**
         * True only when the exposure program is full manual and the shutter speed, or the default
         * speed when none is stored, maps to SPEED_60. Together with the minute-1 floor this makes
         * 61 seconds the shortest interval in that case, the same floor(60)+1 rule used for
         * shorter shutters.
         */
        private boolean isShuterSpeedMAX(final Options options) {
            boolean shutterSpeedMAXFlag = false;
            Integer appExposureProgramValue = options.getExposureProgram();
            if( appExposureProgramValue == null){
                appExposureProgramValue = AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram();
            }
            Integer appExposureProgramId = AppExposureProgram.getFromValue( appExposureProgramValue).getExposureProgram();
            if (appExposureProgramId.intValue() == AppExposureProgram.FULL_MANUAL.getExposureProgram()) {
                Double shutterSpeedValue = options.getShutterSpeed();
                if (shutterSpeedValue == null) {
                    shutterSpeedValue = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
                }
                AppShutterSpeed shutterSpeed = AppShutterSpeed.getFromValue(shutterSpeedValue);
                if (shutterSpeed == AppShutterSpeed.SPEED_60) {
                    shutterSpeedMAXFlag = true;
                }
            }
            return shutterSpeedMAXFlag;
        }
    }

    public static class TimelapseNumberDialog extends ThetaDialogFragment{
        /**
         * Picker position that means no limit; it is stored as a capture number of 0.
         */
        private static final int UNLIMITED = 1;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();

            final Options options = PrefImageOptionsUtil.loadCurrentOptions(sharedPreferences);
            Integer currentTimelapseNumber = options.getCaptureNumber();
            if( currentTimelapseNumber == null){
                currentTimelapseNumber = 0;
            }
            // A stored 0 (or a missing count) opens the picker on the unlimited position.
            if( currentTimelapseNumber == 0){
                currentTimelapseNumber = UNLIMITED;
            }

            LayoutInflater inflater = getActivity().getLayoutInflater();
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            final View view = inflater.inflate(R.layout.dialog_timelapse_number, null);
            final NumberPicker timelapseNumberPicker = (NumberPicker) view.findViewById(R.id.timelapse_number_picker);

            // Position 1 shows the not-selected text and each later position v shows the number v
            // (values[v - 1] is v), so the picked value equals the shot count. The range 1 to 200
            // holds exactly 200 positions, one per displayed label.
            String[] values = new String[200];
            values[0] = getString(R.string.not_selected);
            for (int i = 1; i < values.length; i++) {
                values[i] = String.valueOf(i+1);
            }
            timelapseNumberPicker.setMaxValue(values.length);
            timelapseNumberPicker.setMinValue(1);
            timelapseNumberPicker.setDisplayedValues(values);

            timelapseNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                    // The unit label is hidden on the unlimited position and shown again only when
                    // leaving it, since moving between two numbers needs no change.
                    if(newValue == 1){
                        view.findViewById(R.id.timelapse_number_unit).setVisibility(View.INVISIBLE);
                    }
                    else if(oldValue == 1){
                        view.findViewById(R.id.timelapse_number_unit).setVisibility(View.VISIBLE);
                    }
                }
            });
            final String[] displayedValues = values;
            timelapseNumberPicker.setValue(currentTimelapseNumber);
            // Matches the unit label to the opening position, since the change listener does not
            // fire for setValue.
            if( currentTimelapseNumber == 1){
                view.findViewById(R.id.timelapse_number_unit).setVisibility(View.INVISIBLE);
            }

            builder.setTitle(R.string.timelapse_number);
            builder.setView(view);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    int newTimelapseNumber = timelapseNumberPicker.getValue();
                    TextView timelapseNumberStatus = (TextView) activity.findViewById(R.id.timelapse_number_status);

                    Options updateOptions = new Options();
                    // Position 1 is saved as 0 and shown with the not-selected text; any other
                    // position is saved as that number of shots. Example: position 25 stores 25
                    // and shows "25" plus the unit.
                    if( newTimelapseNumber == 1){
                        updateOptions.setCaptureNumber(0);    // unlimited
                        timelapseNumberStatus.setText(displayedValues[0]);
                    }
                    else{
                        updateOptions.setCaptureNumber(newTimelapseNumber);
                        timelapseNumberStatus.setText(newTimelapseNumber + getString(R.string.timelapse_number_unit));
                    }
                    // Only the capture number field is set on the options passed to
                    // updateCurrentOptions.
                    PrefImageOptionsUtil.updateCurrentOptions(sharedPreferences, updateOptions);
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // none
                }
            });
            return builder.create();
        }
    }

}
