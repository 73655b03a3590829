/*
 * A settings bar for a camera activity: two arrows step through the exposure programs, and buttons
 * open one panel at a time for ISO, shutter speed, white balance, exposure compensation or filter.
 * Every panel except exposure is a horizontal list of labelled items, built on first use and
 * padded so the first and last items can reach the screen centre; the selected item is read back
 * by comparing the scroll offset with per-item right edges from makeSettingBoundaries. Click and
 * scroll handlers reload the current Options from shared preferences, build an Options holding the
 * changed value plus file format and exposure program, and hand it to the OnScrollStoppedListener.
 * loadCaptureModeSettingsToUi and returnToPreviousValue push an Options back into the controls,
 * and lists are built only after setCaptureSettingViewVisible(true).
 */
package cn.galvitro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galvitro.CameraActivity;
import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppExposureCompensation;
import com.galvitro.camera.settingvalue.AppExposureProgram;
import com.galvitro.camera.settingvalue.AppFilterOption;
import cn.galvitro.camera.settingvalue.AppIsoSpeed;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.camera.settingvalue.AppWhiteBalance;
import cn.galvitro.eventlistener.OnScrollStoppedListener;
import com.galvitro.thetalibrary.http.entity.Options;
import cn.galvitro.util.PrefImageOptionsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Inflates its children from capture_mode_setting into itself. The CameraActivity passed in
 * supplies the inflater, the shared preferences, the interval status views and the item-marking
 * helpers updateSettingValueAlpha and updateSettingValueWhiteBalance.
 */
public class CaptureModeSettingView extends LinearLayout {

    /**
     * The owning activity; every preference read and every lookup outside this bar, such as the
     * timelapse interval status views, goes through it.
     */
    private CameraActivity                 camera;
    /**
     * Receives every change this bar produces: onScrollStop for a single setting and
     * onPrevExposureProgram or onNextExposureProgram for a program switch. The handlers call it
     * without a null check, so setSettingFixedListener must run before the user can touch the bar.
     */
    private OnScrollStoppedListener        settingFixedListener;

    /**
     * Gate for building the scroll lists. While it is false, choosing a panel only toggles
     * visibility and leaves that panel's list unbuilt, and the null scroll-view fields then make
     * the later sync steps skip that list.
     */
    private boolean                        captureSettingViewVisibilityFlag = false;
    /**
     * Assigned only by the constructor; when true it selects the bg_5 panel backgrounds and the
     * alpha_all button backgrounds instead of alpha_dark.
     */
    private boolean                        isEquiMode                       = false;
    /**
     * Read when the filter list is built and when button status is synced. In interval mode the
     * filter list holds only FILTER_OFF, and an AUTO program forces the default filter.
     */
    private boolean                        isIntervalMode                   = false;

    /**
     * Root of the inflated layout; the bar's own widgets are looked up from here.
     */
    private View                           captureModeLayout;
    /**
     * Six panels, shown one at a time through updateCaptureElementsLayoutView.
     */
    private LinearLayout                   whiteBalanceLayout;

    private RelativeLayout                 shutterSpeedForPriorityShutterLayout;

    private RelativeLayout                 shutterSpeedForFullManualLayout;

    private RelativeLayout                 isoLayout;

    private View                           exposureLayout;

    private RelativeLayout                 optionSettingLayout;
    /**
     * Each list panel keeps three fields: the scroll view, the LinearLayout holding the items, and
     * an array of item right edges in content pixels. A null scroll view means that list has not
     * been built yet.
     */
    private ResponsiveStopHorizontalScrollView isoSettingScrollView;
    private LinearLayout                   isoItemsLayout;
    /**
     * Allocated with the right length when the list is built and replaced by makeSettingBoundaries
     * once the padded list has been laid out.
     */
    private int[]                          isoSpeedBoundaries;
    private ResponsiveStopHorizontalScrollView shutterSpeedForPriorityShutterScrollView;
    private LinearLayout                   shutterSpeedForPriorityShutterItemsLayout;
    /**
     * The priority-shutter and full-manual shutter lists are kept apart because the priority list
     * holds only the speeds up to SPEED_1_8.
     */
    private int[]                          shutterSpeedForPriorityShutterBoundaries;
    private ResponsiveStopHorizontalScrollView shutterSpeedForFullManualScrollView;
    private LinearLayout                   shutterSpeedForFullManualItemsLayout;
    private int[]                          shutterSpeedForFullManualBoundaries;
    private ResponsiveStopHorizontalScrollView whiteBalanceScrollView;
    private LinearLayout                   whiteBalanceItemsLayout;
    private int[]                          whiteBalanceBoundaries;
    private ImageView                      whiteBalanceStatus;
    private ResponsiveStopHorizontalScrollView filterOptionsScrollView;
    private LinearLayout                   filterOptionsItemsLayout;
    private int[]                          filterOptionsBoundaries;
    /**
     * Text colour for the highlighted button; changeChildrenTextColor also compares against it to
     * tell a highlighted button from an unhighlighted one.
     */
    private int                            captureBgColor;
    /**
     * Text colour for buttons that are not highlighted.
     */
    private int                            captureTextColor;

    /**
     * The exposure-program arrows; setButtonEnabled toggles them together with the activity's
     * buttons while a list or the seek bar is being dragged.
     */
    private ImageView                      previousButton;
    private ImageView                      nextButton;
    private LinearLayout                   btnISO;
    private LinearLayout                   btnShutterSpeed;
    private LinearLayout                   btnWhiteBalance;
    private LinearLayout                   btnExposure;
    private LinearLayout                   btnOptionSetting;
    /**
     * Progress moves in steps of EXPOSURE_SCALE, one step per AppExposureCompensation value.
     */
    private SeekBar                        exposureSeekBar;
    /**
     * exposureScales[i] equals i * EXPOSURE_SCALE, the progress for the compensation value whose
     * id is i.
     */
    private int[]                          exposureScales;
    /**
     * Gap between adjacent exposure steps on the seek bar; a gap of 2 leaves an odd midpoint
     * between steps for the snapping below.
     */
    private static final int               EXPOSURE_SCALE                   = 2;

    /**
     * Selects the panel that setCaptureModeLayoutVisibility shows; the two shutter entries map to
     * the separate priority-shutter and full-manual lists.
     */
    private static enum CaptureModeSettingElement {
        ISO_SPEED_LAYOUT,
        SHUTTER_SPEED_FOR_PRIORITY_SHUTTER_LAYOUT,
        SHUTTER_SPEED_FOR_FULL_MANUAL_LAYOUT,
        FITLER_OPTION_LAYOUT,
        WHITE_BALANCE_LAYOUT,
        EXPOSURE_LAYOUT;
    };


