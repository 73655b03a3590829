/*
 * Holds image metadata read from a JSON object in typed fields: text tags as strings, the capture
 * time as a Date, whole-number tags as ints and rational tags as doubles. Gson reads it through
 * ExifJsonAdapter, which matches each JSON key by hand and calls the matching setter, so a field
 * added here is only filled once the adapter handles its key too. Fields whose key is absent keep
 * their Java defaults.
 */
package cn.galvitro.lib.http.entity;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Points Gson at ExifJsonAdapter for this type in place of its reflective field mapping. The
 * SerializedName keys below record the expected JSON names, but the adapter's string comparisons
 * are what actually select each field, so keep the two lists spelled the same.
 */
@JsonAdapter(ExifJsonAdapter.class)
public class Exif {

    @SerializedName("ExifVersion") private String exifVersion;
    /**
     * Stays null when the key is missing or when its text does not fit the adapter's
     * year:month:day hour:minute:second pattern.
     */
    @SerializedName("DateTime") private Date dateTime;
    @SerializedName("ImageDescription") private String imageDescription;
    /**
     * Primitive fields default to 0 or 0.0, so a missing tag cannot be told apart from one that
     * the JSON set to zero.
     */
    @SerializedName("ImageWidth") private int imageWidth;
    @SerializedName("ImageHeight") private int imageHeight;
    @SerializedName("ColorSpace") private int colorSpace;
    @SerializedName("Compression") private int compression;
    @SerializedName("Orientation") private int orientation;
    @SerializedName("Flash") private int flash;
    @SerializedName("FocalLength") private double focalLength;

    @SerializedName("WhiteBalance") private int whiteBalance;
    /**
     * ExposureTime, FNumber and the tags ending in Value are read with nextDouble, so fractional
     * numbers are kept in full.
     */
    @SerializedName("ExposureTime")  private double exposureTime;
    @SerializedName("FNumber") private double fNumber;
    @SerializedName("ExposureProgram") private int exposureProgram;
    @SerializedName("ISOSpeedRatings") private int isoSpeedRatings;
    @SerializedName("ShutterSpeedValue") private double shutterSpeedValue;
    @SerializedName("ApertureValue") private double apertureValue;
    @SerializedName("BrightnessValue") private double brightnessValue;
    @SerializedName("ExposureBiasValue") private double exposureBiasValue;
    /**
     * GPS reference strings and coordinates are kept in separate fields exactly as received;
     * nothing here combines a reference with its coordinate.
     */
    @SerializedName("GPSProcessingMethod") private String gpsProcessingMethod;
    @SerializedName("GPSLatitudeRef") private String gpsLatitudeRef;
    @SerializedName("GPSLatitude") private double gpsLatitude;
    @SerializedName("GPSLongitudeRef") private String gpsLongitudeRef;
    @SerializedName("GPSLongitude") private double gpsLongitude;

    /**
     * The remaining text tags stay null when their key is absent.
     */
    @SerializedName("Make") private String make;
    @SerializedName("Model") private String model;
    @SerializedName("Software") private String software;
    @SerializedName("Copyright") private String copyright;
    @SerializedName("MakerNote") private String makerNote;

    public String getExifVersion() {
        return exifVersion;
    }

    public void setExifVersion(String exifVersion) {
        this.exifVersion = exifVersion;
    }

    public String getImageDescription() {
        return imageDescription;
    }

    public void setImageDescription(String imageDescription) {
        this.imageDescription = imageDescription;
    }

    /**
     * Returns the stored Date reference itself, so a caller that changes it also changes this
     * object's value.
     */
    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getColorSpace() {
        return colorSpace;
    }

    public void setColorSpace(int colorSpace) {
        this.colorSpace = colorSpace;
    }

    public int getCompression() {
        return compression;
    }

    public void setCompression(int compression) {
        this.compression = compression;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getFlash() {
        return flash;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    /**
     * Returns the primitive field boxed, so the result is never null; a missing FocalLength reads
     * back as 0.0.
     */
    public Double getFocalLength() {
        return focalLength;
    }

    /**
     * Unboxes the argument into a primitive field, so passing null throws NullPointerException.
     * The adapter only ever passes a plain double from nextDouble.
     */
    public void setFocalLength(Double focalLength) {
        this.focalLength = focalLength;
    }

    public int getWhiteBalance() {
        return whiteBalance;
    }

    public void setWhiteBalance(int whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public double getExposureTime() {
        return exposureTime;
    }

    public void setExposureTime(double exposureTime) {
        this.exposureTime = exposureTime;
    }

    /**
     * Works like getFocalLength: the result is never null and is 0.0 when unset.
     */
    public Double getFNumber() {
        return fNumber;
    }

    /**
     * Null is not allowed here either, since the value is unboxed into a double.
     */
    public void setFNumber(Double fNumber) {
        this.fNumber = fNumber;
    }

    public int getExposureProgram() {
        return exposureProgram;
    }

    public void setExposureProgram(int exposureProgram) {
        this.exposureProgram = exposureProgram;
    }

    /**
     * Accessor names use the upper-case ISO and GPS spellings while the fields are lower case, so
     * search for both forms when renaming.
     */
    public int getISOSpeedRatings() {
        return isoSpeedRatings;
    }

    public void setISOSpeedRatings(int isoSpeedRatings) {
        this.isoSpeedRatings = isoSpeedRatings;
    }

    public double getShutterSpeedValue() {
        return shutterSpeedValue;
    }

    public void setShutterSpeedValue(double shutterSpeedValue) {
        this.shutterSpeedValue = shutterSpeedValue;
    }

    public double getApertureValue() {
        return apertureValue;
    }

    public void setApertureValue(double apertureValue) {
        this.apertureValue = apertureValue;
    }

    public double getBrightnessValue() {
        return brightnessValue;
    }

    public void setBrightnessValue(double brightnessValue) {
        this.brightnessValue = brightnessValue;
    }

    public double getExposureBiasValue() {
        return exposureBiasValue;
    }

    public void setExposureBiasValue(double exposureBiasValue) {
        this.exposureBiasValue = exposureBiasValue;
    }

    public String getGPSProcessingMethod() {
        return gpsProcessingMethod;
    }

    public void setGPSProcessingMethod(String gpsProcessingMethod) {
        this.gpsProcessingMethod = gpsProcessingMethod;
    }

    public String getGPSLatitudeRef() {
        return gpsLatitudeRef;
    }

    public void setGPSLatitudeRef(String gpsLatitudeRef) {
        this.gpsLatitudeRef = gpsLatitudeRef;
    }

    public double getGPSLatitude() {
        return gpsLatitude;
    }

    public void setGPSLatitude(double gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public String getGPSLongitudeRef() {
        return gpsLongitudeRef;
    }

    public void setGPSLongitudeRef(String gpsLongitudeRef) {
        this.gpsLongitudeRef = gpsLongitudeRef;
    }

    public double getGPSLongitude() {
        return gpsLongitude;
    }

    public void setGPSLongitude(double gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSoftware() {
        return software;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public String getMakerNote() {
        return makerNote;
    }

    public void setMakerNote(String makerNote) {
        this.makerNote = makerNote;
    }
}
