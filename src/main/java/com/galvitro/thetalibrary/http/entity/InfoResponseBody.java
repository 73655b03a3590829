/*
 * Holds a reply body describing a device: identity strings, a nested EndPoints object, GPS and
 * gyro flags, an uptime count and a list of API names, alongside whatever CommandsResponseBody
 * carries. Plain getters and setters fill and read the fields. The Parcelable members let Android
 * copy the object between components: writeToParcel flattens the fields in a fixed order, and the
 * protected Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class InfoResponseBody extends CommandsResponseBody implements Parcelable {
    private String manufacturer;
    private String model;
    private String serialNumber;
    private String _wlanMacAddress;
    private String firmwareVersion;
    private String supportUrl;
    private EndPoints endpoints;
    private boolean gps;
    private boolean gyro;
    private int uptime;
    private String[] api;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getWlanMacAddress() {
        return _wlanMacAddress;
    }

    public void setWlanMacAddress(String mac) {
        _wlanMacAddress = mac;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public EndPoints getEndpoints() {
        return endpoints;
    }

    public void setEndpoints(EndPoints endpoints) {
        this.endpoints = endpoints;
    }

    public boolean isGps() {
        return gps;
    }

    public void setGps(boolean gps) {
        this.gps = gps;
    }

    public boolean isGyro() {
        return gyro;
    }

    public void setGyro(boolean gyro) {
        this.gyro = gyro;
    }

    public int getUptime() {
        return uptime;
    }

    public void setUptime(int uptime) {
        this.uptime = uptime;
    }

    public String[] getApi() {
        return api;
    }

    public void setApi(String[] api) {
        this.api = api;
    }

    public InfoResponseBody() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these eleven writes is the parcel layout. The Parcel constructor must read
        // the same types in the same sequence, or every later field is read from the wrong bytes.
        dest.writeString(this.manufacturer);
        dest.writeString(this.model);
        dest.writeString(this.serialNumber);
        dest.writeString(this._wlanMacAddress);
        dest.writeString(this.firmwareVersion);
        dest.writeString(this.supportUrl);
        // writeParcelable records the EndPoints class along with its data, so the reader has to
        // supply a class loader that can find EndPoints.
        dest.writeParcelable(this.endpoints, flags);
        // Each boolean goes in as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.gps ? (byte) 1 : (byte) 0);
        dest.writeByte(this.gyro ? (byte) 1 : (byte) 0);
        dest.writeInt(this.uptime);
        dest.writeStringArray(this.api);
    }

    /**
     * Mirrors writeToParcel with eleven reads in the same order and of the same types. Adding a
     * field means adding it at the same position in both methods.
     */
    protected InfoResponseBody(Parcel in) {
        this.manufacturer = in.readString();
        this.model = in.readString();
        this.serialNumber = in.readString();
        _wlanMacAddress = in.readString();
        this.firmwareVersion = in.readString();
        this.supportUrl = in.readString();
        this.endpoints = in.readParcelable(EndPoints.class.getClassLoader());
        this.gps = in.readByte() != 0;
        this.gyro = in.readByte() != 0;
        this.uptime = in.readInt();
        this.api = in.createStringArray();
    }

    /**
     * Android rebuilds instances through this static field, which must be named CREATOR.
     * createFromParcel delegates to the protected constructor, and newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<InfoResponseBody> CREATOR = new Creator<InfoResponseBody>() {
        @Override
        public InfoResponseBody createFromParcel(Parcel source) {
            return new InfoResponseBody(source);
        }

        @Override
        public InfoResponseBody[] newArray(int size) {
            return new InfoResponseBody[size];
        }
    };
}
