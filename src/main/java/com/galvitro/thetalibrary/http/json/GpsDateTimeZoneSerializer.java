/*
 * Serializes a GpsInfo into a JSON object holding lat, lng, _altitude, _dateTimeZone and _datum; a
 * null GpsInfo gives an empty object.
 */
package com.galvitro.thetalibrary.http.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.galvitro.thetalibrary.http.entity.GpsInfo;

import java.lang.reflect.Type;

import org.joda.time.format.DateTimeFormat;

public class GpsDateTimeZoneSerializer implements JsonSerializer<GpsInfo> {
    @Override
    public JsonElement serialize(GpsInfo src, Type typeOfSrc, JsonSerializationContext context) {
        final JsonObject object = new JsonObject();

        if(src == null){
            return object;
        }

        object.add("lat", context.serialize(src.getLat()));
        object.add("lng", context.serialize(src.getLng()));
        object.add("_altitude", context.serialize(src.getAltitude()));

        // A missing time is still written, as JSON null, since Gson's JsonObject.add stores
        // JsonNull for a null value.
        if (src.getDateTimeZone() == null) {

            object.add("_dateTimeZone", null);
        } else {
            // Joda's ZZ prints the offset with a colon, giving strings like 2015:07:10
            // 11:05:18+09:00.
            final String dateTimeZone = DateTimeFormat.forPattern("yyyy:MM:dd HH:mm:ssZZ").print(src.getDateTimeZone());
            object.add("_dateTimeZone",
                    context.serialize(dateTimeZone));
        }
        object.add("_datum", context.serialize(src.getDatum()));
        return object;
    }
}