    //Constructor
    public CaptureModeSettingView(CameraActivity context, Options options, boolean modeFlag) {
        // The Options given here only seed the UI and are never written back. Because
        // captureSettingViewVisibilityFlag is still false, the final loadCaptureModeSettingsToUi
        // call builds no scroll list.
        super(context);
        camera = context;
        isEquiMode = modeFlag;
        // Inflating with this as the root attaches the layout's children to this view and returns
        // this view, so captureModeLayout is this LinearLayout itself.
        captureModeLayout = (LinearLayout) camera.getLayoutInflater().inflate(R.layout.capture_mode_setting, this);
        whiteBalanceLayout = (LinearLayout) captureModeLayout.findViewById(R.id.white_balance_layout);
        shutterSpeedForPriorityShutterLayout = (RelativeLayout) captureModeLayout.findViewById(R.id.shutter_speed_for_priority_shutter_layout);
        shutterSpeedForFullManualLayout = (RelativeLayout) captureModeLayout.findViewById(R.id.shutter_speed_for_full_manual_layout);
        isoLayout = (RelativeLayout) captureModeLayout.findViewById(R.id.iso_layout);
        exposureLayout = captureModeLayout.findViewById(R.id.exposure_layout);
        optionSettingLayout = (RelativeLayout) captureModeLayout.findViewById(R.id.filter_options_layout);
        // White balance status is an icon rather than text, and several methods refresh it.
        whiteBalanceStatus = (ImageView) captureModeLayout.findViewById(R.id.white_balance_status);
        captureBgColor = getResources().getColor(R.color.capture_bg);
        captureTextColor = getResources().getColor(R.color.white);

        // Must run after the panel fields are looked up, since it sets their backgrounds.
        if(isEquiMode) {
            changeBackgroundImage();
        }

        previousButton = (ImageView) captureModeLayout.findViewById(R.id.btn_previous_area);
        // Options are read from preferences at click time rather than taken from the constructor,
        // so the step starts from the latest stored program.
        previousButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences pref = camera.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
                Options currentOptions = PrefImageOptionsUtil
                        .loadCurrentOptions(pref);
                // A stored program of null counts as DEFAULT_EXPOSURE_PROGRAM before stepping.
                Integer exposureProgram = currentOptions.getExposureProgram();
                if (exposureProgram == null)
                    exposureProgram = AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram();

                // A step of -1 walks EXPOSURE_PROGRAMS backwards with wrap-around, so from AUTO it
                // lands on FULL_MANUAL.
                AppExposureProgram prevExposureProgram = stepExposureProgram(exposureProgram, -1);
                Options newExposureProgramOptions = PrefImageOptionsUtil.generateOptionsFromExposureProgram(currentOptions, prevExposureProgram);

                // Entering FULL_MANUAL raises the capture interval to at least ceil(shutter) + 1.
                // With a stored interval of 8 and a shutter of 2.5, ceil gives 3, plus 1 is 4, so
                // 8 stays; with a shutter of 15 the minimum is 16, which replaces 8.
                if (prevExposureProgram == AppExposureProgram.FULL_MANUAL){
                    Integer timelapseInterval = currentOptions.getCaptureInterval();
                    if (timelapseInterval == null) {
                        // 8 is the interval used when none is stored; loadCaptureModeSettingsToUi
                        // and the full-manual shutter list use the same fallback.
                        timelapseInterval = 8;
                    }
                    // Both interval status views belong to the activity layout rather than this
                    // bar, so they are found through camera, and both are set so that either
                    // display shows the new interval.
                    TimelapseIntervalView equiTimelapseIntervalStatus = (TimelapseIntervalView) camera
                            .findViewById(R.id.equi_timelapse_interval_status);
                    TimelapseIntervalView timelapseIntervalStatus = (TimelapseIntervalView) camera
                            .findViewById(R.id.timelapse_interval_status);

                    Double shutterSpeed = currentOptions.getShutterSpeed();
                    if (shutterSpeed == null) {
                        shutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED
                                .getValue();
                    }
                    int shutterMinValue = (int)Math.ceil(shutterSpeed)+1;
                    if(shutterMinValue > timelapseInterval){
                        timelapseInterval = shutterMinValue;
                    }
                    timelapseIntervalStatus.setValue(timelapseInterval);
                    equiTimelapseIntervalStatus.setValue(timelapseInterval);
                    // The raised interval goes into the outgoing Options so the listener receives
                    // it together with the new program.
                    newExposureProgramOptions.setCaptureInterval(timelapseInterval);
                }

                // Hands over the complete Options from generateOptionsFromExposureProgram; this
                // handler does not refresh the bar itself.
                settingFixedListener.onPrevExposureProgram(newExposureProgramOptions);
            }
        });

        nextButton = (ImageView) captureModeLayout.findViewById(R.id.btn_next_area);
        // Mirrors the previous arrow with a step of +1, including the FULL_MANUAL interval rule;
        // from FULL_MANUAL it wraps to AUTO.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = camera.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
                Options currentOptions = PrefImageOptionsUtil.loadCurrentOptions(pref);
                Integer exposureProgram = currentOptions.getExposureProgram();
                if(exposureProgram == null)
                    exposureProgram = AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram();

                AppExposureProgram nextExposureProgram= stepExposureProgram(exposureProgram, 1);
                Options newExposureProgramOptions = PrefImageOptionsUtil.generateOptionsFromExposureProgram(currentOptions, nextExposureProgram);

                // Same rule as the previous arrow: interval = max(stored interval or 8,
                // ceil(shutter) + 1).
                if (nextExposureProgram == AppExposureProgram.FULL_MANUAL) {
                    Integer timelapseInterval = currentOptions.getCaptureInterval();
                    if (timelapseInterval == null) {
                        timelapseInterval = 8;
                    }
                    TimelapseIntervalView equiTimelapseIntervalStatus = (TimelapseIntervalView) camera
                            .findViewById(R.id.equi_timelapse_interval_status);
                    TimelapseIntervalView timelapseIntervalStatus = (TimelapseIntervalView) camera
                            .findViewById(R.id.timelapse_interval_status);

                    Double shutterSpeed = currentOptions.getShutterSpeed();
                    if (shutterSpeed == null) {
                        shutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED
                                .getValue();
                    }
                    int shutterMinValue = (int) Math.ceil(shutterSpeed) + 1;
                    if (shutterMinValue > timelapseInterval) {
                        timelapseInterval = shutterMinValue;
                    }
                    timelapseIntervalStatus.setValue(timelapseInterval);
                    equiTimelapseIntervalStatus.setValue(timelapseInterval);
                    newExposureProgramOptions.setCaptureInterval(timelapseInterval);
                }
                settingFixedListener.onNextExposureProgram(newExposureProgramOptions);
            }
        });

        btnISO = (LinearLayout) captureModeLayout.findViewById(R.id.btn_iso);
        // Each panel button reloads options from preferences so the panel opens on the stored
        // values, then delegates to setCaptureModeLayoutVisibility.
        btnISO.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = camera.getSharedPreferences(
                        "RICOH_THETA",
                        Context.MODE_PRIVATE);
                Options currentOptions = PrefImageOptionsUtil
                        .loadCurrentOptions(pref);
                setCaptureModeLayoutVisibility(CaptureModeSettingElement.ISO_SPEED_LAYOUT, currentOptions);
            }
        });

        btnShutterSpeed = (LinearLayout) captureModeLayout.findViewById(R.id.btn_shutter_speed);
        btnShutterSpeed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = camera.getSharedPreferences(
                        "RICOH_THETA",
                        Context.MODE_PRIVATE);
                Options currentOptions = PrefImageOptionsUtil
                        .loadCurrentOptions(pref);
                Integer appExposureProgramValue = currentOptions.getExposureProgram();
                if (appExposureProgramValue == null) {
                    appExposureProgramValue = AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM
                            .getExposureProgram();
                }
                // Round-trips the stored value through AppExposureProgram.getFromValue, so the
                // comparison below uses the value of the enum constant the stored value maps to.
                Integer appExposureProgramId = AppExposureProgram.getFromValue(appExposureProgramValue).getExposureProgram();
                // Only PRIORITY_SHUTTER opens the short priority list; any other program opens the
                // full-manual list.
                if(appExposureProgramId == AppExposureProgram.PRIORITY_SHUTTER.getExposureProgram()){
                    setCaptureModeLayoutVisibility(CaptureModeSettingElement.SHUTTER_SPEED_FOR_PRIORITY_SHUTTER_LAYOUT, currentOptions);
                } else {
                    setCaptureModeLayoutVisibility(CaptureModeSettingElement.SHUTTER_SPEED_FOR_FULL_MANUAL_LAYOUT, currentOptions);
                }
            }
        });

        btnWhiteBalance = (LinearLayout) captureModeLayout.findViewById(R.id.btn_white_balance);
        btnWhiteBalance.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = camera.getSharedPreferences(
                        "RICOH_THETA",
                        Context.MODE_PRIVATE);
                Options currentOptions = PrefImageOptionsUtil
                        .loadCurrentOptions(pref);
                 setCaptureModeLayoutVisibility(CaptureModeSettingElement.WHITE_BALANCE_LAYOUT, currentOptions);
            }
        });

        btnExposure = (LinearLayout) captureModeLayout.findViewById(R.id.btn_exposure);
        btnExposure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = camera.getSharedPreferences(
                        "RICOH_THETA",
                        Context.MODE_PRIVATE);
                Options currentOptions = PrefImageOptionsUtil
                        .loadCurrentOptions(pref);
                setCaptureModeLayoutVisibility(CaptureModeSettingElement.EXPOSURE_LAYOUT,currentOptions);
            }
        });

        btnOptionSetting = (LinearLayout) captureModeLayout.findViewById(R.id.btn_option_setting);
        btnOptionSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = camera.getSharedPreferences(
                        "RICOH_THETA",
                        Context.MODE_PRIVATE);
                Options currentOptions = PrefImageOptionsUtil
                        .loadCurrentOptions(pref);
                setCaptureModeLayoutVisibility(CaptureModeSettingElement.FITLER_OPTION_LAYOUT, currentOptions);
            }
        });

        exposureSeekBar = (SeekBar) captureModeLayout.findViewById(R.id.seekbar_exposure);
        int appExposureLength = AppExposureCompensation.values().length;
        // With n compensation values the bar runs from 0 to (n - 1) * EXPOSURE_SCALE; for n = 5
        // the maximum is 8.
        int maxProgress = (appExposureLength - 1) * EXPOSURE_SCALE;
        exposureSeekBar.setMax(maxProgress);

        exposureScales = new int[appExposureLength];
        exposureScales[0] = 0;
        // Builds 0, 2, 4, ... so that index i holds the progress of the value with id i.
        for(int i=1; i<appExposureLength;i++){
            exposureScales[i] = exposureScales[i-1]+EXPOSURE_SCALE;
        }

        // boundaries[i] is the midpoint between steps i and i + 1; with steps 0, 2, 4, 6, 8 they
        // are 1, 3, 5, 7. The array has n - 1 entries and the listener reads its first and last,
        // so at least two compensation values are required.
        final int[] boundaries = new int[exposureScales.length - 1];
        for (int i = 0; i < (exposureScales.length - 1); i++) {
            boundaries[i] = (exposureScales[i + 1] - exposureScales[i]) / 2 + exposureScales[i];
        }

        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Snap the progress to the nearest exposure step
                if (progress <= boundaries[0]) {
                    seekBar.setProgress(exposureScales[0]);
                }
                // A progress in (boundaries[i], boundaries[i + 1]] goes to step i + 1; with the
                // steps above, 3 goes to 2 and 4 stays at 4. When setProgress changes the value,
                // the seek bar reports it here again, and a value that is already a step maps to
                // itself.
                for (int i = 0; i < (boundaries.length - 1); i++) {
                    if (boundaries[i] < progress && progress <= boundaries[i + 1]) {
                        seekBar.setProgress(exposureScales[i + 1]);
                    }
                }
                // This check runs after the loop, so a progress equal to the last midpoint ends on
                // the top step: 7 is first set to 6 and then to 8.
                if (progress >= boundaries[boundaries.length - 1]) {
                    seekBar.setProgress(exposureScales[exposureScales.length - 1]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging disables the arrows and the activity's buttons until the drag ends.
                setButtonEnabled(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // After snapping, progress is a step; if it matched none, index would stay 0, the
                // lowest compensation value.
                int progress = seekBar.getProgress();
                int index = 0;
                for(int i=0; i<exposureScales.length; i++){
                    if(progress == exposureScales[i]){
                        index = i;
                        break;
                    }
                }

                // The buttons come back and the status text changes even when the camera is
                // untouchable; only the report to the listener below is skipped.
                setButtonEnabled(true);
                AppExposureCompensation currentExposure = AppExposureCompensation.get(index);
                TextView exposureStatus = (TextView) captureModeLayout.findViewById(R.id.exposure_status);
                exposureStatus.setText(currentExposure.toString(camera.getApplicationContext()));

                // getUntouchable gates the report of each list or seek-bar change in this bar; the
                // arrow clicks are not gated.
                if (!camera.getUntouchable()) {
                    SharedPreferences pref = camera.getSharedPreferences(
                            "RICOH_THETA",
                            Context.MODE_PRIVATE);
                    Options currentOptions = PrefImageOptionsUtil
                            .loadCurrentOptions(pref);
                    // A fresh Options carries only the new compensation plus the stored file
                    // format and exposure program, not the full stored set.
                    Options updateOptions = new Options();
                    updateOptions.setExposureCompensation(currentExposure.getValue()).setFileFormat(currentOptions.getFileFormat());
                    Integer exposureProgram = currentOptions.getExposureProgram();
                    updateOptions.setExposureProgram(exposureProgram);
                    settingFixedListener.onScrollStop(updateOptions);
                }

            }
        });

        //Set Initial Settings to UI
        Double exposureCompensation = options.getExposureCompensation();
        if (exposureCompensation == null) {
            exposureCompensation = AppExposureCompensation.DEFAULT_EXPOSURE.getValue();
        }
        AppExposureCompensation currentExposure = AppExposureCompensation.getFromValue(exposureCompensation);
        // Indexes exposureScales by the value's id, so ids must run from 0 to n - 1 in step with
        // values().
        exposureSeekBar.setProgress(exposureScales[currentExposure.getId()]);
        // Runs last because it relies on the buttons, panels and seek bar found above.
        loadCaptureModeSettingsToUi(options);
    }

    public boolean isIntervalMode() {
        return isIntervalMode;
    }

    /**
     * Takes effect the next time the filter list is built or the button status is synced; nothing
     * is refreshed here.
     */
    public void setIsIntervalMode(boolean isIntervalMode) {
        this.isIntervalMode = isIntervalMode;
    }

    //Set event listener
    public void setSettingFixedListener(OnScrollStoppedListener listener) {
        settingFixedListener = listener;
    }

    /**
     * Only sets the flag. A missing list is built on the next load or panel switch that sees it
     * true, and lists that already exist are kept when it turns false.
     */
    public void setCaptureSettingViewVisible(boolean flag) {
        captureSettingViewVisibilityFlag = flag;
    }

    /**
     * Called only in equi mode; exposureLayout keeps its own background.
     */
    private void changeBackgroundImage() {
        whiteBalanceLayout.setBackgroundResource(R.drawable.bg_5);
        shutterSpeedForPriorityShutterLayout.setBackgroundResource(R.drawable.bg_5);
        shutterSpeedForFullManualLayout.setBackgroundResource(R.drawable.bg_5);
        isoLayout.setBackgroundResource(R.drawable.bg_5);
        optionSettingLayout.setBackgroundResource(R.drawable.bg_5);
    }

    /**
     * Pushes a whole Options into the bar: defaults fill a null program, white balance or
     * interval; the interval goes to both activity status views; the program decides which panel
     * and buttons show, builds that panel's list when allowed and highlights its button; finally
     * setCaptureModeButtonStatus syncs all five status displays and every built list.
     */
    public void loadCaptureModeSettingsToUi(Options options) {
        Integer exposureProgramValue = options.getExposureProgram();
        if (exposureProgramValue == null) {
            exposureProgramValue = AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM
                    .getExposureProgram();
        }
        AppExposureProgram selectedExposureProgram = AppExposureProgram.getFromValue(exposureProgramValue);

        String strWhiteBalance = options.getWhiteBalance();
        if (strWhiteBalance == null) {
            strWhiteBalance = AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue();
        }
        AppWhiteBalance currentWhiteBalance = AppWhiteBalance.getFromValue(strWhiteBalance);

        Integer timelapseInterval = options.getCaptureInterval();
        if (timelapseInterval == null) {
            timelapseInterval = 8;
        }
        TimelapseIntervalView equiTimelapseIntervalStatus = (TimelapseIntervalView) camera
                .findViewById(R.id.equi_timelapse_interval_status);
        TimelapseIntervalView timelapseIntervalStatus = (TimelapseIntervalView) camera
                .findViewById(R.id.timelapse_interval_status);
        timelapseIntervalStatus.setValue(timelapseInterval);
        equiTimelapseIntervalStatus.setValue(timelapseInterval);

        TextView cameraSettingModeText = (TextView) captureModeLayout.findViewById(R.id.camera_setting_mode_text);
        // Looks the program up again by its int value to label the mode text.
        cameraSettingModeText.setText(AppExposureProgram.getFromValue(exposureProgramValue.intValue()).toString(camera.getApplicationContext()));

        // Clears every button highlight first, so the one set by the switch is the only one left.
        resetCaptureModeButtonBackgroundColor(currentWhiteBalance);

        // Each program shows one panel: AUTO the exposure seek bar, PRIORITY_SHUTTER and
        // FULL_MANUAL their shutter lists, and PRIORITY_ISO the ISO list. A program matching no
        // case leaves visibility as it was, though the status sync below still runs.
        switch (selectedExposureProgram) {
            //Auto
            case AUTO:
                updateCaptureElementsLayoutViewToAuto();
                updateCaptureElementsButtonViewToAuto();
                btnExposure.setBackgroundResource(R.color.alpha_light);
                changeChildrenTextColor(btnExposure,captureBgColor,currentWhiteBalance);
                break;

            //Priority Shutter
            case PRIORITY_SHUTTER:
                updateCaptureElementsLayoutViewToPriorityShutter();
                updateCaptureElementsButtonViewToPriorityShutter();
                // Built once: a non-null scroll view means the list exists and only needs
                // repositioning, which setCaptureModeButtonStatus does at the end.
                if(shutterSpeedForPriorityShutterScrollView == null && captureSettingViewVisibilityFlag){
                    makeShutterSpeedSettingLayout(AppExposureProgram.PRIORITY_SHUTTER, options);
                }
                btnShutterSpeed.setBackgroundResource(R.color.alpha_light);
                changeChildrenTextColor(btnShutterSpeed,captureBgColor,currentWhiteBalance);
                break;

            //Priority ISO
            case PRIORITY_ISO:
                updateCaptureElementsLayoutViewToPriorityISO();
                updateCaptureElementsButtonViewToPriorityISO();
                // Same one-time build for the ISO list.
                if(isoSettingScrollView == null  && captureSettingViewVisibilityFlag){
                    makeIsoSettingLayout(options);
                }
                btnISO.setBackgroundResource(R.color.alpha_light);
                changeChildrenTextColor(btnISO,captureBgColor,currentWhiteBalance);
                break;

            //Full Manual
            case FULL_MANUAL:
                updateCaptureElementsLayoutViewToPriorityFullManual();
                updateCaptureElementsButtonViewToPriorityFullManual();
                // The full-manual list is built separately from the priority list and is tracked
                // by its own field.
                if(shutterSpeedForFullManualScrollView == null  && captureSettingViewVisibilityFlag){
                    makeShutterSpeedSettingLayout(AppExposureProgram.FULL_MANUAL, options);
                }
                btnShutterSpeed.setBackgroundResource(R.color.alpha_light);
                changeChildrenTextColor(btnShutterSpeed,captureBgColor,currentWhiteBalance);
                break;
            default:
                break;
        }
        setCaptureModeButtonStatus(options);
    }

    /**
     * Panel presets pass arguments to updateCaptureElementsLayoutView in the order white balance,
     * priority shutter, full-manual shutter, ISO, exposure, filter, with exactly one VISIBLE. The
     * AUTO preset doubles as the exposure panel preset.
     */
    private void updateCaptureElementsLayoutViewToAuto(){
        updateCaptureElementsLayoutView(View.GONE,View.GONE,View.GONE,View.GONE,View.VISIBLE,View.GONE);
    }

    private void updateCaptureElementsLayoutViewToOptionsSetting(){
        updateCaptureElementsLayoutView(View.GONE,View.GONE,View.GONE,View.GONE,View.GONE,View.VISIBLE);
    }

    private void updateCaptureElementsLayoutViewToWhiteBalance(){
        updateCaptureElementsLayoutView(View.VISIBLE,View.GONE,View.GONE,View.GONE,View.GONE,View.GONE);
    }

    private void updateCaptureElementsLayoutViewToPriorityShutter(){
        updateCaptureElementsLayoutView(View.GONE,View.VISIBLE,View.GONE,View.GONE,View.GONE,View.GONE);
    }

    private void updateCaptureElementsLayoutViewToPriorityISO(){
        updateCaptureElementsLayoutView(View.GONE,View.GONE,View.GONE,View.VISIBLE,View.GONE,View.GONE);
    }

    private void updateCaptureElementsLayoutViewToPriorityFullManual(){
        updateCaptureElementsLayoutView(View.GONE,View.GONE,View.VISIBLE,View.GONE,View.GONE,View.GONE);
    }

    /**
     * Sets all six panels on every call, so no earlier panel stays visible.
     */
    private void updateCaptureElementsLayoutView(int wbView, int shutterSpeedForPriorityShutterView, int shutterSpeedForFullManualView, int isoView, int exposureView, int optionSettingView){
        whiteBalanceLayout.setVisibility(wbView);
        shutterSpeedForPriorityShutterLayout.setVisibility(shutterSpeedForPriorityShutterView);
        shutterSpeedForFullManualLayout.setVisibility(shutterSpeedForFullManualView);
        isoLayout.setVisibility(isoView);
        exposureLayout.setVisibility(exposureView);
        optionSettingLayout.setVisibility(optionSettingView);
    }

    /**
     * Button presets in the order white balance, shutter, ISO, exposure, filter: AUTO offers
     * exposure and filter; PRIORITY_SHUTTER offers white balance, shutter and exposure;
     * PRIORITY_ISO offers white balance, ISO and exposure; FULL_MANUAL offers white balance,
     * shutter and ISO.
     */
    private void updateCaptureElementsButtonViewToAuto(){
        updateCaptureElementsButtonView(View.GONE,View.GONE,View.GONE,View.VISIBLE,View.VISIBLE);
    }

    private void updateCaptureElementsButtonViewToPriorityShutter(){
        updateCaptureElementsButtonView(View.VISIBLE,View.VISIBLE,View.GONE,View.VISIBLE,View.GONE);
    }

    private void updateCaptureElementsButtonViewToPriorityISO(){
        updateCaptureElementsButtonView(View.VISIBLE,View.GONE,View.VISIBLE,View.VISIBLE,View.GONE);
    }

    private void updateCaptureElementsButtonViewToPriorityFullManual(){
        updateCaptureElementsButtonView(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE,View.GONE);
    }

    private void updateCaptureElementsButtonView(int btnwbView, int btnShutterSpeedView, int btnisoView, int btnExposureView, int btnOptionSettingView){
        btnWhiteBalance.setVisibility(btnwbView);
        btnShutterSpeed.setVisibility(btnShutterSpeedView);
        btnISO.setVisibility(btnisoView);
        btnExposure.setVisibility(btnExposureView);
        btnOptionSetting.setVisibility(btnOptionSettingView);
    }

    /**
     * Builds one of the two shutter lists and wires its listeners; storing the scroll view in the
     * matching field at the end marks the list as built. Items are labelled with the speeds'
     * localized strings, and the scroll-stop handler maps the centred label back to a speed by
     * name, so labels must be unique.
     */
    private void makeShutterSpeedSettingLayout(AppExposureProgram appExposureProgram, Options options) {
        final ResponsiveStopHorizontalScrollView shutterSpeedScrollView;
        LinearLayout shutterSpeedLayout;
        AppShutterSpeed[] shutterSpeeds = AppShutterSpeed.values();

        // The priority list keeps the speeds whose value is at most SPEED_1_8's, in values()
        // order; full manual uses every speed.
        if(appExposureProgram == AppExposureProgram.PRIORITY_SHUTTER){
            shutterSpeedScrollView = (ResponsiveStopHorizontalScrollView) captureModeLayout.findViewById(R.id.shutter_speed_setting_for_priority_shutter_scroll_view);
            shutterSpeedLayout = (LinearLayout) captureModeLayout.findViewById(R.id.shutter_speed_items_for_priority_shutter_linearlayout);
            List<AppShutterSpeed> shutterSpeedsListForPriorityShutter = new ArrayList<AppShutterSpeed>();
            for( int i=0;i<shutterSpeeds.length;i++){
                if(shutterSpeeds[i].getValue() <= AppShutterSpeed.SPEED_1_8.getValue() ){
                    shutterSpeedsListForPriorityShutter.add(shutterSpeeds[i]);
                }
            }
            shutterSpeeds = shutterSpeedsListForPriorityShutter.toArray(new AppShutterSpeed[shutterSpeedsListForPriorityShutter.size()]);
            // Sized for the filtered list; the measured boundaries replace this array after
            // layout.
            shutterSpeedForPriorityShutterBoundaries = new int[shutterSpeeds.length];

        } else {
            shutterSpeedScrollView = (ResponsiveStopHorizontalScrollView) captureModeLayout.findViewById(R.id.shutter_speed_setting_full_manual_scroll_view);
            shutterSpeedLayout = (LinearLayout) captureModeLayout.findViewById(R.id.shutter_speed_items_full_manual_linearlayout);
            shutterSpeedForFullManualBoundaries = new int[shutterSpeeds.length];
        }

        LayoutInflater inflater = camera.getLayoutInflater();

        for(int i=0; i<shutterSpeeds.length; i++){
            // Each item is inflated without a parent and gets its layout params from addView
            // below.
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.camera_setting_element_layout, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.element_icon);
            // Shutter items show text only, so the icon is hidden.
            imageView.setVisibility(View.GONE);
            TextView textView = (TextView) layout.findViewById(R.id.element_text);
            String shutterSpeed = shutterSpeeds[i].toString(camera.getApplicationContext());
            textView.setText(shutterSpeed);
            // Only the last item gets the bar_center image, vertically centred with the
            // camera_bar_center_height height; its width then counts in the last item's width and
            // so in the right padding.
            if (i == shutterSpeeds.length - 1){
                ImageView barCenter = (ImageView) inflater.inflate(R.layout.bar_center, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,(int)getResources().getDimension(R.dimen.camera_bar_center_height));
                layoutParams.gravity=Gravity.CENTER_VERTICAL;
                barCenter.setLayoutParams(layoutParams);
                layout.addView(barCenter);
            }
            shutterSpeedLayout.addView(layout);
        }

        // Padding and boundaries take the scroll view to be as wide as the screen, with half of
        // this width as the centre offset.
        final int windowWidthPx = getResources().getDisplayMetrics().widthPixels;
        // Final copies let the anonymous listeners below capture the layout and scroll view.
        final LinearLayout layout = shutterSpeedLayout;
        final ResponsiveStopHorizontalScrollView view = shutterSpeedScrollView;

        ViewTreeObserver layoutObserver = shutterSpeedLayout.getViewTreeObserver();
        // A global layout listener reads widths after the items are measured, and removes itself
        // so it runs only once.
        if(layoutObserver.isAlive()){
            layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @SuppressLint("NewApi")
              @Override
              public void onGlobalLayout() {
                  // removeGlobalOnLayoutListener is the name before API 16 and
                  // removeOnGlobalLayoutListener replaces it from Jelly Bean, hence the SDK check
                  // and the NewApi suppression.
                  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                      layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                  } else {
                      layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  }
                  // Left padding centres the first item at scroll 0 and right padding lets the
                  // last item reach the centre. On a 1080 px screen with a 200 px first item the
                  // left padding is 540 - 100 = 440, so that item spans 440 to 640 with its middle
                  // at 540.
                  int paddingLeftSize = windowWidthPx / 2 - layout.getChildAt(0).getWidth() / 2;
                  int paddingRightSize = windowWidthPx / 2 - layout.getChildAt(layout.getChildCount() - 1).getWidth() / 2;
                  layout.setPadding(paddingLeftSize, 0, paddingRightSize, 0);

                  // Setting the padding causes another layout, so positioning waits for the scroll
                  // view's next global layout, when item positions include the padding.
                  ViewTreeObserver scrollViewObserver = view.getViewTreeObserver();
                  if (scrollViewObserver.isAlive()) {
                      // Scroll to the current value once the padded layout has been measured
                      scrollViewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                          @Override
                          public void onGlobalLayout() {
                              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                  view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                              } else {
                                  view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                              }
                              Double shutterSpeed = options.getShutterSpeed();
                              if (shutterSpeed == null) {
                                  shutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
                              }
                              AppShutterSpeed currentShutterSpeed = AppShutterSpeed.getFromValue(shutterSpeed);

                              // A negative index is taken to mean the stored speed's label is not
                              // in this list, for example a speed above SPEED_1_8 in the priority
                              // list, and the default speed's index is used instead.
                              int shutterSpeedIndex = view.getElementIndex(layout, currentShutterSpeed.toString(camera.getApplicationContext()));
                              if(shutterSpeedIndex < 0) {
                                  shutterSpeedIndex = view.getElementIndex(layout, AppShutterSpeed.DEFAULT_SHUTTER_SPEED.toString(camera.getApplicationContext()));
                              }
                              view.scrollTo(shutterSpeedIndex, layout);
                              // Lets the activity mark the chosen index in this list.
                              camera.updateSettingValueAlpha(layout, shutterSpeedIndex);
                              // Boundaries are measured only now, after the padding layout, so the
                              // first item's x already includes the left padding.
                              if(appExposureProgram == AppExposureProgram.PRIORITY_SHUTTER){
                                  shutterSpeedForPriorityShutterBoundaries = makeSettingBoundaries(layout);
                              } else {
                                  shutterSpeedForFullManualBoundaries = makeSettingBoundaries(layout);
                              }
                          }
                      });
                  }
              }
            });
        }

        // Runs on every scroll step to mark the item under the screen centre, which sits at
        // content position x + windowWidth / 2. Item i is current when it is the first whose right
        // edge lies beyond that point. With the padding above and 200 px items, the edges are 640,
        // 840, 1040, so x = 150 fails 150 < 100 and passes 150 < 300, giving item 1.
        shutterSpeedScrollView.setScrollViewListener(new ResponsiveStopHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // The array is fetched on each call because the layout pass replaces it after this
                // listener is set.
                int[] shutterSpeedBoundaries;
                for(int i=0; i<layout.getChildCount(); i++){
                    if(appExposureProgram == AppExposureProgram.PRIORITY_SHUTTER){
                        shutterSpeedBoundaries =  shutterSpeedForPriorityShutterBoundaries;
                    } else {
                        shutterSpeedBoundaries = shutterSpeedForFullManualBoundaries;
                    }
                    if(x < shutterSpeedBoundaries[i]-(windowWidthPx/2)){
                        camera.updateSettingValueAlpha(layout, i);
                        break;
                    }
                }
            }
        });

        // Touching the items disables the arrows and buttons during the scroll; returning false
        // leaves the event to the scroll view.
        shutterSpeedLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setButtonEnabled(false);
                return false;
            }
        });

        final ResponsiveStopHorizontalScrollView view2 = shutterSpeedScrollView;
        // When scrolling settles, the first item whose right edge lies past the centre is the
        // selection: it is snapped to the centre, its label is read, and the label is mapped back
        // to a speed. If scrollX is past every boundary, no item matches and nothing happens.
        shutterSpeedScrollView.setOnScrollStoppedListener(new ResponsiveStopHorizontalScrollView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                int scrollAmount = view2.getScrollX();
                Options updateOptions = new Options();
                for (int i = 0; i < layout.getChildCount(); i++) {
                    int[] shutterSpeedBoundaries;
                    if(appExposureProgram == AppExposureProgram.PRIORITY_SHUTTER){
                        shutterSpeedBoundaries =  shutterSpeedForPriorityShutterBoundaries;
                    } else {
                        shutterSpeedBoundaries = shutterSpeedForFullManualBoundaries;
                    }
                    if (scrollAmount >= shutterSpeedBoundaries[i]-(windowWidthPx / 2)) {
                        continue;
                    }
                    view2.smoothScrollTo(i, layout);
                    LinearLayout targetLayout = (LinearLayout) layout.getChildAt(i);
                    TextView textViewTitle = (TextView) targetLayout.findViewById(R.id.element_text);
                    String shutterSpeedValue = textViewTitle.getText().toString();
                    // The label is matched against every speed, not only the priority subset, and
                    // an unmatched label yields the default speed.
                    AppShutterSpeed currentShutterSpeed = shutterSpeedFromName(shutterSpeedValue, camera.getApplicationContext());

                    boolean isUntouchable = camera.getUntouchable();
                    // In FULL_MANUAL a new shutter speed can raise the capture interval by the
                    // same ceil(shutter) + 1 rule as the arrows; a shutter of 30 with an interval
                    // of 8 gives 31. The status views change either way, but the interval is sent
                    // only when the camera is touchable.
                    if (appExposureProgram == AppExposureProgram.FULL_MANUAL){
                        SharedPreferences pref = camera.getSharedPreferences(
                                "RICOH_THETA",
                                Context.MODE_PRIVATE);
                        Options currentOptions = PrefImageOptionsUtil
                                .loadCurrentOptions(pref);

                        Integer timelapseInterval = currentOptions.getCaptureInterval();
                        if (timelapseInterval == null) {
                            timelapseInterval = 8;
                        }
                        TimelapseIntervalView equiTimelapseIntervalStatus = (TimelapseIntervalView) camera
                                .findViewById(R.id.equi_timelapse_interval_status);
                        TimelapseIntervalView timelapseIntervalStatus = (TimelapseIntervalView) camera
                                .findViewById(R.id.timelapse_interval_status);

                        int shutterMinValue = (int)Math.ceil(currentShutterSpeed.getValue())+1;
                        if(shutterMinValue > timelapseInterval){
                            timelapseInterval = shutterMinValue;
                        }
                        timelapseIntervalStatus.setValue(timelapseInterval);
                        equiTimelapseIntervalStatus.setValue(timelapseInterval);

                        if(!isUntouchable){
                            updateOptions.setCaptureInterval(timelapseInterval);
                        }
                    }

                    // shutter_speed_status is shared by both shutter lists.
                    TextView shutterSpeedStatus = (TextView) captureModeLayout.findViewById(R.id.shutter_speed_status);
                    shutterSpeedStatus.setText(currentShutterSpeed.toString(camera.getApplicationContext()));

                    setButtonEnabled(true);
                    if(!isUntouchable){
                        SharedPreferences pref = camera.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
                        Options currentOptions = PrefImageOptionsUtil.loadCurrentOptions(pref);

                        // The outgoing Options may also carry the raised capture interval set
                        // above.
                        updateOptions.setShutterSpeed(currentShutterSpeed.getValue()).setFileFormat(currentOptions.getFileFormat());
                        Integer exposureProgram = currentOptions.getExposureProgram();
                        updateOptions.setExposureProgram(exposureProgram);
                        settingFixedListener.onScrollStop(updateOptions);
                    }
                    // Only the first matching item is handled.
                    break;
                }
            }
        });

        // Storing the scroll view last marks this list as built; the null checks elsewhere rely on
        // it.
        if(appExposureProgram == AppExposureProgram.PRIORITY_SHUTTER){
            shutterSpeedForPriorityShutterScrollView = shutterSpeedScrollView;
            shutterSpeedForPriorityShutterItemsLayout = shutterSpeedLayout;
        } else {
            shutterSpeedForFullManualScrollView = shutterSpeedScrollView;
            shutterSpeedForFullManualItemsLayout = shutterSpeedLayout;
        }

    }

    /**
     * Builds the ISO list over every AppIsoSpeed, text only, with the same centring, boundary and
     * snapping scheme as the shutter lists. The fields are assigned first, so isoSettingScrollView
     * is non-null from here on, even before layout.
     */
    private void makeIsoSettingLayout(Options options) {
        isoSettingScrollView = (ResponsiveStopHorizontalScrollView) captureModeLayout.findViewById(R.id.iso_setting_scroll_view);
        isoItemsLayout = (LinearLayout) captureModeLayout.findViewById(R.id.iso_items_linearlayout);
        final ResponsiveStopHorizontalScrollView scrollView = isoSettingScrollView;

        AppIsoSpeed[] appIsoSpeeds = AppIsoSpeed.values();
        isoSpeedBoundaries = new int[appIsoSpeeds.length];

        LayoutInflater inflater = camera.getLayoutInflater();
        for (int i=0; i<appIsoSpeeds.length; i++) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.camera_setting_element_layout, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.element_icon);
            imageView.setVisibility(View.GONE);
            TextView textView = (TextView)layout.findViewById(R.id.element_text);
            textView.setText(appIsoSpeeds[i].toString(camera.getApplicationContext()));
            if (i == appIsoSpeeds.length - 1){
                ImageView barCenter = (ImageView) inflater.inflate(R.layout.bar_center, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , (int)getResources().getDimension(R.dimen.camera_bar_center_height));
                layoutParams.gravity=Gravity.CENTER_VERTICAL;
                barCenter.setLayoutParams(layoutParams);
                layout.addView(barCenter);
            }
            isoItemsLayout.addView(layout);
        }

        final int windowWidthPx = getResources().getDisplayMetrics().widthPixels;
        ViewTreeObserver layoutObserver = isoItemsLayout.getViewTreeObserver();
        if(layoutObserver.isAlive()){
            layoutObserver.addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        isoItemsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        isoItemsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // Same centring as the shutter list: half the screen minus half the end item's
                    // width on each side.
                    int paddingLeftSize = windowWidthPx / 2 - isoItemsLayout.getChildAt(0).getWidth() / 2;
                    int paddingRightSize = windowWidthPx / 2 - isoItemsLayout.getChildAt(isoItemsLayout.getChildCount() - 1).getWidth() / 2;
                    isoItemsLayout.setPadding(paddingLeftSize, 0, paddingRightSize, 0);

                    ViewTreeObserver scrollViewObserver = isoSettingScrollView.getViewTreeObserver();
                    if (scrollViewObserver.isAlive()) {
                        // Scroll to the current value once the padded layout has been measured
                        scrollViewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    isoSettingScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    isoSettingScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                Integer isoValue = options.getIso();
                                if (isoValue == null){
                                    isoValue = AppIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed();
                                }
                                // Positions the list on the stored ISO's label, with a null ISO
                                // shown as DEFAULT_ISO_SPEED.
                                int isoIndex = isoSettingScrollView.getElementIndex(isoItemsLayout, AppIsoSpeed.getFromValue(isoValue).toString(camera.getApplicationContext()));
                                isoSettingScrollView.scrollTo(isoIndex, isoItemsLayout);
                                camera.updateSettingValueAlpha(isoItemsLayout,isoIndex);
                                isoSpeedBoundaries = makeSettingBoundaries(isoItemsLayout);
                            }
                        });
                    }
                }
            });
        }

        isoSettingScrollView.setScrollViewListener(new ResponsiveStopHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                for(int i=0; i<isoItemsLayout.getChildCount(); i++){
                    // Same centre test as the shutter lists: item i is current when x is left of
                    // its right edge minus half the screen.
                    if(x < isoSpeedBoundaries[i]-(windowWidthPx/2)){
                         camera.updateSettingValueAlpha(isoItemsLayout, i);
                        break;
                    }
                }
            }
        });

        isoItemsLayout.setOnTouchListener(new OnTouchListener() {
            // Silences the lint warning about an onTouch listener that never calls performClick.
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setButtonEnabled(false);
                return false;
            }
        });

        scrollView.setOnScrollStoppedListener(new ResponsiveStopHorizontalScrollView.OnScrollStoppedListener() {

            @Override
            public void onScrollStopped() {
                // Picks the centred ISO item, snaps it into place and maps its label back through
                // AppIsoSpeed.getFromName with the activity as context.
                int scrollAmount = isoSettingScrollView.getScrollX();
                for (int i = 0; i < isoItemsLayout.getChildCount(); i++) {
                    if (scrollAmount >= isoSpeedBoundaries[i]-(windowWidthPx / 2)) {
                        continue;
                    }
                    isoSettingScrollView.smoothScrollTo(i, isoItemsLayout);

                    LinearLayout targetLayout = (LinearLayout) isoItemsLayout.getChildAt(i);
                    TextView textViewTitle = (TextView) targetLayout.findViewById(R.id.element_text);
                    String isoValueText = textViewTitle.getText().toString();
                    AppIsoSpeed currentIsoSensitivity = AppIsoSpeed.getFromName(isoValueText,camera);

                    // Found from this view rather than captureModeLayout; both reach the same
                    // status text, since captureModeLayout is this view.
                    TextView isoStatus = (TextView) findViewById(R.id.iso_status);
                    isoStatus.setText(currentIsoSensitivity.toString(camera.getApplicationContext()));
                    setButtonEnabled(true);
                    if (!camera.getUntouchable()) {
                        SharedPreferences pref = camera.getSharedPreferences(
                                "RICOH_THETA",
                                Context.MODE_PRIVATE);
                        Options currentOptions = PrefImageOptionsUtil
                                .loadCurrentOptions(pref);
                        // This local options shadows the method parameter and holds only the
                        // change: the ISO plus the stored file format and exposure program.
                        Options options = new Options();

                        options.setIso(currentIsoSensitivity.getIsoSpeed()).setFileFormat(
                                currentOptions.getFileFormat());
                        Integer exposureProgram = currentOptions.getExposureProgram();
                        options.setExposureProgram(exposureProgram);
                        settingFixedListener.onScrollStop(options);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Builds the white balance list. Each item shows its selector icon, and its text stays hidden
     * but set, because the scroll-stop handler maps the hidden label back to a value. The
     * activity's updateSettingValueWhiteBalance marks the current item here in place of
     * updateSettingValueAlpha, and the panel's status icon follows the selection.
     */
    private void makeWhiteBalanceSettingLayout(Options options) {
        whiteBalanceScrollView = (ResponsiveStopHorizontalScrollView) captureModeLayout.findViewById(R.id.white_balance_setting_scroll_view);
        whiteBalanceItemsLayout = (LinearLayout) captureModeLayout.findViewById(R.id.white_balance_items_linearlayout);

        AppWhiteBalance[] whiteBalances = AppWhiteBalance.values();
        whiteBalanceBoundaries =new int[whiteBalances.length];

        LayoutInflater inflater = camera.getLayoutInflater();
        for (int i=0; i<whiteBalances.length; i++) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.camera_setting_element_layout, null);
            ImageView imageView = (ImageView)layout.findViewById(R.id.element_icon);
            imageView.setImageResource(whiteBalances[i].getIconSelectorResourceId());
            TextView textView = (TextView)layout.findViewById(R.id.element_text);
            textView.setText(whiteBalances[i].toString(camera.getApplicationContext()));
            textView.setVisibility(View.GONE);
            if (i == whiteBalances.length - 1){
                ImageView barCenter = (ImageView) inflater.inflate(R.layout.bar_center, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , (int)getResources().getDimension(R.dimen.camera_bar_center_height));
                layoutParams.gravity=Gravity.CENTER_VERTICAL;
                barCenter.setLayoutParams(layoutParams);
                layout.addView(barCenter);
            }
            whiteBalanceItemsLayout.addView(layout);
        }

        final int windowWidthPx = getResources().getDisplayMetrics().widthPixels;

        ViewTreeObserver layoutObserver = whiteBalanceItemsLayout.getViewTreeObserver();
        if(layoutObserver.isAlive()){
            layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        whiteBalanceItemsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        whiteBalanceItemsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    int paddingLeftSize = windowWidthPx / 2 - whiteBalanceItemsLayout.getChildAt(0).getWidth() / 2;
                    int paddingRightSize = windowWidthPx / 2 - whiteBalanceItemsLayout.getChildAt(whiteBalanceItemsLayout.getChildCount() - 1).getWidth() / 2;
                    whiteBalanceItemsLayout.setPadding(paddingLeftSize, 0, paddingRightSize, 0);

                    ViewTreeObserver viewTreeObserver = whiteBalanceScrollView.getViewTreeObserver();
                    if (viewTreeObserver.isAlive()) {
                        // Scroll to the current value once the padded layout has been measured
                        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                    whiteBalanceScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    whiteBalanceScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                String whiteBalanceValue = options.getWhiteBalance();
                                if (whiteBalanceValue == null){
                                    whiteBalanceValue = AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue();
                                }
                                AppWhiteBalance appWhiteBalance = AppWhiteBalance.getFromValue(whiteBalanceValue);
                                int whiteBalanceIndex = whiteBalanceScrollView.getElementIndex(whiteBalanceItemsLayout, appWhiteBalance.toString(camera.getApplicationContext()));
                                whiteBalanceScrollView.scrollTo(whiteBalanceIndex,whiteBalanceItemsLayout);
                                camera.updateSettingValueWhiteBalance(whiteBalanceItemsLayout, whiteBalanceIndex);
                                // The status icon is set from the stored value once the list is
                                // positioned.
                                whiteBalanceStatus.setImageDrawable(getResources().getDrawable(appWhiteBalance.getIconSelectorResourceId()));
                                whiteBalanceBoundaries = makeSettingBoundaries(whiteBalanceItemsLayout);
                            }
                        });
                    }
                }
            });
        }

        whiteBalanceScrollView.setScrollViewListener(new ResponsiveStopHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                for(int i=0; i<whiteBalanceItemsLayout.getChildCount(); i++){
                    // Marks the centred item while scrolling with the white balance variant of the
                    // activity helper.
                    if(x < whiteBalanceBoundaries[i]-(windowWidthPx/2)){
                        camera.updateSettingValueWhiteBalance(whiteBalanceItemsLayout, i);
                        break;
                    }
                }
            }
        });

        whiteBalanceItemsLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setButtonEnabled(false);
                return false;
            }
        });

        whiteBalanceScrollView.setOnScrollStoppedListener(new ResponsiveStopHorizontalScrollView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                int scrollAmount = whiteBalanceScrollView.getScrollX();
                for (int i = 0; i < whiteBalanceItemsLayout.getChildCount(); i++) {
                    if (scrollAmount >= whiteBalanceBoundaries[i]-(windowWidthPx / 2)) {
                        continue;
                    }
                    whiteBalanceScrollView.smoothScrollTo(i, whiteBalanceItemsLayout);

                    LinearLayout targetLayout = (LinearLayout) whiteBalanceItemsLayout.getChildAt(i);
                    TextView textViewTitle = (TextView) targetLayout.findViewById(R.id.element_text);
                    String whiteBalanceValue = textViewTitle.getText().toString();
                    // getFromName gets the application context here, while the ISO and filter
                    // lists pass the activity.
                    AppWhiteBalance currentWhiteBalance = AppWhiteBalance.getFromName(whiteBalanceValue,camera.getApplicationContext());
                    whiteBalanceStatus.setImageDrawable(getResources().getDrawable(currentWhiteBalance.getIconSelectorResourceId()));
                    setButtonEnabled(true);
                    if (!camera.getUntouchable()) {
                        SharedPreferences pref = camera.getSharedPreferences(
                                "RICOH_THETA",
                                Context.MODE_PRIVATE);
                        Options currentOptions = PrefImageOptionsUtil
                                .loadCurrentOptions(pref);
                        Options updateOptions = new Options();
                        // Only white balance, file format and program are sent.
                        updateOptions.setWhiteBalance(currentWhiteBalance.getValue()).setFileFormat(
                                currentOptions.getFileFormat());
                        Integer exposureProgram = currentOptions.getExposureProgram();
                        updateOptions.setExposureProgram(exposureProgram);
                        settingFixedListener.onScrollStop(updateOptions);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Unlike the other lists, this one is rebuilt on every visit to the filter panel because its
     * contents depend on isIntervalMode. Old items and padding are cleared first so the padding
     * calculation starts from zero. Interval mode offers only FILTER_OFF; otherwise every
     * AppFilterOption appears in values() order.
     */
    private void makeFilterOptionSettingLayout(Options options) {
        filterOptionsScrollView = (ResponsiveStopHorizontalScrollView) captureModeLayout.findViewById(R.id.filter_options_scroll_view);
        filterOptionsItemsLayout = (LinearLayout) captureModeLayout.findViewById(R.id.filter_options_items_linearlayout);

        if (filterOptionsItemsLayout != null) {
            filterOptionsItemsLayout.removeAllViews();
            filterOptionsItemsLayout.setPadding(0, 0, 0, 0);
        }

        ArrayList<AppFilterOption> appFilterOptions = new ArrayList<AppFilterOption>();
        if (this.isIntervalMode()) {
            appFilterOptions.add(AppFilterOption.FILTER_OFF);
        } else {
            appFilterOptions.addAll(Arrays.asList(AppFilterOption.values()));
        }
        // Sized to the chosen options and replaced after layout.
        filterOptionsBoundaries = new int[appFilterOptions.size()];

        LayoutInflater inflater = camera.getLayoutInflater();
        int size = appFilterOptions.size();
        // size counts down so that the bar_center image goes only on the last item; with one
        // option, as in interval mode, that single item gets it.
        for (AppFilterOption appFilterOption : appFilterOptions) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.camera_setting_element_layout, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.element_icon);
            imageView.setVisibility(View.GONE);
            TextView textView = (TextView) layout.findViewById(R.id.element_text);
            textView.setText(appFilterOption.toString(camera.getApplicationContext()));
            filterOptionsItemsLayout.addView(layout);
            size--;
            if (size > 0) {
                continue;
            }

            ImageView barCenter = (ImageView) inflater.inflate(R.layout.bar_center, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.camera_bar_center_height));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            barCenter.setLayoutParams(layoutParams);
            layout.addView(barCenter);
        }

        final int windowWidthPx = getResources().getDisplayMetrics().widthPixels;
        // The listener is registered through the last item's observer and removed through the
        // items layout's; once both views are attached these are the same window observer.
        ViewTreeObserver layoutObserver = filterOptionsItemsLayout.getChildAt(filterOptionsItemsLayout.getChildCount()-1).getViewTreeObserver();
        if(layoutObserver.isAlive()){
            layoutObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        filterOptionsItemsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        filterOptionsItemsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // The second listener is added while the first is being dispatched and before
                    // the padding is set, so it first runs on the layout pass that the padding
                    // below causes. It then positions the list and measures the boundaries.
                    filterOptionsItemsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                filterOptionsItemsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                filterOptionsItemsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            String filterOptionValue = options.getFilter();
                            if (filterOptionValue == null) {
                                filterOptionValue = AppFilterOption.DEFAULT_FILTER_OPTION.getValue();
                            }
                            AppFilterOption currentFilterOption = AppFilterOption.getFromValue(filterOptionValue);
                            int filterOptionIndex = filterOptionsScrollView.getElementIndex(filterOptionsItemsLayout, currentFilterOption.toString(camera.getApplicationContext()));
                            filterOptionsScrollView.scrollTo(filterOptionIndex,filterOptionsItemsLayout);
                            camera.updateSettingValueAlpha(filterOptionsItemsLayout, filterOptionIndex);
                            filterOptionsBoundaries = makeSettingBoundaries(filterOptionsItemsLayout);
                        }
                    });

                    // Same centring rule as the other lists.
                    int paddingLeftSize = windowWidthPx / 2 - filterOptionsItemsLayout.getChildAt(0).getWidth() / 2;
                    int paddingRightSize = windowWidthPx / 2 - filterOptionsItemsLayout.getChildAt(filterOptionsItemsLayout.getChildCount() - 1).getWidth() / 2;
                    filterOptionsItemsLayout.setPadding(paddingLeftSize, 0, paddingRightSize, 0);
                }
            });
        }


        filterOptionsScrollView.setScrollViewListener(new ResponsiveStopHorizontalScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                for(int i=0; i<filterOptionsItemsLayout.getChildCount(); i++){
                    if(x < filterOptionsBoundaries[i]-(windowWidthPx/2)){
                        camera.updateSettingValueAlpha(filterOptionsItemsLayout, i);
                        break;
                    }
                }
            }
        });

        filterOptionsItemsLayout.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setButtonEnabled(false);
                return false;
            }
        });

        filterOptionsScrollView.setOnScrollStoppedListener(new ResponsiveStopHorizontalScrollView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                int scrollAmount = filterOptionsScrollView.getScrollX();
                for (int i = 0; i < filterOptionsItemsLayout.getChildCount(); i++) {
                    // Same centre test; after snapping, the label goes back through
                    // AppFilterOption.getFromName with the activity.
                    if (scrollAmount >= filterOptionsBoundaries[i]-(windowWidthPx / 2)) {
                        continue;
                    }
                    filterOptionsScrollView.smoothScrollTo(i, filterOptionsItemsLayout);

                    LinearLayout targetLayout = (LinearLayout) filterOptionsItemsLayout.getChildAt(i);
                    TextView textViewTitle = (TextView) targetLayout.findViewById(R.id.element_text);
                    String filterOptionValueText = textViewTitle.getText().toString();
                    AppFilterOption currentFilterOption = AppFilterOption.getFromName(filterOptionValueText, camera);

                    TextView filterOptionStatus = (TextView) findViewById(R.id.option_setting_status);
                    filterOptionStatus.setText(currentFilterOption.toString(camera.getApplicationContext()));
                    setButtonEnabled(true);
                    if (!camera.getUntouchable()) {
                        SharedPreferences pref = camera.getSharedPreferences(
                                "RICOH_THETA",
                                Context.MODE_PRIVATE);
                        Options currentOptions = PrefImageOptionsUtil
                                .loadCurrentOptions(pref);
                        Options updateOptions = new Options();
                        updateOptions.setFilter(currentFilterOption.getValue()).setFileFormat(
                                currentOptions.getFileFormat());
                        Integer exposureProgram = currentOptions.getExposureProgram();
                        updateOptions.setExposureProgram(exposureProgram);
                        settingFixedListener.onScrollStop(updateOptions);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Switches the bar to one panel when a panel button is pressed. It clears every highlight,
     * shows the panel, highlights its button, builds its list if the flag allows, and moves an
     * existing list to the value in options. Unlike loadCaptureModeSettingsToUi it leaves the
     * button row as it is.
     */
    private void setCaptureModeLayoutVisibility(CaptureModeSettingElement layoutType,  Options options) {
        String strWhiteBalance = options.getWhiteBalance();
        if (strWhiteBalance == null){
            strWhiteBalance = AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue();
        }
        AppWhiteBalance currentWhiteBalance = AppWhiteBalance.getFromValue(strWhiteBalance);

        resetCaptureModeButtonBackgroundColor(currentWhiteBalance);

        switch(layoutType) {
            case ISO_SPEED_LAYOUT:
                updateCaptureElementsLayoutViewToPriorityISO();
                btnISO.setBackgroundResource(R.color.alpha_light);
                changeChildrenTextColor(btnISO,captureBgColor,currentWhiteBalance);
                if(isoSettingScrollView == null  && captureSettingViewVisibilityFlag){
                    makeIsoSettingLayout(options);
                }
                // Repositions at once when the list exists; a list just built above is positioned
                // again by its own layout listener.
                if(isoSettingScrollView != null)  {
                    Integer isoValue = options.getIso();
                    if (isoValue == null){
                        isoValue = AppIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed();
                    }
                    int isoIndex = isoSettingScrollView.getElementIndex(isoItemsLayout, AppIsoSpeed.getFromValue(isoValue).toString(camera.getApplicationContext()));
                    isoSettingScrollView.scrollTo(isoIndex, isoItemsLayout);
                    camera.updateSettingValueAlpha(isoItemsLayout,isoIndex);
                }
                break;
            case SHUTTER_SPEED_FOR_PRIORITY_SHUTTER_LAYOUT:
                updateCaptureElementsLayoutViewToPriorityShutter();
                btnShutterSpeed.setBackgroundResource(R.color.alpha_light);
                changeChildrenTextColor(btnShutterSpeed,captureBgColor,currentWhiteBalance);
                if(shutterSpeedForPriorityShutterScrollView == null  && captureSettingViewVisibilityFlag){
                    makeShutterSpeedSettingLayout(AppExposureProgram.PRIORITY_SHUTTER, options);
                }
                if(shutterSpeedForPriorityShutterScrollView != null) {
                    Double shutterSpeed = options.getShutterSpeed();
                    if (shutterSpeed == null){
                        shutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
                    }
                    AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(shutterSpeed);
                    // A stored speed whose value exceeds SPEED_1_8's has no item in the priority
                    // list, so the default speed is shown instead.
                    if(appShutterSpeed.getValue() > AppShutterSpeed.SPEED_1_8.getValue()){
                        shutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
                    }
                    AppShutterSpeed currentShutterSpeed = AppShutterSpeed.getFromValue(shutterSpeed);
                    int shutterSpeedIndex = shutterSpeedForPriorityShutterScrollView.getElementIndex(shutterSpeedForPriorityShutterItemsLayout, currentShutterSpeed.toString(camera.getApplicationContext()));
                    shutterSpeedForPriorityShutterScrollView.scrollTo(shutterSpeedIndex, shutterSpeedForPriorityShutterItemsLayout);
                    camera.updateSettingValueAlpha(shutterSpeedForPriorityShutterItemsLayout,shutterSpeedIndex);}
                break;
            case SHUTTER_SPEED_FOR_FULL_MANUAL_LAYOUT:
                updateCaptureElementsLayoutViewToPriorityFullManual();
                btnShutterSpeed.setBackgroundResource(R.color.alpha_light);
                changeChildrenTextColor(btnShutterSpeed,captureBgColor,currentWhiteBalance);
                if(shutterSpeedForFullManualScrollView == null  && captureSettingViewVisibilityFlag){
                    makeShutterSpeedSettingLayout(AppExposureProgram.FULL_MANUAL, options);
                }
                if(shutterSpeedForFullManualScrollView != null) {
                    Double shutterSpeed = options.getShutterSpeed();
                    if (shutterSpeed == null){
                        shutterSpeed = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
                    }
                    AppShutterSpeed currentShutterSpeed = AppShutterSpeed.getFromValue(shutterSpeed);
                    int shutterSpeedIndex = shutterSpeedForFullManualScrollView.getElementIndex(shutterSpeedForFullManualItemsLayout, currentShutterSpeed.toString(camera.getApplicationContext()));
                    shutterSpeedForFullManualScrollView.scrollTo(shutterSpeedIndex, shutterSpeedForFullManualItemsLayout);
                    camera.updateSettingValueAlpha(shutterSpeedForFullManualItemsLayout,shutterSpeedIndex);}
                break;
            case WHITE_BALANCE_LAYOUT:
                updateCaptureElementsLayoutViewToWhiteBalance();
                if(whiteBalanceScrollView == null  && captureSettingViewVisibilityFlag){
                    makeWhiteBalanceSettingLayout(options);
                }
                btnWhiteBalance.setBackgroundResource(R.color.alpha_light);
                changeChildrenTextColor(btnWhiteBalance,captureBgColor,currentWhiteBalance);
                if(whiteBalanceScrollView != null){
                    // Uses the white balance already resolved at the top of this method.
                    int whiteBalanceIndex = whiteBalanceScrollView.getElementIndex(whiteBalanceItemsLayout, currentWhiteBalance.toString(camera.getApplicationContext()));
                    whiteBalanceScrollView.scrollTo(whiteBalanceIndex,whiteBalanceItemsLayout);
                    camera.updateSettingValueWhiteBalance(whiteBalanceItemsLayout, whiteBalanceIndex);
                    whiteBalanceStatus.setImageDrawable(getResources().getDrawable(currentWhiteBalance.getIconSelectorResourceId()));
                }
                break;
            case EXPOSURE_LAYOUT:
                // The exposure panel shares the AUTO preset; the seek bar moves to the stored
                // compensation, a step that the seek listener leaves in place.
                updateCaptureElementsLayoutViewToAuto();
                btnExposure.setBackgroundResource(R.color.alpha_light);
                changeChildrenTextColor(btnExposure,captureBgColor,currentWhiteBalance);
                Double exposureCompensation = options.getExposureCompensation();
                if (exposureCompensation == null) {
                    exposureCompensation = AppExposureCompensation.DEFAULT_EXPOSURE.getValue();
                }
                AppExposureCompensation appExposure = AppExposureCompensation.getFromValue(exposureCompensation);
                exposureSeekBar.setProgress(exposureScales[appExposure.getId()]);
                break;
            case FITLER_OPTION_LAYOUT:
                updateCaptureElementsLayoutViewToOptionsSetting();
                // Called without the null and flag checks the other panels use, so the filter list
                // is rebuilt on every visit whatever captureSettingViewVisibilityFlag says.
                makeFilterOptionSettingLayout(options);
                btnOptionSetting.setBackgroundResource(R.color.alpha_light);
                changeChildrenTextColor(btnOptionSetting,captureBgColor,currentWhiteBalance);
                if(filterOptionsScrollView != null) {
                    String filterOptionValue = options.getFilter();
                    if (filterOptionValue == null) {
                        filterOptionValue = AppFilterOption.DEFAULT_FILTER_OPTION.getValue();
                    }
                    // Only marks the index here; the rebuilt list scrolls in its own layout
                    // listener.
                    int filterOptionIndex = filterOptionsScrollView.getElementIndex(filterOptionsItemsLayout, AppFilterOption.getFromValue(filterOptionValue).toString(camera.getApplicationContext()));
                    camera.updateSettingValueAlpha(filterOptionsItemsLayout, filterOptionIndex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The exposure programs this bar shows, in the order the previous and next arrows go through
     * them.
     */
    private static final AppExposureProgram[] EXPOSURE_PROGRAMS = {
            AppExposureProgram.AUTO,
            AppExposureProgram.PRIORITY_SHUTTER,
            AppExposureProgram.PRIORITY_ISO,
            AppExposureProgram.FULL_MANUAL};

    /**
     * The program {@code step} places after the one with this value, wrapping around at either
     * end; a program the bar doesn't show counts as the first.
     */
    private static AppExposureProgram stepExposureProgram(Integer exposureProgramValue, int step) {
        AppExposureProgram current = AppExposureProgram.getFromValue(exposureProgramValue);
        int index = Math.max(0, Arrays.asList(EXPOSURE_PROGRAMS).indexOf(current));
        // With four programs, FULL_MANUAL at index 3 and a step of +1 gives (3 + 1 + 4) % 4 = 0,
        // AUTO; AUTO with -1 gives (0 - 1 + 4) % 4 = 3, FULL_MANUAL. Adding the length keeps the
        // sum non-negative for a step of -1.
        return EXPOSURE_PROGRAMS[(index + step + EXPOSURE_PROGRAMS.length) % EXPOSURE_PROGRAMS.length];
    }

    /**
     * The shutter speed whose label is this name, or the default speed when none is.
     */
    private static AppShutterSpeed shutterSpeedFromName(String name, Context context) {
        for (AppShutterSpeed shutterSpeed : AppShutterSpeed.values()) {
            // Compares with the localized label, so it matches the text
            // makeShutterSpeedSettingLayout put on the items.
            if (shutterSpeed.toString(context).equals(name)) {
                return shutterSpeed;
            }
        }
        return AppShutterSpeed.DEFAULT_SHUTTER_SPEED;
    }

    /**
     * Recolours the direct children of a button: a child whose class is exactly TextView gets the
     * colour, and one whose class is exactly ImageView gets the current white balance icon.
     * Comparing getClass() skips subclasses of either, and nested children are not visited.
     */
    private void changeChildrenTextColor(ViewGroup parent, int color, AppWhiteBalance currentWhiteBalance) {
        for (int i=0; i<parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);
            if (childView.getClass() == TextView.class) {
                TextView targetView = (TextView) childView;
                targetView.setTextColor(color);
            } else if (childView.getClass() == ImageView.class) {
                ImageView targetView = (ImageView) childView;
                // A null white balance leaves icons untouched.
                if(currentWhiteBalance != null){
                    // The colour doubles as a selected flag. AppWhiteBalance has one icon, a
                    // selector, so both branches set the same one.
                    if (color == captureBgColor) {
                        targetView.setImageDrawable(getResources().getDrawable(currentWhiteBalance.getIconSelectorResourceId()));
                    } else {
                        targetView.setImageDrawable(getResources().getDrawable(currentWhiteBalance.getIconSelectorResourceId()));
                    }
                }
            }
        }
    }

    /**
     * Syncs the five status displays and each list already built with options, filling every null
     * field with its default. Lists not yet built are skipped, since they are positioned when they
     * are built.
     */
    private void setCaptureModeButtonStatus(Options options){
        Integer appExposureProgramValue = options.getExposureProgram();
        if (appExposureProgramValue == null) {
            appExposureProgramValue = AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram();
        }
        Integer iSOSpeedValue = options.getIso();
        if (iSOSpeedValue == null) {
            iSOSpeedValue = AppIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed();
        }
        Double shutterSpeedValue = options.getShutterSpeed();
        if (shutterSpeedValue == null) {
            shutterSpeedValue = AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue();
        }
        String whiteBalanceValue = options.getWhiteBalance();
        if (whiteBalanceValue == null){
            whiteBalanceValue = AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue();
        }
        Double exposure = options.getExposureCompensation();
        if (exposure == null) {
            exposure = AppExposureCompensation.DEFAULT_EXPOSURE.getValue();
        }
        String filterOptionValue = options.getFilter();
        // The filter is forced to the default when it is missing, or in interval mode with AUTO.
        // The default is written into options, which then goes to updateCurrentOptions, so the
        // caller's Options object changes too.
        if (filterOptionValue == null || (this.isIntervalMode() && appExposureProgramValue.intValue() == AppExposureProgram.AUTO.getExposureProgram())) {
            filterOptionValue = AppFilterOption.DEFAULT_FILTER_OPTION.getValue();
            SharedPreferences pref = camera.getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
            PrefImageOptionsUtil.loadCurrentOptions(pref);
            options.setFilter(filterOptionValue);
            PrefImageOptionsUtil.updateCurrentOptions(pref, options);
        }

        TextView isoStatus = (TextView) captureModeLayout.findViewById(R.id.iso_status);
        isoStatus.setText(AppIsoSpeed.getFromValue(iSOSpeedValue.intValue()).toString(camera.getApplicationContext()));
        // A built list jumps without animation to the value being shown.
        if(isoSettingScrollView != null)  {
            int isoIndex = isoSettingScrollView.getElementIndex(isoItemsLayout, AppIsoSpeed.getFromValue(iSOSpeedValue).toString(camera.getApplicationContext()));
            isoSettingScrollView.scrollTo(isoIndex, isoItemsLayout);
            camera.updateSettingValueAlpha(isoItemsLayout,isoIndex);
        }

        AppShutterSpeed currentShutterSpeed = AppShutterSpeed.getFromValue(shutterSpeedValue);
        TextView shutterSpeedStatus = (TextView) captureModeLayout.findViewById(R.id.shutter_speed_status);
        shutterSpeedStatus.setText(currentShutterSpeed.toString(camera.getApplicationContext()));

        // Only the list for the current program is repositioned, while the shutter status text
        // above is set for every program.
        if (appExposureProgramValue == AppExposureProgram.PRIORITY_SHUTTER.getExposureProgram()){
            if(shutterSpeedForPriorityShutterScrollView != null) {
                int shutterSpeedIndex = shutterSpeedForPriorityShutterScrollView.getElementIndex(shutterSpeedForPriorityShutterItemsLayout, currentShutterSpeed.toString(camera.getApplicationContext()));
                shutterSpeedForPriorityShutterScrollView.scrollTo(shutterSpeedIndex, shutterSpeedForPriorityShutterItemsLayout);
                camera.updateSettingValueAlpha(shutterSpeedForPriorityShutterItemsLayout, shutterSpeedIndex);
            }
        } else if (appExposureProgramValue == AppExposureProgram.FULL_MANUAL.getExposureProgram()){
            if(shutterSpeedForFullManualScrollView != null) {
                int shutterSpeedIndex = shutterSpeedForFullManualScrollView.getElementIndex(shutterSpeedForFullManualItemsLayout, currentShutterSpeed.toString(camera.getApplicationContext()));
                shutterSpeedForFullManualScrollView.scrollTo(shutterSpeedIndex, shutterSpeedForFullManualItemsLayout);
                camera.updateSettingValueAlpha(shutterSpeedForFullManualItemsLayout, shutterSpeedIndex);
            }
        }

        AppWhiteBalance currentWhiteBalance = AppWhiteBalance.getFromValue(whiteBalanceValue);
        // Looks the status icon up again; it is the same view as the whiteBalanceStatus field.
        ImageView whiteBalanceStatus = (ImageView) captureModeLayout.findViewById(R.id.white_balance_status);
        whiteBalanceStatus.setImageDrawable(getResources().getDrawable(currentWhiteBalance.getIconSelectorResourceId()));
        if(whiteBalanceScrollView != null){
            int whiteBalanceIndex = whiteBalanceScrollView.getElementIndex(whiteBalanceItemsLayout, currentWhiteBalance.toString(camera.getApplicationContext()));
            whiteBalanceScrollView.scrollTo(whiteBalanceIndex,whiteBalanceItemsLayout);
            camera.updateSettingValueWhiteBalance(whiteBalanceItemsLayout, whiteBalanceIndex);
            whiteBalanceStatus.setImageDrawable(getResources().getDrawable(currentWhiteBalance.getIconSelectorResourceId()));
        }

        TextView exposureStatus = (TextView) captureModeLayout.findViewById(R.id.exposure_status);
        exposureStatus.setText(AppExposureCompensation.getFromValue(exposure).toString(camera.getApplicationContext()));
        AppExposureCompensation currentExposure = AppExposureCompensation.getFromValue(exposure);
        // The seek bar moves to the stored step here as well.
        exposureSeekBar.setProgress(exposureScales[currentExposure.getId()]);

        TextView optionSettingStatus = (TextView) captureModeLayout.findViewById(R.id.option_setting_status);
        AppFilterOption currentFilterOption = AppFilterOption.getFromValue(filterOptionValue);
        optionSettingStatus.setText(currentFilterOption.toString(camera.getApplicationContext()));
    }

    /**
     * Resets all five buttons to the unselected look; callers then highlight the one they want.
     */
    private void resetCaptureModeButtonBackgroundColor(AppWhiteBalance whiteBalance){
        if (isEquiMode) {
            btnExposure.setBackgroundResource(R.color.alpha_all);
            btnWhiteBalance.setBackgroundResource(R.color.alpha_all);
            btnISO.setBackgroundResource(R.color.alpha_all);
            btnShutterSpeed.setBackgroundResource(R.color.alpha_all);
            btnOptionSetting.setBackgroundResource(R.color.alpha_all);
        } else {
            btnExposure.setBackgroundResource(R.color.alpha_dark);
            btnWhiteBalance.setBackgroundResource(R.color.alpha_dark);
            btnISO.setBackgroundResource(R.color.alpha_dark);
            btnShutterSpeed.setBackgroundResource(R.color.alpha_dark);
            btnOptionSetting.setBackgroundResource(R.color.alpha_dark);
        }
        changeChildrenTextColor(btnExposure,captureTextColor,whiteBalance);
        changeChildrenTextColor(btnWhiteBalance,captureTextColor,whiteBalance);
        changeChildrenTextColor(btnISO,captureTextColor,whiteBalance);
        changeChildrenTextColor(btnShutterSpeed,captureTextColor,whiteBalance);
        changeChildrenTextColor(btnOptionSetting,captureTextColor,whiteBalance);
    }

    /**
     * Puts the bar back to earlier Options. Each control is reset first, with animated scrolls for
     * built lists, and loadCaptureModeSettingsToUi then redoes the panels, highlights and status
     * texts. The helpers fill null fields of previousOptions with defaults, so the caller's object
     * comes back completed.
     */
    public void returnToPreviousValue(Options previousOptions) {
        returnExposureCompensationValue(previousOptions);
        returnIsoSpeedValue(previousOptions);
        returnWhiteBalanceValue(previousOptions);
        returnFilterOptionValue(previousOptions);
        returnShutterSpeedValue(previousOptions);
        loadCaptureModeSettingsToUi(previousOptions);
    }

    /**
     * Repeats the seek bar setup from the constructor, then sets progress and status text from
     * previousOptions, or from the default when it is null.
     */
    private void returnExposureCompensationValue(Options previousOptions) {
        int appExposureLength = AppExposureCompensation.values().length;
        int maxProgress = (appExposureLength - 1) * EXPOSURE_SCALE;
        exposureSeekBar = (SeekBar) captureModeLayout.findViewById(R.id.seekbar_exposure);
        exposureSeekBar.setMax(maxProgress);

        AppExposureCompensation currentExposure;
        //Default Value
        if (previousOptions == null) {
            currentExposure = AppExposureCompensation.DEFAULT_EXPOSURE;
            exposureSeekBar.setProgress(exposureScales[AppExposureCompensation.DEFAULT_EXPOSURE.getId()]);
        } else {
            if (previousOptions.getExposureCompensation() == null) {
                previousOptions.setExposureCompensation(AppExposureCompensation.DEFAULT_EXPOSURE.getValue());
            }
            currentExposure = AppExposureCompensation.getFromValue(previousOptions.getExposureCompensation());
            exposureSeekBar.setProgress(exposureScales[currentExposure.getId()]);
        }
        TextView exposureStatus = (TextView) captureModeLayout.findViewById(R.id.exposure_status);
        exposureStatus.setText(currentExposure.toString(camera.getApplicationContext()));
    }

    private void returnIsoSpeedValue(Options previousOptions) {
        TextView isoStatus = (TextView) findViewById(R.id.iso_status);
        // Default value
        if (previousOptions == null) {
            if (isoItemsLayout != null) {
                // isoItemsLayout being non-null implies isoSettingScrollView is too, since
                // makeIsoSettingLayout assigns both together.
                int elementIndex = isoSettingScrollView.getElementIndex(isoItemsLayout, Integer.toString(AppIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed()));
                isoSettingScrollView.smoothScrollTo(elementIndex, isoItemsLayout);
            }
            isoStatus.setText(AppIsoSpeed.DEFAULT_ISO_SPEED.toString(camera.getApplicationContext()));
        } else {
            if (previousOptions.getIso() == null) {
                // Fills the missing ISO into previousOptions itself.
                previousOptions.setIso(AppIsoSpeed.DEFAULT_ISO_SPEED.getIsoSpeed());
            }
            AppIsoSpeed currentIsoSensitivity = AppIsoSpeed.getFromValue((previousOptions.getIso()));

            if (isoItemsLayout != null) {
                int elementIndex = isoSettingScrollView.getElementIndex(isoItemsLayout, currentIsoSensitivity.toString(camera.getApplicationContext()));
                isoSettingScrollView.smoothScrollTo(elementIndex, isoItemsLayout);
            }
            isoStatus.setText(currentIsoSensitivity.toString(camera.getApplicationContext()));
        }
    }

    private void returnWhiteBalanceValue(Options previousOptions) {
        // whiteBalanceItemsLayout and whiteBalanceScrollView are assigned together in
        // makeWhiteBalanceSettingLayout, so one null check covers both.
        if (previousOptions == null) {
            if (whiteBalanceItemsLayout != null) {
                int elementIndex = whiteBalanceScrollView.getElementIndex(whiteBalanceItemsLayout, AppWhiteBalance.DEFAULT_WHITE_BALANCE.toString(camera.getApplicationContext()));
                whiteBalanceScrollView.smoothScrollTo(elementIndex, whiteBalanceItemsLayout);
            }
            whiteBalanceStatus.setImageDrawable(getResources().getDrawable(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getIconSelectorResourceId()));
        } else {
            if (previousOptions.getWhiteBalance() == null) {
                previousOptions.setWhiteBalance(AppWhiteBalance.DEFAULT_WHITE_BALANCE.getValue());
            }
            AppWhiteBalance currentWhiteBalance = AppWhiteBalance.getFromValue(previousOptions.getWhiteBalance());
            if (whiteBalanceItemsLayout != null) {
                int elementIndex = whiteBalanceScrollView.getElementIndex(whiteBalanceItemsLayout, currentWhiteBalance.toString(camera.getApplicationContext()));
                whiteBalanceScrollView.smoothScrollTo(elementIndex, whiteBalanceItemsLayout);
            }
            if (whiteBalanceLayout.getVisibility() == View.VISIBLE) {
                whiteBalanceStatus.setImageDrawable(getResources().getDrawable(currentWhiteBalance.getIconSelectorResourceId()));
            } else {
                whiteBalanceStatus.setImageDrawable(getResources().getDrawable(currentWhiteBalance.getIconSelectorResourceId()));
            }
        }
    }

    /**
     * Same pattern as the ISO helper: move a built list, then set the status text.
     */
    private void returnFilterOptionValue(Options previousOptions) {
        TextView optionSettingStatus = (TextView) findViewById(R.id.option_setting_status);
        // Default value
        if (previousOptions == null) {
            if (filterOptionsItemsLayout != null) {
                int elementIndex = filterOptionsScrollView.getElementIndex(filterOptionsItemsLayout, AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
                filterOptionsScrollView.smoothScrollTo(elementIndex, filterOptionsItemsLayout);
            }
            optionSettingStatus.setText(AppFilterOption.DEFAULT_FILTER_OPTION.toString(camera.getApplicationContext()));
        } else {
            if (previousOptions.getFilter() == null) {
                previousOptions.setFilter(AppFilterOption.DEFAULT_FILTER_OPTION.getValue());
            }
            AppFilterOption currentFilterOption = AppFilterOption.getFromValue((previousOptions.getFilter()));

            if (filterOptionsItemsLayout != null) {
                int elementIndex = filterOptionsScrollView.getElementIndex(filterOptionsItemsLayout, currentFilterOption.toString(camera.getApplicationContext()));
                filterOptionsScrollView.smoothScrollTo(elementIndex, filterOptionsItemsLayout);
            }
            optionSettingStatus.setText(currentFilterOption.toString(camera.getApplicationContext()));
        }
    }

    /**
     * Moves only the list for the program stored in previousOptions; a program without a shutter
     * list leaves the shutter status untouched here.
     */
    private void returnShutterSpeedValue(Options previousOptions) {
        TextView shutterSpeedStatus = (TextView) captureModeLayout.findViewById(R.id.shutter_speed_status);
        Integer appExposureProgramValue = previousOptions.getExposureProgram();
        if (appExposureProgramValue == null) {
            appExposureProgramValue = AppExposureProgram.DEFAULT_EXPOSURE_PROGRAM.getExposureProgram();
        }

        if (appExposureProgramValue == AppExposureProgram.PRIORITY_SHUTTER.getExposureProgram()){
            if (previousOptions == null) {
                if(shutterSpeedForPriorityShutterItemsLayout != null){
                    int elementIndex = shutterSpeedForPriorityShutterScrollView.getElementIndex(shutterSpeedForPriorityShutterItemsLayout, AppShutterSpeed.DEFAULT_SHUTTER_SPEED.toString(camera.getApplicationContext()));
                    shutterSpeedForPriorityShutterScrollView.smoothScrollTo(elementIndex,shutterSpeedForPriorityShutterItemsLayout);
                }
                shutterSpeedStatus.setText(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.toString(camera.getApplicationContext()));
            } else {
                if(previousOptions.getShutterSpeed() == null) {
                    previousOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                }
                AppShutterSpeed currentShutterSpeed = AppShutterSpeed.getFromValue(previousOptions.getShutterSpeed());
                if(shutterSpeedForPriorityShutterItemsLayout != null) {
                    int elementIndex = shutterSpeedForPriorityShutterScrollView.getElementIndex(shutterSpeedForPriorityShutterItemsLayout, currentShutterSpeed.toString(camera.getApplicationContext()));
                    shutterSpeedForPriorityShutterScrollView.smoothScrollTo(elementIndex,shutterSpeedForPriorityShutterItemsLayout);
                }
                shutterSpeedStatus.setText(currentShutterSpeed.toString(camera.getApplicationContext()));
            }
        } else if (appExposureProgramValue == AppExposureProgram.FULL_MANUAL.getExposureProgram()){
            if (previousOptions == null) {
                if(shutterSpeedForFullManualItemsLayout != null){
                    int elementIndex = shutterSpeedForFullManualScrollView.getElementIndex(shutterSpeedForFullManualItemsLayout, AppShutterSpeed.DEFAULT_SHUTTER_SPEED.toString(camera.getApplicationContext()));
                    shutterSpeedForFullManualScrollView.smoothScrollTo(elementIndex,shutterSpeedForFullManualItemsLayout);
                }
                shutterSpeedStatus.setText(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.toString(camera.getApplicationContext()));
            } else {
                if(previousOptions.getShutterSpeed() == null) {
                    previousOptions.setShutterSpeed(AppShutterSpeed.DEFAULT_SHUTTER_SPEED.getValue());
                }
                AppShutterSpeed currentShutterSpeed = AppShutterSpeed.getFromValue(previousOptions.getShutterSpeed());
                if(shutterSpeedForFullManualItemsLayout != null) {
                    int elementIndex = shutterSpeedForFullManualScrollView.getElementIndex(shutterSpeedForFullManualItemsLayout, currentShutterSpeed.toString(camera.getApplicationContext()));
                    shutterSpeedForFullManualScrollView.smoothScrollTo(elementIndex,shutterSpeedForFullManualItemsLayout);
                }
                shutterSpeedStatus.setText(currentShutterSpeed.toString(camera.getApplicationContext()));
            }
        }
    }

    /**
     * Returns the right edge of each item in the list's content coordinates: the first is its x,
     * which already includes the left padding, plus its width, and each later edge adds that
     * item's width. With padding 440 and items 200, 150 and 200 wide, the result is 640, 790, 990.
     * It treats the items as edge to edge with no margins and must run after layout, when widths
     * are set.
     */
    private int[] makeSettingBoundaries(LinearLayout cameraSettingLayout) {
        int elementCount = cameraSettingLayout.getChildCount();
        int[] boundaries = new int[elementCount];
        for (int i=0; i<elementCount; i++) {
            View element = cameraSettingLayout.getChildAt(i);
            if (i == 0) {
                boundaries[i] = (int) element.getX() + element.getWidth();
                continue;
            }
            boundaries[i] = boundaries[i-1] + element.getWidth();
        }
        return boundaries;
    }

    /**
     * Posts to the UI thread, where runOnUiThread called from a UI callback runs the action at
     * once. The activity's buttons and both arrows are enabled or disabled together.
     */
    private void setButtonEnabled(final boolean flag){
        camera.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                camera.setButtonEnabled(flag);
                previousButton.setEnabled(flag);
                nextButton.setEnabled(flag);
            }
        });
    }

}
