/*
 * Writes a Date as the text of ThetaController.CAPTURE_DATE_FORMAT followed by the device's
 * current UTC offset. It reads strings laid out as year:month:day hour:minute:second plus an
 * offset, such as 2015:07:10 11:05:18+09:00. Both directions take the offset from
 * getDefaultTimeZone.
 */
package com.galvitro.thetalibrary.http.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.galvitro.thetalibrary.ThetaController;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日時を端末のタイムゾーン付きの文字列と相互に変換します。
 */
public class DateTimeZoneAdapter extends TypeAdapter<Date> {

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        // Formats with a clone so the shared static DateFormat's mutable state is not touched.
        final String formatString =
                ((DateFormat) ThetaController.CAPTURE_DATE_FORMAT.clone()).format(value);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        final String time_zone = getDefaultTimeZone();

        out.value(formatString + time_zone);
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        final String dateStr = in.nextString();

        if (dateStr.isEmpty()) {
            return null;
        }

        // A limit of six leaves the offset on the last piece, e.g. 18+09:00; only its first two
        // characters become seconds, so the incoming offset is dropped.
        String dateTime[] = dateStr.split("(:| )", 6);
        final int year = Integer.valueOf(dateTime[0]);
        // Calendar months are zero-based, so 07 becomes 6.
        final int month = Integer.valueOf(dateTime[1]) - 1;
        final int day = Integer.valueOf(dateTime[2]);
        final int hour = Integer.valueOf(dateTime[3]);
        final int minute = Integer.valueOf(dateTime[4]);
        final int second = Integer.valueOf(dateTime[5].substring(0, 2));

        final String time_zone = getDefaultTimeZone();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, second);

        if(!"+00:00".equals(time_zone)){
            calendar.setTimeZone(TimeZone.getTimeZone("GMT" + time_zone));
        }
        else{
            calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        }


        return calendar.getTime();
    }

    private String getDefaultTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();

        int rawOffset = timeZone.getRawOffset();
        // Daylight saving is added only if it is in effect now, not at the date being converted.
        if (timeZone.useDaylightTime() && timeZone.inDaylightTime(new Date())) {
            rawOffset += timeZone.getDSTSavings();
        }
        final String flag = (rawOffset >= 0) ? "+" : "-";

        final int millis = Math.abs(rawOffset);
        // E.g. an offset of -12600000 ms gives 3 hours, 30 minutes and the result -03:30.
        final int hour_offset = millis / (60 * 60 * 1000);
        final int minute_offset = (millis % (60 * 60 * 1000)) / (60 * 1000);

        final String seconds =String.format("%02d:%02d", hour_offset, minute_offset);

        return flag + seconds;
    }
}
