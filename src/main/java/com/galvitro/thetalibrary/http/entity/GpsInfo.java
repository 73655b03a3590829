/*
 * Holds a position (latitude, longitude, altitude), a fixed datum string and a Joda DateTime that
 * may be null, with a shared DISABLED_GPS instance and Parcel support. Only the three coordinates
 * and the time's instant are parcelled; the datum is a constant and is never written.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class GpsInfo implements Parcelable {

    /**
     * DISABLED_GPS uses this value for both latitude and longitude, with altitude 0 and no time;
     * it is one shared instance, so its setters change it for every holder of the reference.
     */
    private static final int VALUE_DISABLED = 65535;
    public static final GpsInfo DISABLED_GPS = new GpsInfo(VALUE_DISABLED, VALUE_DISABLED, 0, null);

    public static final Creator<GpsInfo> CREATOR = new Creator<GpsInfo>() {
        @Override
        public GpsInfo createFromParcel(Parcel in) {
            return new GpsInfo(in);
        }

        @Override
        public GpsInfo[] newArray(int size) {
            return new GpsInfo[size];
        }
    };

    private double lat;
    private double lng;
    private double _altitude;
    /**
     * Never parcelled; as a final initialised field it holds "WGS84" again after being read from a
     * Parcel.
     */
    private final String _datum = "WGS84";
    private DateTime _dateTimeZone;

    public GpsInfo(double lat, double lng, double altitude, DateTime dateTimeZone) {
        this.lat = lat;
        this.lng = lng;
        this._altitude = altitude;
        this._dateTimeZone = dateTimeZone;
    }

    protected GpsInfo(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
        _altitude = in.readDouble();
        long tmpDateTimeZone = in.readLong();
        // -1 means no time; any other value is taken as epoch milliseconds, and the rebuilt
        // DateTime carries the default time zone rather than the zone it was written with.
        _dateTimeZone = tmpDateTimeZone == -1 ? null : new DateTime(tmpDateTimeZone);
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getAltitude() {
        return _altitude;
    }

    public void setAltitude(double _altitude) {
        this._altitude = _altitude;
    }

    public String getDatum() {
        return _datum;
    }

    public DateTime getDateTimeZone() {
        return _dateTimeZone;
    }

    public void setDateTimeZone(DateTime _dateTimeZone) {
        this._dateTimeZone = _dateTimeZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeDouble(_altitude);
        dest.writeLong(_dateTimeZone != null ? _dateTimeZone.getMillis() : -1);
    }
}
