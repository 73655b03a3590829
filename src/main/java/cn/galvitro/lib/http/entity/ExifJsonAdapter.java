/*
 * Turns one JSON object into an Exif by walking its tokens. Each name is compared against a fixed
 * set of keys; its value is read with the reader call that fits the field's type and passed to the
 * matching setter, and the value of any other key is skipped. DateTime text is parsed with a local
 * formatter and left unset when it does not match. Input that is not an object yields an Exif with
 * every field at its default.
 */
package cn.galvitro.lib.http.entity;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExifJsonAdapter extends TypeAdapter<Exif> {
    @Override public void write(JsonWriter out, Exif value) throws IOException {
    }

    @Override public Exif read(JsonReader in) throws IOException {
        // A fresh formatter on each call keeps SimpleDateFormat, which holds mutable parsing
        // state, from being shared between threads. It uses the device's default locale and its
        // default time zone, so the same text can map to different instants on different devices.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());

        Exif exif = new Exif();
        // Only a leading object is read; for any other token nothing is read and an all-default
        // Exif is returned.
        JsonToken token = in.peek();
        if (token.equals(JsonToken.BEGIN_OBJECT)) {
            in.beginObject();
            // Loops until the closing brace, taking one name and its value on each pass. A value
            // of the wrong type for its setter, such as non-numeric text under ImageWidth, makes
            // the reader throw and aborts the whole read.
            while (!in.peek().equals(JsonToken.END_OBJECT)) {
                if (in.peek().equals(JsonToken.NAME)) {
                    String name = in.nextName();
                    if (name.equals("ExifVersion")) {
                        exif.setExifVersion(in.nextString());
                    } else if (name.equals("ImageDescription")) {
                        exif.setImageDescription(in.nextString());
                    } else if (name.equals("DateTime")) {
                        String dateString = in.nextString();
                        try {
                            // Text in another layout, for example with dashes between the date
                            // parts, throws ParseException, which is handled below.
                            Date date = simpleDateFormat.parse(dateString);
                            exif.setDateTime(date);
                        } catch (ParseException e) {
                            // Logs a warning and goes on, so a bad DateTime leaves dateTime null
                            // while the remaining keys are still read.
                            Log.w("THETA_LOG", "ExifJsonAdapter failed to parse DateTime.");
                        }
                    } else if (name.equals("ImageWidth")) {
                        // nextInt throws for a fractional number such as 1.5, because the value
                        // must fit an int exactly.
                        exif.setImageWidth(in.nextInt());
                    } else if (name.equals("ImageHeight")) {
                        exif.setImageHeight(in.nextInt());
                    } else if (name.equals("ColorSpace")) {
                        exif.setColorSpace(in.nextInt());
                    } else if (name.equals("Compression")) {
                        exif.setCompression(in.nextInt());
                    } else if (name.equals("Orientation")) {
                        exif.setOrientation(in.nextInt());
                    } else if (name.equals("Flash")) {
                        exif.setFlash(in.nextInt());
                    } else if (name.equals("FocalLength")) {
                        exif.setFocalLength(in.nextDouble());
                    } else if (name.equals("WhiteBalance")) {
                        exif.setWhiteBalance(in.nextInt());
                    } else if (name.equals("ExposureTime")) {
                        exif.setExposureTime(in.nextDouble());
                    } else if (name.equals("FNumber")) {
                        exif.setFNumber(in.nextDouble());
                    } else if (name.equals("ExposureProgram")) {
                        exif.setExposureProgram(in.nextInt());
                    } else if (name.equals("ISOSpeedRatings")) {
                        exif.setISOSpeedRatings(in.nextInt());
                    } else if (name.equals("ShutterSpeedValue")) {
                        exif.setShutterSpeedValue(in.nextDouble());
                    } else if (name.equals("ApertureValue")) {
                        exif.setApertureValue(in.nextDouble());
                    } else if (name.equals("BrightnessValue")) {
                        exif.setBrightnessValue(in.nextDouble());
                    } else if (name.equals("ExposureBiasValue")) {
                        exif.setExposureBiasValue(in.nextDouble());
                    } else if (name.equals("GPSProcessingMethod")) {
                        exif.setGPSProcessingMethod(in.nextString());
                    } else if (name.equals("GPSLatitudeRef")) {
                        exif.setGPSLatitudeRef(in.nextString());
                    } else if (name.equals("GPSLatitude")) {
                        exif.setGPSLatitude(in.nextDouble());
                    } else if (name.equals("GPSLongitudeRef")) {
                        exif.setGPSLongitudeRef(in.nextString());
                    } else if (name.equals("GPSLongitude")) {
                        exif.setGPSLongitude(in.nextDouble());
                    } else if (name.equals("Make")) {
                        exif.setMake(in.nextString());
                    } else if (name.equals("Model")) {
                        exif.setModel(in.nextString());
                    } else if (name.equals("Software")) {
                        exif.setSoftware(in.nextString());
                    } else if (name.equals("Copyright")) {
                        exif.setCopyright(in.nextString());
                    } else if (name.equals("MakerNote")) {
                        exif.setMakerNote(in.nextString());
                    } else {
                        // Consumes the value of an unknown key, including nested objects or
                        // arrays, so the next pass starts at a name again.
                        in.skipValue();
                    }
                }
            }
            // Consumes the closing brace so the caller's reader carries on after this object.
            in.endObject();
        }

        return exif;
    }

}
