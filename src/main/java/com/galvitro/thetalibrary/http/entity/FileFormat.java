/*
 * Describes a file format as a type string, a width and height that may be null, and a codec that
 * may be null. Instances are copied from the OptionsTable.FileFormat entry of the ble entity
 * package or built directly, compared field by field with equal, and passed through a Parcel; the
 * comparison and the parcel methods cover the same four fields, so a new field needs handling in
 * each.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FileFormat implements Parcelable {

    public static final Creator<FileFormat> CREATOR = new Creator<FileFormat>() {
        @Override
        public FileFormat createFromParcel(Parcel in) {
            return new FileFormat(in);
        }

        @Override
        public FileFormat[] newArray(int size) {
            return new FileFormat[size];
        }
    };

    private String type;
    private Integer width;
    private Integer height;
    private String _codec;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getCodec() {
        return _codec;
    }

    public void setCodec(String codec) {
        this._codec = codec;
    }

    /**
     * Type, height and width are compared with equals on this object's values, so a null in any of
     * them throws; codecs match when both are null or both are equal. The non-short-circuit &
     * still evaluates height and width after a mismatch, e.g. ("jpeg", 100, 50, null) against
     * ("jpeg", 100, 50, "x") is false, yet both dimensions are still checked.
     */
    public boolean equal(FileFormat fileFormat) {
        boolean equal = type.equals(fileFormat.type);

        boolean codecEqual = false;
        if (_codec == null && fileFormat._codec == null) {
            codecEqual = true;
        } else if (_codec != null && fileFormat._codec != null) {
            codecEqual = _codec.equals(fileFormat._codec);
        }

        equal = equal && codecEqual;
        equal = equal & height.equals(fileFormat.height);
        equal = equal & width.equals(fileFormat.width);
        return equal;
    }

    public FileFormat() {}

    public FileFormat(com.galvitro.thetalibrary.ble.entity.OptionsTable.FileFormat fileFormat) {
        this.type = fileFormat.getType();
        this.width = fileFormat.getWidth();
        this.height = fileFormat.getHeight();
        this._codec = fileFormat.getCodec();
    }

    public FileFormat(String type, int width, int height, String codec) {
        this.type = type;
        this.width = width;
        this.height = height;
        this._codec = codec;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // writeValue keeps a null width or height, and readValue in the Parcel constructor
        // restores it as null.
        dest.writeValue(width);
        dest.writeValue(height);
        dest.writeString(_codec);
    }

    protected FileFormat(Parcel in) {
        type = in.readString();
        width = (Integer)in.readValue(Integer.class.getClassLoader());
        height = (Integer)in.readValue(Integer.class.getClassLoader());
        _codec = in.readString();
    }
}
