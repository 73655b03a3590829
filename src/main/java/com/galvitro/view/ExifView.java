/*
 * Reads one image file's tags and shows them in child views of this layout, so the layout must
 * already hold views with these ids when setImageFilePath runs. Standard tags come from an
 * ExifInterface; white balance, colour temperature, filter and preset come from an Exif reader
 * over the same file. Each raw value is then matched against option tables and shown as a
 * localized string, an icon or a dash. The stored path is what isImageFile reports, and touches
 * are passed on rather than consumed.
 */
package com.galvitro.view;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import androidx.exifinterface.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppColorTemperature;
import com.galvitro.camera.settingvalue.AppPreset;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.exiflibrary.Exif;
import com.galvitro.thetalibrary.values.Filter;
import com.galvitro.thetalibrary.values.Preset;
import com.galvitro.thetalibrary.ble.entity.OptionsTable.WhiteBalance;
import com.galvitro.thetalibrary.http.entity.OptionsTable;
import com.galvitro.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import timber.log.Timber;

public class ExifView extends LinearLayout {

    /**
     * Path last given to setImageFilePath, kept even when reading its tags fails; null means no
     * image is set.
     */
    private String mImageFilePath;

    public ExifView(Context context) {
        super(context);
    }

    public ExifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false after the superclass has seen the event tells the parent that this view did
     * not consume the touch, so the touch goes back to the parent's own handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return false;
    }

    /**
     * Runs the superclass click handling, such as a set listener, and always reports the click as
     * handled.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * True once a non-null path has been set, even if its tags could not be read.
     */
    public boolean isImageFile() {
        return mImageFilePath != null;
    }

    /**
     * Null clears the stored path and returns at once, leaving the previous file's values on
     * screen. Otherwise every value is read first and then written to its view in turn. A value
     * that matches no case either gets a dash or, for the shooting mode, keeps its previous text.
     */
    public void setImageFilePath(String filePath) {
        mImageFilePath = filePath;
        if (filePath == null) {
            return;
        }
        try {
            // Two readers over the same file: ExifInterface for standard tags, and Exif, given a
            // file uri built from the path, for the maker values.
            ExifInterface exifInterface = new ExifInterface(filePath);
            Exif exif = new Exif(getContext(), Uri.fromFile(new File(filePath)), false, 0);
            String filename = FileUtil.getFileNameForPath(filePath);
            String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            // A missing or non-integer tag gives -1, which matches no mode.
            int exposureProgram =
                    exifInterface.getAttributeInt(ExifInterface.TAG_EXPOSURE_PROGRAM, -1);
            String fNumber = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
            String exposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            String photographicSensitivity =
                    exifInterface.getAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY);
            String exposureBiasValue = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
            // Bias stays 0 when the tag is missing or is not a two-part rational; "-2/3" gives -2
            // / 3 = -0.667.
            float exposureBias = 0.0f;
            if (exposureBiasValue != null) {
                String[] values = exposureBiasValue.split("/");
                if (values.length == 2) {
                    exposureBias = Float.valueOf(values[0]) / Float.valueOf(values[1]);
                }
            }

            // White balance, filter and preset come from the maker-specific reader, not from
            // standard Exif tags.
            // A file without the white balance tag gets -1, which matches no mode and shows "-".
            com.galvitro.thetalibrary.values.WhiteBalance exifWhiteBalance = exif.getWhiteBalanceFromExifSegment();
            int whiteBalance = exifWhiteBalance == null ? -1 : exifWhiteBalance.getExif();
            // The filter's Bluetooth byte is the value OptionsTable.Filter holds.
            Filter exifFilter = exif.getFilter();
            int filter = exifFilter.getBle();
            Preset exifPreset = exif.getPreset();
            // A missing preset becomes null, which matches none of the preset cases below and
            // shows a dash.
            String preset = exifPreset == null ? null : exifPreset.getValue();
            String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            String gpsLatitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String gpsLongitudeRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            // getLatLong gives signed decimal degrees, or null when the file has no usable
            // position.
            double[] gpsInfo = exifInterface.getLatLong();

            TextView textView = (TextView) findViewById(R.id.fileNameText);
            textView.setText(filename);

            textView = (TextView) findViewById(R.id.modelText);
            // A null model or date shows as empty text.
            textView.setText(model);

            textView = (TextView) findViewById(R.id.modeText);
            // Modes are compared by their numeric Exif value; a value matching none of them sets
            // nothing, so the text from the previous file remains.
            if (exposureProgram == OptionsTable.ExposureProgram.AUTO.getValue()) {
                textView.setText(getContext().getString(R.string.shooting_mode_auto));
            } else if (exposureProgram == OptionsTable.ExposureProgram.MANUAL.getValue()) {
                textView.setText(getContext().getString(R.string.shooting_mode_full_manual_exif));
            } else if (exposureProgram == OptionsTable.ExposureProgram.PRIORITY_APERTURE.getValue()) {
                textView.setText(getContext().getString(R.string.shooting_mode_aperture_exif));
            } else if (exposureProgram == OptionsTable.ExposureProgram.PRIORITY_SHUTTER.getValue()) {
                textView.setText(getContext().getString(R.string.shooting_mode_shutter_exif));
            } else if (exposureProgram == OptionsTable.ExposureProgram.PRIORITY_ISO.getValue()) {
                textView.setText(getContext().getString(R.string.shooting_mode_ISO_exif));
            }

            textView = (TextView) findViewById(R.id.apertureText);
            textView.setText(String.format("F%s", fNumber));

            textView = (TextView) findViewById(R.id.ssText);
            // A missing exposure time shows a dash.
            if (exposureTime != null) {
                // The tag string is parsed as a double and mapped through AppShutterSpeed to a
                // name string resource.
                textView.setText(
                        AppShutterSpeed.getFromValue(Double.valueOf(exposureTime)).getNameStringResourceId());
            } else {
                textView.setText("-");
            }

            textView = (TextView) findViewById(R.id.isoText);
            textView.setText(String.format("ISO%s", photographicSensitivity));

            textView = (TextView) findViewById(R.id.evText);
            // Only a strictly positive bias gets a plus sign. For example, 0.667 shows "+0.7EV",
            // -0.667 shows "-0.7EV" from the number's own sign, and 0 shows "0.0EV".
            if (Math.signum(exposureBias) == 1.0f) {
                textView.setText(String.format(Locale.getDefault(), "+%.1fEV", exposureBias));
            } else {
                textView.setText(String.format(Locale.getDefault(), "%.1fEV", exposureBias));
            }

            ImageView wbImage = (ImageView) findViewById(R.id.wbImage);
            TextView ctText = (TextView) findViewById(R.id.ctText);
            // Showing the icon and hiding the text on every call undoes the swap that the colour
            // temperature and unknown branches made for a previous file.
            wbImage.setVisibility(VISIBLE);
            ctText.setVisibility(GONE);
            // White balance is matched on the maker value each option carries.
            if (whiteBalance == WhiteBalance.AUTO.getMakerValue()) {
                wbImage.setImageResource(R.drawable.parts_iconwb_auto_current_exif);
            } else if (whiteBalance == WhiteBalance.DAYLIGHT.getMakerValue()) {
                wbImage.setImageResource(R.drawable.parts_iconwb_sun_current_exif);
            } else if (whiteBalance == WhiteBalance.SHADE.getMakerValue()) {
                wbImage.setImageResource(R.drawable.parts_iconwb_shade_current_exif);
            } else if (whiteBalance == WhiteBalance.CLOUDINESS.getMakerValue()) {
                wbImage.setImageResource(R.drawable.parts_iconwb_cloud_current_exif);
            } else if (whiteBalance == WhiteBalance.INCANDESCENT_LAMP1.getMakerValue()) {
                wbImage.setImageResource(R.drawable.parts_iconwb_incandescent_1_current_exif);
            } else if (whiteBalance == WhiteBalance.INCANDESCENT_LAMP2.getMakerValue()) {
                wbImage.setImageResource(R.drawable.parts_iconwb_incandescent_2_current_exif);
            } else if (whiteBalance == WhiteBalance.FLUORESCENT_LAMP1.getMakerValue()) {
                wbImage.setImageResource(R.drawable.parts_iconwb_fluorescent_d_current_exif);
            } else if (whiteBalance == WhiteBalance.FLUORESCENT_LAMP2.getMakerValue()) {
                wbImage.setImageResource(R.drawable.parts_iconwb_fluorescent_n_current_exif);
            } else if (whiteBalance == WhiteBalance.FLUORESCENT_LAMP3.getMakerValue()) {
                wbImage.setImageResource(R.drawable.parts_iconwb_fluorescent_w_current_exif);
            } else if (whiteBalance == WhiteBalance.FLUORESCENT_LAMP4.getMakerValue()) {
                wbImage.setImageResource(R.drawable.parts_iconwb_fluorescent_l_current_exif);
            } else if (whiteBalance == WhiteBalance.UNDER_WATER.getMakerValue()) {
                wbImage.setImageResource(R.drawable.parts_iconwb_underwater_current_exif);
            } else if (whiteBalance == WhiteBalance.COLOR_TEMPERATURE.getMakerValue()) {
                // Colour temperature mode shows a name text in place of an icon; -1 from the
                // reader means no temperature was stored, so a dash is shown.
                wbImage.setVisibility(GONE);
                ctText.setVisibility(VISIBLE);
                int colorTemperatureValue = exif.getColorTemperature();
                if (colorTemperatureValue != -1) {
                    ctText.setText(AppColorTemperature.getFromValue(
                            colorTemperatureValue).getNameStringResourceId());
                } else {
                    ctText.setText("-");
                }
            } else {
                // Any other value, including the -1 given for a missing tag, hides the icon and
                // shows a dash.
                wbImage.setVisibility(GONE);
                ctText.setVisibility(VISIBLE);
                ctText.setText("-");
            }

            textView = (TextView) findViewById(R.id.filterText);
            // The filter byte is compared with the values of the Bluetooth option table; unknown
            // values show a dash.
            if (filter == com.galvitro.thetalibrary.ble.entity.OptionsTable.Filter.OFF.getValue()) {
                textView.setText(getContext().getString(R.string.filter_off));
            } else if (filter == com.galvitro.thetalibrary.ble.entity.OptionsTable.Filter.NOISE_REDUCTION.getValue()) {
                textView.setText(getContext().getString(R.string.filter_multiShot));
            } else if (filter == com.galvitro.thetalibrary.ble.entity.OptionsTable.Filter.HDR.getValue()) {
                textView.setText(getContext().getString(R.string.filter_hdr_auto));
            } else if (filter == com.galvitro.thetalibrary.ble.entity.OptionsTable.Filter.DR.getValue()) {
                textView.setText(getContext().getString(R.string.filter_dr_comp));
            } else if (filter == com.galvitro.thetalibrary.ble.entity.OptionsTable.Filter.HH_HDR.getValue()) {
                textView.setText(getContext().getString(R.string.filter_hh_hdr));
            } else {
                textView.setText("-");
            }

            textView = (TextView) findViewById(R.id.presetText);
            // Each comparison starts from the constant, so a null preset simply fails every test.
            if (Preset.FACE.getValue().equals(preset)) {
                textView.setText(AppPreset.FACE.getNameStringResourceId());
            } else if (Preset.NIGHT_VIEW.getValue().equals(preset)) {
                textView.setText(AppPreset.NIGHT_VIEW.getNameStringResourceId());
            } else if (Preset.DUAL.getValue().equals(preset)) {
                textView.setText(AppPreset.DUAL.getNameStringResourceId());
            } else if (Preset.ROOM.getValue().equals(preset)) {
                textView.setText(AppPreset.ROOM.getNameStringResourceId());
            } else {
                textView.setText("-");
            }

            textView = (TextView) findViewById(R.id.dateText);
            textView.setText(dateTime);

            textView = (TextView) findViewById(R.id.gpsText);
            if (gpsInfo != null) {
                textView.setVisibility(VISIBLE);
                // Each coordinate shows in decimal degrees, keeping its sign, followed by its
                // reference tag. For example, 35.5 with N gives 35.5"N, and -139.25 with W gives
                // -139.25"W.
                textView.setText(String.format("%s\"%s, %s\"%s",
                        Location.convert(gpsInfo[0], Location.FORMAT_DEGREES), gpsLatitudeRef,
                        Location.convert(gpsInfo[1], Location.FORMAT_DEGREES), gpsLongitudeRef));
            } else {
                // The GPS text is hidden here and made visible again for the next file with GPS.
                textView.setVisibility(INVISIBLE);
            }

        } catch (IOException e) {
            // An IOException is only logged and not rethrown; the update stops there, and views
            // already set keep their new values.
            Timber.e(e);
        }
    }

}
