/*
 * Carries one image's metadata (version, description, capture time, dimensions, exposure settings,
 * GPS position and camera details) as plain fields with getters and setters. The class-level
 * adapter annotation makes Gson build instances through ExifJsonAdapter, which fills the fields by
 * calling the setters below. For passing between Android components, writeToParcel and the Parcel
 * constructor flatten and restore every field in one fixed sequence, so the two must always change
 * together.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson uses the named adapter for this type instead of mapping fields by reflection, so a JSON
 * name change must be made in the adapter's name checks; its read path does not consult the
 * SerializedName annotations here.
 */
@JsonAdapter(ExifJsonAdapter.class)
public class Exif implements Parcelable {
    /**
     * Parcelable factory: createFromParcel hands the parcel to the protected constructor, which
     * reads fields in the sequence writeToParcel wrote them, and newArray only allocates an empty
     * array of the requested size.
     */
    public static final Creator<Exif> CREATOR = new Creator<Exif>() {
        @Override
        public Exif createFromParcel(Parcel in) {
            return new Exif(in);
        }

        @Override
        public Exif[] newArray(int size) {
            return new Exif[size];
        }
    };

    // version
    @SerializedName("ExifVersion")
    private String exifVersion;

    @SerializedName("ImageDescription")
    private String imageDescription;

    /**
     * Stays null when the JSON has no DateTime member or its text fails to parse; the parcel code
     * encodes that null as -1.
     */
    @SerializedName("DateTime")
    private Date dateTime;

    // exif tag
    @SerializedName("ImageWidth")
    private int imageWidth;

    /**
     * Like the other numeric fields, this is a primitive, so a tag missing from the JSON leaves it
     * at 0 (0.0 for the doubles), and a stored 0 cannot be told apart from an absent value.
     */
    @SerializedName("ImageHeight")
    private int imageHeight;

    @SerializedName("ColorSpace")
    private int colorSpace;

    @SerializedName("Compression")
    private int compression;

    @SerializedName("Orientation")
    private int orientation;

    @SerializedName("Flash")
    private int flash;

    @SerializedName("FocalLength")
    private double focalLength;

    @SerializedName("WhiteBalance")
    private int whiteBalance;

    @SerializedName("ExposureTime")
    private double exposureTime;

    @SerializedName("FNumber")
    private double fNumber;

    @SerializedName("ExposureProgram")
    private int exposureProgram;

    @SerializedName("ISOSpeedRatings")
    private int isoSpeedRatings;

    @SerializedName("ShutterSpeedValue")
    private double shutterSpeedValue;

    @SerializedName("ApertureValue")
    private double apertureValue;

    @SerializedName("BrightnessValue")
    private double brightnessValue;

    @SerializedName("ExposureBiasValue")
    private double exposureBiasValue;

    // GPS
    @SerializedName("GPSProcessingMethod")
    private String gpsProcessingMethod;

    @SerializedName("GPSLatitudeRef")
    private String gpsLatitudeRef;

    /**
     * Stored as a bare number; the reference string in gpsLatitudeRef is kept separately and is
     * not applied to this value anywhere in this class.
     */
    @SerializedName("GPSLatitude")
    private double gpsLatitude;

    @SerializedName("GPSLongitudeRef")
    private String gpsLongitudeRef;

    @SerializedName("GPSLongitude")
    private double gpsLongitude;

    // other
    @SerializedName("Make")
    private String make;

    @SerializedName("Model")
    private String model;

    @SerializedName("Software")
    private String software;

    @SerializedName("Copyright")
    private String copyright;

    @SerializedName("MakerNote")
    private String makerNote;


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
     * Boxes the primitive field, so the result is never null; it is 0.0 when no FocalLength was
     * read.
     */
    public Double getFocalLength() {
        return focalLength;
    }

    /**
     * Unboxes into a primitive field, so passing null throws NullPointerException; the adapter
     * passes a parsed double, which is never null.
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
     * Same boxing as getFocalLength: never null, and 0.0 when FNumber was absent.
     */
    public Double getFNumber() {
        return fNumber;
    }

    /**
     * Null throws NullPointerException on unboxing, as with setFocalLength.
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

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in declaration order; a field added later must be written here and read
     * at the matching position in the Parcel constructor, otherwise every value after it is read
     * from the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(exifVersion);
        dest.writeString(imageDescription);
        // A null date is written as -1; otherwise the epoch milliseconds go in, e.g. 1000 for one
        // second after the epoch.
        dest.writeLong(dateTime != null ? dateTime.getTime() : -1);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeInt(colorSpace);
        dest.writeInt(compression);
        dest.writeInt(orientation);
        dest.writeInt(flash);
        dest.writeDouble(focalLength);
        dest.writeInt(whiteBalance);
        dest.writeDouble(exposureTime);
        dest.writeDouble(fNumber);
        dest.writeInt(exposureProgram);
        dest.writeInt(isoSpeedRatings);
        dest.writeDouble(shutterSpeedValue);
        dest.writeDouble(apertureValue);
        dest.writeDouble(brightnessValue);
        dest.writeDouble(exposureBiasValue);
        dest.writeString(gpsProcessingMethod);
        dest.writeString(gpsLatitudeRef);
        dest.writeDouble(gpsLatitude);
        dest.writeString(gpsLongitudeRef);
        dest.writeDouble(gpsLongitude);
        dest.writeString(make);
        dest.writeString(model);
        dest.writeString(software);
        dest.writeString(copyright);
        dest.writeString(makerNote);
    }

    /**
     * No-argument constructor used by ExifJsonAdapter, which starts from all defaults and fills
     * fields one setter at a time.
     */
    public Exif() {}


    /**
     * Reads back exactly the sequence writeToParcel produced; reordering either side shifts every
     * later value, so an int could be read from part of a double's bytes.
     */
    protected Exif(Parcel in) {
        exifVersion = in.readString();
        imageDescription = in.readString();
        long tmpDateTime = in.readLong();
        // -1 is mapped back to null, mirroring the encoding in writeToParcel.
        dateTime = tmpDateTime == -1 ? null : new Date(tmpDateTime);
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        colorSpace = in.readInt();
        compression = in.readInt();
        orientation = in.readInt();
        flash = in.readInt();
        focalLength = in.readDouble();
        whiteBalance = in.readInt();
        exposureTime = in.readDouble();
        fNumber = in.readDouble();
        exposureProgram = in.readInt();
        isoSpeedRatings = in.readInt();
        shutterSpeedValue = in.readDouble();
        apertureValue = in.readDouble();
        brightnessValue = in.readDouble();
        exposureBiasValue = in.readDouble();
        gpsProcessingMethod = in.readString();
        gpsLatitudeRef = in.readString();
        gpsLatitude = in.readDouble();
        gpsLongitudeRef = in.readString();
        gpsLongitude = in.readDouble();
        make = in.readString();
        model = in.readString();
        software = in.readString();
        copyright = in.readString();
        makerNote = in.readString();
    }

}
