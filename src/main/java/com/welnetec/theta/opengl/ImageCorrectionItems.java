package com.welnetec.theta.opengl;

import android.util.Log;

import org.json.JSONObject;

/** Class to manage image correction information */

public class ImageCorrectionItems {

    /**
     * Tag for debug logs when getValue or setValue gets a type none of their branches handle, such
     * as null.
     */
    private static final String TAG = "ImageCorrectionItems";

    // Min/Max values for brightness correction (-0.3 <= brightness <= 0.3)
    public static final float CORRECTION_BRIGHTNESS_MIN = -0.3f;
    public static final float CORRECTION_BRIGHTNESS_MAX = 0.3f;
    // By setting this value for brightness, no correction will be made
    public static final float CORRECTION_BRIGHTNESS_DEFAULT = 0.0f;

    // Min/Max values for contrast correction (0.7 <= contrast <= 2.0)
    public static final float CORRECTION_CONTRAST_MIN = 0.7f;
    public static final float CORRECTION_CONTRAST_MAX = 2.0f;
    // By setting this value for contrast, no correction will be made
    public static final float CORRECTION_CONTRAST_DEFAULT = 1.0f;

    // Min/Max values for saturation correction (0.3 <= saturation <= 1.7)
    public static final float CORRECTION_SATURATION_MIN = 0.3f;
    public static final float CORRECTION_SATURATION_MAX = 1.7f;
    // By setting this value for saturation, no correction will be made
    public static final float CORRECTION_SATURATION_DEFAULT = 1.0f;

    // Min/Max values for exposure correction (-1.2 <= exposure <= 1.2)
    public static final float CORRECTION_EXPOSURE_MIN = -1.2f;
    public static final float CORRECTION_EXPOSURE_MAX = 1.2f;
    // By setting this value for exposure, no correction will be made
    public static final float CORRECTION_EXPOSURE_DEFAULT = 0.0f;

    // Min/Max values for temperature correction (3800 <= temperature <= 12000)
    public static final float CORRECTION_WHITE_BALANCE_MIN = 3800f;
    public static final float CORRECTION_WHITE_BALANCE_MAX = 12000f;
    // By setting this value for temperature, no correction will be made
    public static final float CORRECTION_WHITE_BALANCE_DEFAULT = 5000f;

    // Min/Max values for highlight correction (0.0 <= highlight <= 1.0)
    public static final float CORRECTION_HIGHLIGHT_MIN = 0.0f;
    public static final float CORRECTION_HIGHLIGHT_MAX = 1.0f;
    // By setting this value for highlight, no correction will be made
    public static final float CORRECTION_HIGHLIGHT_DEFAULT = 1.0f;

    // Min/Max values for shadow correction (0.0 <= shadow <= 1.0)
    public static final float CORRECTION_SHADOW_MIN = 0.0f;
    public static final float CORRECTION_SHADOW_MAX = 1.0f;
    // By setting this value for shadow, no correction will be made
    public static final float CORRECTION_SHADOW_DEFAULT = 0.0f;

    /**
     * All fields are kept within their MIN..MAX range by the setters, and init() or the
     * constructor resets them to the DEFAULT constants. setEditInfo assigns fields other than
     * temperature directly and does not apply these bounds to them.
     */
    private float mBrightness;              // brightness(0.3 ~ -0.3)
    private float mContrast;                // contrast(0.7 ~ 2.0)
    private float mSaturation;              // saturation(0.3 ~ 1.7)
    private float mExposure;                // exposure(-1.2 ~ 1.2)
    private float mTemperature;             // Color temperature(3800 ~ 12000)
    /**
     * Derived from mTemperature by setTemperature; it is 0 at the default temperature and is never
     * set on its own.
     */
    private float mDrawTemperature;         // Color temperature for drawing
    private float mHighlight;               // highlight(0.0 ~ 1.0)
    private float mShadow;                  // shadow(0.0 ~ 1.0)

    /** Correction item type */
    public enum ImageCorrectionItemType {
        BRIGHTNESS(0),
        CONTRAST(1),
        SATURATION(2),
        EXPOSURE(3),
        WHITE_BALANCE(4),
        HIGHLIGHT(5),
        SHADOW(6);

        /**
         * Renaming an entry changes the JSON keys, so previously saved settings would no longer be
         * found.
         */
        private static final String[] DESCRIPTIONS = { "Brightness","Contrast","Saturation",
                "Exposure","Color_temp","Highlight","Shadow" };

        private final int mType;

