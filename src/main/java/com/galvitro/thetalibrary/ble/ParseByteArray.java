/*
 * Encodes numbers, dates, time-shift settings and GPS positions as byte arrays for BLE writes,
 * with every multi-byte number little-endian. fromGpsInfo reuses fromDate for its trailing date,
 * so both share one date layout. The class holds no state, and all its methods are static.
 */
package com.galvitro.thetalibrary.ble;

import com.galvitro.thetalibrary.ble.entity.OptionsTable;
import com.galvitro.thetalibrary.http.entity.GpsInfo;
import com.galvitro.thetalibrary.http.entity.TimeShift;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Values turned into the little-endian bytes written to the camera's BLE characteristics, in the
 * layouts BleConverter reads back.
 */
public class ParseByteArray {

    /**
     * The private constructor keeps this a static-only holder that cannot be instantiated.
     */
    private ParseByteArray() {
    }

    public static byte[] fromByte(byte value) {
        return new byte[]{value};
    }

    public static byte[] fromShort(short value) {
        // The low byte comes first: for example, (short) 0x0102 becomes {0x02, 0x01}.
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(value).array();
    }

    public static byte[] fromInt(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    /**
     * The year (2 bytes), month, day, hour, minute and second in the phone's time zone, then the
     * name of that time zone (UTF-8).
     */
    public static byte[] fromDate(Date date) {
        // Calendar.getInstance() uses the device's default time zone, so the fields written are
        // local wall-clock values, not UTC.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // This is exactly seven bytes: two for the year, low byte first, then five single bytes.
        // Calendar months are zero-based, so the +1 makes January 1.
        ByteBuffer buffer = ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) calendar.get(Calendar.YEAR))
                .put((byte) (calendar.get(Calendar.MONTH) + 1))
                .put((byte) calendar.get(Calendar.DAY_OF_MONTH))
                .put((byte) calendar.get(Calendar.HOUR_OF_DAY))
                .put((byte) calendar.get(Calendar.MINUTE))
                .put((byte) calendar.get(Calendar.SECOND));
        TimeZone timeZone = calendar.getTimeZone();
        // getOffset includes any daylight-saving shift at that instant. Dividing milliseconds by
        // 3600000.0 gives hours as a double, so an offset of +5:30 becomes 5.5 and half-hour zones
        // can still be looked up.
        OptionsTable.TimeZoneEnum zone = OptionsTable.TimeZoneEnum.idOf(timeZone.getOffset(date.getTime()) / 3600000.0);
        // The Java zone ID is used when the table has no entry for the offset or its entry has an
        // empty name.
        String zoneName = (zone != null && !zone.getName().isEmpty()) ? zone.getName() : timeZone.getID();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The UTF-8 name follows the seven fixed bytes with no length prefix or terminator, so a
        // reader must treat the rest of the value as the name.
        out.write(buffer.array(), 0, 7);
        byte[] name = zoneName.getBytes(StandardCharsets.UTF_8);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    /**
     * The first shooting side, then the interval.
     */
    public static byte[] fromTimeShift(TimeShift timeShift) {
        // Each Integer is narrowed to one byte, so only its low eight bits are sent.
        return new byte[]{timeShift.getFirstShootingKey().byteValue(), timeShift.getInterval().byteValue()};
    }

    /**
     * Latitude, longitude and altitude (8-byte doubles), then the date as fromDate writes it
     * when the position has one.
     */
    public static byte[] fromGpsInfo(GpsInfo gpsInfo) {
        // Three 8-byte doubles fill the 24 bytes exactly.
        ByteBuffer buffer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
                .putDouble(gpsInfo.getLat())
                .putDouble(gpsInfo.getLng())
                .putDouble(gpsInfo.getAltitude());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(buffer.array(), 0, 24);
        // Without a date the result is just the 24 bytes. With one, it is 24 bytes, plus
        // fromDate's 7 fixed bytes, plus the length of the zone name.
        if (gpsInfo.getDateTimeZone() != null) {
            byte[] date = fromDate(gpsInfo.getDateTimeZone().toDate());
            out.write(date, 0, date.length);
        }
        return out.toByteArray();
    }
}
