/*
 * Reads the EXIF metadata of one image file and fills child views, looked up by id, with the
 * camera model, exposure program, aperture, shutter speed, ISO, exposure compensation, white
 * balance or colour temperature, filter, date and GPS position. The layout inflated into this view
 * must already contain those ids, because setImageFilePath only looks them up and writes to them.
 * The stored path is the view's only state, and isImageFile reports whether one is set. Touch
 * handling passes every gesture on rather than keeping it.
 */
package cn.galvitro.view;

import android.content.Context;
import android.location.Location;
import android.support.media.ExifInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;
import cn.galvitro.camera.settingvalue.AppColorTemperature;
import cn.galvitro.camera.settingvalue.AppShutterSpeed;

import com.galvitro.exiflibrary.Exif;
import com.galvitro.thetalibrary.http.entity.OptionsTable;

import java.io.IOException;
import java.util.Locale;

import timber.log.Timber;

public class ExifView extends LinearLayout {

    /**
     * Set by setImageFilePath before any reading, so it stays non-null even when reading the file
     * then fails.
     */
    private String mImageFilePath;

    public ExifView(Context context) {
        super(context);
    }

    public ExifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Returning false after the superclass call reports the event as not consumed, so this
        // view gets no further events of the gesture and its parent can handle them.
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Reports a handled click even when no click listener was set.
        return true;
    }

    /**
     * Only checks that a path is stored; it does not look at the file or at whether its metadata
     * could be read.
     */
    public boolean isImageFile() {
        if (mImageFilePath != null) {
            return true;
        }
        return false;
    }

    /**
     * Null clears the stored path and leaves the previously shown values in place. Only
     * IOException is caught; a missing ExposureProgram tag gives -1 and a missing ExposureTime tag
     * shows a dash.
     */
    public void setImageFilePath(String filePath) {
        // Stored before the null check and before reading, so isImageFile follows the argument
        // even if the read below throws.
        mImageFilePath = filePath;
        if (mImageFilePath == null) {
            return;
        }
        try {
            // Two readers open the same file: ExifInterface supplies the standard tags, and Exif
            // supplies white balance, filter and colour temperature. An IOException from either
            // constructor skips every view update below.
            ExifInterface exifInterface = new ExifInterface(mImageFilePath);
            Exif exif = new Exif(getContext(), mImageFilePath, false);
            String model = exifInterface.getAttribute("Model");
            int mode = exifInterface.getAttributeInt("ExposureProgram", -1);
            String aperture = exifInterface.getAttribute("FNumber");
            String shutterSpeed = exifInterface.getAttribute("ExposureTime");
            String iso = exifInterface.getAttribute("PhotographicSensitivity");

            // ExposureBiasValue arrives as a rational "numerator/denominator" string, e.g. "-2/3"
            // gives -0.6667 and is shown as "-0.7EV". Any other shape leaves 0.0, shown as
            // "0.0EV". A non-numeric part throws NumberFormatException out of this method, and a
            // zero denominator gives infinity or NaN from float division rather than an exception.
            String exposureCompensationExifString = exifInterface.getAttribute("ExposureBiasValue");
            float exposureCompensation = 0.0f;
            if (exposureCompensationExifString != null) {
                String ev[] = exposureCompensationExifString.split("/");
                if (ev.length == 2) {
                    float up = Float.valueOf(ev[0]);
                    float down = Float.valueOf(ev[1]);
                    exposureCompensation = up / down;
                }
            }
            int whiteBalance = exif.getWhiteBalance();
            // Stays -1 unless the white balance is the colour temperature setting, the only branch
            // that reads it.
            int colorTemperature = -1;
            int filter = exif.getFilter();
            String date = exifInterface.getAttribute("DateTime");
            String gpsLatitudeRef = exifInterface.getAttribute("GPSLatitudeRef");
            String gpsLatitude = exifInterface.getAttribute("GPSLatitude");
            String gpsLongitudeRef = exifInterface.getAttribute("GPSLongitudeRef");
            String gpsLongitude = exifInterface.getAttribute("GPSLongitude");
            // ExifInterface returns null here when the file has no usable latitude and longitude.
            // The values are signed decimal degrees.
            double[] ret = exifInterface.getLatLong();

            // Camera model
            TextView modelText = (TextView) findViewById(R.id.modelText);
            // A missing Model tag gives null, which the TextView shows as empty text.
            modelText.setText(model);

            // Mode
            TextView modeText = (TextView) findViewById(R.id.modeText);
            // The tag is compared against the exposure program values of the http OptionsTable. A
            // value matching none of them, including the -1 for a missing tag, leaves whatever
            // text the view showed before.
            if (mode == OptionsTable.ExposureProgram.AUTO.getValue()) {
                modeText.setText(getContext().getString(R.string.shooting_mode_auto));
            } else if (mode == OptionsTable.ExposureProgram.MANUAL.getValue()) {
                modeText.setText(getContext().getString(R.string.shooting_mode_full_manual_exif));
            } else if (mode == OptionsTable.ExposureProgram.PRIORITY_APERTURE.getValue()) {
                modeText.setText(getContext().getString(R.string.shooting_mode_aperture_exif));
            } else if (mode == OptionsTable.ExposureProgram.PRIORITY_SHUTTER.getValue()) {
                modeText.setText(getContext().getString(R.string.shooting_mode_shutter_exif));
            } else if (mode == OptionsTable.ExposureProgram.PRIORITY_ISO.getValue()) {
                modeText.setText(getContext().getString(R.string.shooting_mode_ISO_exif));
            }

            // Aperture
            TextView apertureText = (TextView) findViewById(R.id.apertureText);
            // The FNumber string is prefixed as it stands, e.g. "2.0" becomes "F2.0".
            String apertureConverted = "F" + aperture;
            apertureText.setText(apertureConverted);

            // Shutter speed
            TextView ssText = (TextView) findViewById(R.id.ssText);
            if (shutterSpeed != null) {
                // ExposureTime is parsed as seconds, e.g. "0.008", and AppShutterSpeed maps it to
                // a string resource. A non-numeric value throws NumberFormatException, which the
                // IOException handler does not catch.
                AppShutterSpeed appShutterSpeed = AppShutterSpeed.getFromValue(Double.valueOf(shutterSpeed));
                ssText.setText(appShutterSpeed.getNameStringResourceId());
            } else {
                ssText.setText("-");
            }

            // ISO
            TextView isoText = (TextView) findViewById(R.id.isoText);
            String isoConverted = "ISO" + iso;
            isoText.setText(isoConverted);

            // EV
            TextView evText = (TextView) findViewById(R.id.evText);
            // Math.signum returns 1.0 only for positive values, so only those get an explicit "+",
            // e.g. 0.3333 gives "+0.3EV". Zero gives "0.0EV", and negative values already carry
            // their "-".
            if (Math.signum(exposureCompensation) == 1.0f) {
                //noinspection all
                evText.setText(String.format(Locale.getDefault(), "+%.1fEV", exposureCompensation));
            } else {
                //noinspection all
                evText.setText(String.format(Locale.getDefault(), "%.1fEV", exposureCompensation));
            }

            // White balance
            ImageView wbImage = (ImageView) findViewById(R.id.wbImage);
            TextView ctText = (TextView) findViewById(R.id.ctText);
            // Both views are reset on every call so that the icon is shown and the text hidden by
            // default. Without this, a file read earlier with a colour temperature would leave the
            // icon hidden for the next file.
            wbImage.setVisibility(View.VISIBLE);
            ctText.setVisibility(View.GONE);
            // White balance is matched against the maker values of the ble OptionsTable, not the
            // http table used for the mode.
            if (whiteBalance == com.galvitro.thetalibrary.ble.entity.OptionsTable.WhiteBalance.AUTO.getMakerValue()) {
                wbImage.setImageResource(R.drawable.iconwb_auto_white);
            } else if (whiteBalance == com.galvitro.thetalibrary.ble.entity.OptionsTable.WhiteBalance.DAYLIGHT.getMakerValue()) {
                wbImage.setImageResource(R.drawable.iconwb_sun_white);
            } else if (whiteBalance == com.galvitro.thetalibrary.ble.entity.OptionsTable.WhiteBalance.SHADE.getMakerValue()) {
                wbImage.setImageResource(R.drawable.iconwb_shade_white);
            } else if (whiteBalance == com.galvitro.thetalibrary.ble.entity.OptionsTable.WhiteBalance.CLOUDINESS.getMakerValue()) {
                wbImage.setImageResource(R.drawable.iconwb_cloud_white);
            } else if (whiteBalance == com.galvitro.thetalibrary.ble.entity.OptionsTable.WhiteBalance.INCANDESCENT_LAMP1.getMakerValue()) {
                wbImage.setImageResource(R.drawable.iconwb_incandescent_1_white);
            } else if (whiteBalance == com.galvitro.thetalibrary.ble.entity.OptionsTable.WhiteBalance.INCANDESCENT_LAMP2.getMakerValue()) {
                wbImage.setImageResource(R.drawable.iconwb_incandescent_2_white);
            } else if (whiteBalance == com.galvitro.thetalibrary.ble.entity.OptionsTable.WhiteBalance.FLUORESCENT_LAMP1.getMakerValue()) {
                wbImage.setImageResource(R.drawable.iconwb_fluorescent_d_white);
            } else if (whiteBalance == com.galvitro.thetalibrary.ble.entity.OptionsTable.WhiteBalance.FLUORESCENT_LAMP2.getMakerValue()) {
                wbImage.setImageResource(R.drawable.iconwb_fluorescent_n_white);
            } else if (whiteBalance == com.galvitro.thetalibrary.ble.entity.OptionsTable.WhiteBalance.FLUORESCENT_LAMP3.getMakerValue()) {
                wbImage.setImageResource(R.drawable.iconwb_fluorescent_w_white);
            } else if (whiteBalance == com.galvitro.thetalibrary.ble.entity.OptionsTable.WhiteBalance.FLUORESCENT_LAMP4.getMakerValue()) {
                wbImage.setImageResource(R.drawable.iconwb_fluorescent_l_white);
            } else if (whiteBalance == com.galvitro.thetalibrary.ble.entity.OptionsTable.WhiteBalance.COLOR_TEMPERATURE.getMakerValue()) {
                wbImage.setVisibility(View.GONE);
                ctText.setVisibility(View.VISIBLE);
                colorTemperature = exif.getColorTemperature();
                // A -1 from Exif is treated as no colour temperature and shown as a dash.
                if (colorTemperature != -1) {
                    AppColorTemperature appColorTemperature = AppColorTemperature.getFromValue(colorTemperature);
                    ctText.setText(appColorTemperature.getNameStringResourceId());
                } else {
                    ctText.setText("-");
                }
            } else {
                // An unrecognised white balance shows a dash in the text view instead of an icon.
                wbImage.setVisibility(View.GONE);
                ctText.setVisibility(View.VISIBLE);
                ctText.setText("-");
            }

            // Filter
            TextView filterText = (TextView) findViewById(R.id.filterText);
            // Unlike the mode, an unmatched filter value is shown as a dash rather than leaving
            // the old text.
            if (filter == com.galvitro.thetalibrary.ble.entity.OptionsTable.Filter.OFF.getValue()) {
                filterText.setText(getContext().getString(R.string.filter_off));
            } else if (filter == com.galvitro.thetalibrary.ble.entity.OptionsTable.Filter.NOISE_REDUCTION.getValue()) {
                filterText.setText(getContext().getString(R.string.filter_multiShot));
            } else if (filter == com.galvitro.thetalibrary.ble.entity.OptionsTable.Filter.HDR.getValue()) {
                filterText.setText(getContext().getString(R.string.filter_hdr_auto));
            } else if (filter == com.galvitro.thetalibrary.ble.entity.OptionsTable.Filter.DR.getValue()) {
                filterText.setText(getContext().getString(R.string.filter_dr_comp));
            } else if (filter == com.galvitro.thetalibrary.ble.entity.OptionsTable.Filter.HH_HDR.getValue()) {
                filterText.setText(getContext().getString(R.string.filter_hh_hdr));
            } else {
                filterText.setText("-");
            }

            // Date
            TextView dateText = (TextView) findViewById(R.id.dateText);
            // DateTime is shown as the raw tag string, in whatever format the file holds.
            dateText.setText(date);

            // GPS
            TextView gpsText = (TextView) findViewById(R.id.gpsText);
            if (ret != null) {
                gpsText.setVisibility(View.VISIBLE);
                // FORMAT_DEGREES prints decimal degrees, and each reference letter follows a
                // double quote, e.g. 35.5 with "N" and 139.7 with "E" gives 35.5"N, 139.7"E.
                gpsText.setText(String.format("%s\"%s, %s\"%s",
                        Location.convert(ret[0], Location.FORMAT_DEGREES),
                        gpsLatitudeRef,
                        Location.convert(ret[1], Location.FORMAT_DEGREES),
                        gpsLongitudeRef));
            } else {
                // INVISIBLE rather than GONE keeps the row's space, so the surrounding layout does
                // not shift between files with and without GPS.
                gpsText.setVisibility(View.INVISIBLE);
            }
        } catch (IOException e) {
            // The failure is only logged, and the views keep whatever values they showed before.
            Timber.e(e);
        }
    }
}