        private ImageCorrectionItemType(int itemType) {
            mType = itemType;
        }

        public String toString() {
            return DESCRIPTIONS[mType];
        }
    }

    /**
     * Initialization
     */
    public ImageCorrectionItems() {
        init();
    }

    /**
     * Initialize setting
     */
    public void init() {
        mBrightness = CORRECTION_BRIGHTNESS_DEFAULT;
        mContrast = CORRECTION_CONTRAST_DEFAULT;
        mSaturation = CORRECTION_SATURATION_DEFAULT;
        mExposure = CORRECTION_EXPOSURE_DEFAULT;
        // Goes through the setter rather than assigning, so mDrawTemperature is recomputed along
        // with mTemperature.
        setTemperature(CORRECTION_WHITE_BALANCE_DEFAULT);
        mHighlight = CORRECTION_HIGHLIGHT_DEFAULT;
        mShadow = CORRECTION_SHADOW_DEFAULT;
    }

    /**
     * Get current brightness
     * @return
     */
    public float getBrightness() {
        return mBrightness;
    }

    /**
     * Set brightness
     * @param brightness
     */
    public void setBrightness(float brightness) {
        // Out-of-range input is clamped to the nearest bound, not rejected. For example, 0.5
        // becomes 0.3 and -1 becomes -0.3.
        mBrightness = brightness;
        if(mBrightness < CORRECTION_BRIGHTNESS_MIN){
            mBrightness = CORRECTION_BRIGHTNESS_MIN;
        }
        else if(mBrightness > CORRECTION_BRIGHTNESS_MAX){
            mBrightness = CORRECTION_BRIGHTNESS_MAX;
        }
    }

    /**
     * Get current contrast
     * @return
     */
    public float getContrast() {
        return mContrast;
    }

    /**
     * Set contrast */
    public void setContrast(float contrast) {
        // Clamped to 0.7..2.0. A value of 1.0 leaves the image unchanged.
        mContrast = contrast;

        if(mContrast < CORRECTION_CONTRAST_MIN){
            mContrast = CORRECTION_CONTRAST_MIN;
        }
        else if(mContrast > CORRECTION_CONTRAST_MAX){
            mContrast = CORRECTION_CONTRAST_MAX;
        }
    }

    /**
     * Get current saturation
     * @return
     */
    public float getSaturation() {
        return mSaturation;
    }

    /**
     * Set saturation
     * @param saturation
     */
    public void setSaturation(float saturation) {
        // Clamped to 0.3..1.7. A value of 1.0 leaves the image unchanged.
        mSaturation = saturation;
        if(mSaturation < CORRECTION_SATURATION_MIN){
            mSaturation = CORRECTION_SATURATION_MIN;
        }
        else if(mSaturation > CORRECTION_SATURATION_MAX){
            mSaturation = CORRECTION_SATURATION_MAX;
        }
    }

    /**
     * Get current exposure
     * @return  current exposure
     */
    public float getExposure() {
        return mExposure;
    }

    /**
     * Set exposure
     * @param exposure
     */
    public void setExposure(float exposure) {
        // Clamped to -1.2..1.2. A value of 0 leaves the image unchanged.
        mExposure = exposure;
        if(mExposure < CORRECTION_EXPOSURE_MIN){
            mExposure = CORRECTION_EXPOSURE_MIN;
        }
        else if(mExposure > CORRECTION_EXPOSURE_MAX){
            mExposure = CORRECTION_EXPOSURE_MAX;
        }
    }

    /**
     * Get current temperature
     * @return
     */
    public float getTemperature() {
        return mTemperature;
    }

    /**
     * Get current temperature for drawing
     * @return
     */
    public float getDrawTemperature() {
        return mDrawTemperature;
    }

    /**
     * Set temperature
     * @param temperature
     */
    public void setTemperature(float temperature) {
        // Clamped to 3800..12000 before the draw value is derived, so mDrawTemperature stays
        // within about -0.48..0.42.
        mTemperature = temperature;
        if(mTemperature < CORRECTION_WHITE_BALANCE_MIN){
            mTemperature = CORRECTION_WHITE_BALANCE_MIN;
        }
        else if(mTemperature > CORRECTION_WHITE_BALANCE_MAX){
            mTemperature = CORRECTION_WHITE_BALANCE_MAX;
        }

        // Temperatures below the default are scaled more steeply than those above it
        double offset = 0.00006;
        if(mTemperature < CORRECTION_WHITE_BALANCE_DEFAULT){
            offset = 0.0004;
        }

        // Worked values: 3800 gives 0.0004 * -1200 = -0.48, 12000 gives 0.00006 * 7000 = 0.42, and
        // 5000 gives 0.
        mDrawTemperature = (float) (offset * (mTemperature - CORRECTION_WHITE_BALANCE_DEFAULT));
    }


