/*
 * Gson fills these fields from the XMP object using the @SerializedName keys, and the object then
 * moves between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, two strings and then six Integers, so a change to one needs
 * the same change in the other. The Integers go through writeValue and readValue, which keep a
 * null as null.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The XMP part of camera.getMetadata's results (the GPano values of the photo).
 */
public class Xmp implements Parcelable {
    /**
     * The keys follow the XMP property names, which start with a capital letter, while the Java
     * fields keep lowercase names.
     */
    @SerializedName("ProjectionType")
    private String projectionType;
    @SerializedName("UsePanoramaViewer")
    private String usePanoramaViewer;
    @SerializedName("CroppedAreaImageWidthPixels")
    private Integer croppedAreaImageWidthPixels;
    @SerializedName("CroppedAreaImageHeightPixels")
    private Integer croppedAreaImageHeightPixels;
    @SerializedName("FullPanoWidthPixels")
    private Integer fullPanoWidthPixels;
    @SerializedName("FullPanoHeightPixels")
    private Integer fullPanoHeightPixels;
    @SerializedName("CroppedAreaLeftPixels")
    private Integer croppedAreaLeftPixels;
    @SerializedName("CroppedAreaTopPixels")
    private Integer croppedAreaTopPixels;

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.projectionType);
        dest.writeString(this.usePanoramaViewer);
        // writeValue tags each value with its type, so a null Integer comes back as null, which
        // writeInt could not carry.
        dest.writeValue(this.croppedAreaImageWidthPixels);
        dest.writeValue(this.croppedAreaImageHeightPixels);
        dest.writeValue(this.fullPanoWidthPixels);
        dest.writeValue(this.fullPanoHeightPixels);
        dest.writeValue(this.croppedAreaLeftPixels);
        dest.writeValue(this.croppedAreaTopPixels);
    }

    protected Xmp(Parcel in) {
        this.projectionType = in.readString();
        this.usePanoramaViewer = in.readString();
        // readValue needs a class loader to rebuild the value, so Integer's loader is passed; the
        // cast holds because only Integers or nulls were written at these positions.
        this.croppedAreaImageWidthPixels = (Integer) in.readValue(Integer.class.getClassLoader());
        this.croppedAreaImageHeightPixels = (Integer) in.readValue(Integer.class.getClassLoader());
        this.fullPanoWidthPixels = (Integer) in.readValue(Integer.class.getClassLoader());
        this.fullPanoHeightPixels = (Integer) in.readValue(Integer.class.getClassLoader());
        this.croppedAreaLeftPixels = (Integer) in.readValue(Integer.class.getClassLoader());
        this.croppedAreaTopPixels = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android calls CREATOR to rebuild Xmp objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Xmp> CREATOR = new Parcelable.Creator<Xmp>() {
        @Override
        public Xmp createFromParcel(Parcel source) {
            return new Xmp(source);
        }

        @Override
        public Xmp[] newArray(int size) {
            return new Xmp[size];
        }
    };
}