    /**
     * Get current highlight
     */
    public float getHighlight() {
        return mHighlight;
    }

    /**
     * Set highlight
     * @param highlight
     */
    public void setHighlight(float highlight) {
        // Clamped to 0..1. The default of 1.0 is the upper bound.
        mHighlight = highlight;
        if(mHighlight < CORRECTION_HIGHLIGHT_MIN){
            mHighlight = CORRECTION_HIGHLIGHT_MIN;
        }
        else if(mHighlight > CORRECTION_HIGHLIGHT_MAX){
            mHighlight = CORRECTION_HIGHLIGHT_MAX;
        }
    }

    /**
     * Get current shadow
     * @return
     */
    public float getShadow() {
        return mShadow;
    }

    /**
     * Set shadow
     * @param shadow
     */
    public void setShadow(float shadow) {
        // Clamped to 0..1. The default of 0 is the lower bound.
        mShadow = shadow;
        if(mShadow < CORRECTION_SHADOW_MIN){
            mShadow = CORRECTION_SHADOW_MIN;
        }
        else if(mShadow > CORRECTION_SHADOW_MAX){
            mShadow = CORRECTION_SHADOW_MAX;
        }
    }

    /**
     * Set image correction information
     * @param values
     */
    public void setValues(ImageCorrectionItems values) {
        // Copies the source's values field by field without clamping. Only temperature goes
        // through its setter, which keeps mDrawTemperature in step with mTemperature. A null
        // source throws NullPointerException.
        mBrightness = values.getBrightness();
        mContrast = values.getContrast();
        mSaturation = values.getSaturation();
        mExposure = values.getExposure();
        setTemperature(values.getTemperature());
        mHighlight = values.getHighlight();
        mShadow = values.getShadow();
    }

    /**
     * Get correction value from brightness/contrast/saturation/exposure/white balance/highlight/shadow
     * @param type
     * @return
     */
    public float getValue(ImageCorrectionItemType type) {
        // A null or unhandled type falls through to the log and returns 0, which cannot be told
        // apart from a real 0.
        if(ImageCorrectionItemType.EXPOSURE.equals(type)) {
            return getExposure();
        }
        else if(ImageCorrectionItemType.CONTRAST.equals(type)) {
            return getContrast();
        }
        else if(ImageCorrectionItemType.WHITE_BALANCE.equals(type)) {
            return getTemperature();
        }
        else if(ImageCorrectionItemType.HIGHLIGHT.equals(type)) {
            return getHighlight();
        }
        else if(ImageCorrectionItemType.SHADOW.equals(type)) {
            return getShadow();
        }
        else if(ImageCorrectionItemType.BRIGHTNESS.equals(type)) {
            return getBrightness();
        }
        else if(ImageCorrectionItemType.SATURATION.equals(type)) {
            return getSaturation();
        }

        Log.d(TAG,"getValue() Error: " + type);

        return 0.0f;
    }

    /**
     * Set correction value from brightness/contrast/saturation/exposure/white balance/highlight/shadow
     * @param type
     * @param value
     */
    public void setValue(ImageCorrectionItemType type, float value) {
        // A null or unhandled type is only logged, and no field changes.
        if(ImageCorrectionItemType.EXPOSURE.equals(type)) {
            setExposure(value);
        }
        else if(ImageCorrectionItemType.CONTRAST.equals(type)) {
            setContrast(value);
        }
        else if(ImageCorrectionItemType.WHITE_BALANCE.equals(type)) {
            setTemperature(value);
        }
        else if(ImageCorrectionItemType.HIGHLIGHT.equals(type)) {
            setHighlight(value);
        }
        else if(ImageCorrectionItemType.SHADOW.equals(type)) {
            setShadow(value);
        }
        else if(ImageCorrectionItemType.BRIGHTNESS.equals(type)) {
            setBrightness(value);
        }
        else if(ImageCorrectionItemType.SATURATION.equals(type)) {
            setSaturation(value);
        }
        else{
            Log.d(TAG,"setValue() Error: " + type);
        }
    }

    /**
     * Get current settings including image correction information
     * @return
     */
    public JSONObject getSettingJson() {
        // Only values that differ from their DEFAULT are written, and each is written as a string.
        // When every value is at its default the result is null, not an empty object.
        JSONObject json;
        try {
            json = new JSONObject();
            // This is an exact float comparison. A value that is only near its default, such as a
            // tiny non-zero brightness, is still written.
            if (mBrightness != CORRECTION_BRIGHTNESS_DEFAULT) {
                json.put(ImageCorrectionItemType.BRIGHTNESS.toString(), String.valueOf(mBrightness));
            }

            if (mContrast != CORRECTION_CONTRAST_DEFAULT) {
                json.put(ImageCorrectionItemType.CONTRAST.toString(), String.valueOf(mContrast));
            }

            if (mSaturation != CORRECTION_SATURATION_DEFAULT) {
                json.put(ImageCorrectionItemType.SATURATION.toString(), String.valueOf(mSaturation));
            }

            if(mExposure != CORRECTION_EXPOSURE_DEFAULT) {
                json.put(ImageCorrectionItemType.EXPOSURE.toString(), String.valueOf(mExposure));
            }

            if(mTemperature != CORRECTION_WHITE_BALANCE_DEFAULT) {
                json.put(ImageCorrectionItemType.WHITE_BALANCE.toString(), String.valueOf(mTemperature));
            }

            if(mHighlight != CORRECTION_HIGHLIGHT_DEFAULT) {
                json.put(ImageCorrectionItemType.HIGHLIGHT.toString(), String.valueOf(mHighlight));
            }

            if(mShadow != CORRECTION_SHADOW_DEFAULT) {
                json.put(ImageCorrectionItemType.SHADOW.toString(), String.valueOf(mShadow));
            }

            // Callers must treat null as "no correction".
            if(json.length() == 0){
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return json;
    }

    /**
     * Writes all seven values as numbers, whether or not they are at their defaults, so the result
     * can be read back by setEditInfo. Returns null only if building the object fails.
     */
    public JSONObject getEditInfo() {
        JSONObject json = null;

        try {
            json = new JSONObject();

            json.put(ImageCorrectionItemType.BRIGHTNESS.toString(), mBrightness);
            json.put(ImageCorrectionItemType.CONTRAST.toString(), mContrast);
            json.put(ImageCorrectionItemType.SATURATION.toString(), mSaturation);
            json.put(ImageCorrectionItemType.EXPOSURE.toString(), mExposure);
            json.put(ImageCorrectionItemType.WHITE_BALANCE.toString(), mTemperature);
            json.put(ImageCorrectionItemType.HIGHLIGHT.toString(), mHighlight);
            json.put(ImageCorrectionItemType.SHADOW.toString(), mShadow);
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    /**
     * Set settings including image correction information
     * @param settings
     */
    public void setEditInfo(JSONObject settings) {

        // Keys that are missing leave their fields unchanged. getDouble also accepts numeric
        // strings, so output from getSettingJson can be read here as well. If a value cannot be
        // parsed, the fields set before it stay applied and the later ones are skipped. A null
        // settings object is caught and only printed.
        try {
            if(settings.has(ImageCorrectionItemType.BRIGHTNESS.toString())) {
                mBrightness = (float)settings.getDouble(ImageCorrectionItemType.BRIGHTNESS.toString());
            }

            if(settings.has(ImageCorrectionItemType.CONTRAST.toString())) {
                mContrast = (float)settings.getDouble(ImageCorrectionItemType.CONTRAST.toString());
            }

            if(settings.has(ImageCorrectionItemType.SATURATION.toString())) {
                mSaturation = (float)settings.getDouble(ImageCorrectionItemType.SATURATION.toString());
            }

            if(settings.has(ImageCorrectionItemType.EXPOSURE.toString())) {
                mExposure = (float)settings.getDouble(ImageCorrectionItemType.EXPOSURE.toString());
            }

            if(settings.has(ImageCorrectionItemType.WHITE_BALANCE.toString())) {
                // Goes through the setter, so mDrawTemperature is recomputed along with mTemperature.
                setTemperature((float)settings.getDouble(ImageCorrectionItemType.WHITE_BALANCE.toString()));
            }

            if(settings.has(ImageCorrectionItemType.HIGHLIGHT.toString())) {
                mHighlight = (float)settings.getDouble(ImageCorrectionItemType.HIGHLIGHT.toString());
            }

            if(settings.has(ImageCorrectionItemType.SHADOW.toString())) {
                mShadow = (float)settings.getDouble(ImageCorrectionItemType.SHADOW.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
