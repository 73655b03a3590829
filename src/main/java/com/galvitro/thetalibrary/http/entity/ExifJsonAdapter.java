/*
 * Turns a JSON object into an Exif by reading each member name, matching it against a fixed set of
 * tag names, and passing the converted value to the matching Exif setter. The DateTime text is
 * parsed with a copy of the capture date format held by ThetaController; a parse failure is logged
 * and leaves the date null. Names outside the set are skipped whole, and serialization emits
 * nothing.
 */
package com.galvitro.thetalibrary.http.entity;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.galvitro.thetalibrary.ThetaController;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import timber.log.Timber;

/**
 * Attached to Exif by its class-level annotation, so Gson calls read whenever it deserializes that
 * type.
 */
public class ExifJsonAdapter extends TypeAdapter<Exif> {
    @Override
    public Exif read(JsonReader reader) throws IOException {
        Exif exif = new Exif();
        // If the next token is not the start of an object, the method returns a fresh Exif with
        // every field at its default.
        if (reader.peek().equals(JsonToken.BEGIN_OBJECT)) {
            reader.beginObject();

            // Each pass consumes one name and its value, so the loop ends when the closing brace
            // is next; a JSON null for a handled name, or a value like 1.5 where an int is read,
            // makes the reader throw and aborts the whole read.
            while (!reader.peek().equals(JsonToken.END_OBJECT)) {
                if (reader.peek().equals(JsonToken.NAME)) {
                    String name = reader.nextName();
                    if (name.equals("ExifVersion")) {
                        exif.setExifVersion(reader.nextString());
                    } else if (name.equals("ImageDescription")) {
                        exif.setImageDescription(reader.nextString());
                    } else if (name.equals("DateTime")) {
                        String time = reader.nextString();
                        try {
                            // Each parse uses its own copy of the shared format object; a
                            // SimpleDateFormat is not safe to share across threads parsing at once.
                            DateFormat format = (DateFormat) ThetaController.CAPTURE_DATE_FORMAT.clone();
                            // The accepted pattern is whatever CAPTURE_DATE_FORMAT holds; text
                            // that does not match raises ParseException, caught below.
                            Date date = format.parse(time);
                            exif.setDateTime(date);
                        } catch (ParseException e) {
                            // Only a warning is logged; reading continues with the remaining
                            // members and dateTime stays unset.
                            Timber.w("ExifJsonAdapter failed to parse DateTime.");
                        }
                    } else if (name.equals("ImageWidth")) {
                        // nextInt also accepts a quoted number, so both "5376" and 5376 set the
                        // width to 5376.
                        exif.setImageWidth(reader.nextInt());
                    } else if (name.equals("ImageHeight")) {
                        exif.setImageHeight(reader.nextInt());
                    } else if (name.equals("ColorSpace")) {
                        exif.setColorSpace(reader.nextInt());
                    } else if (name.equals("Compression")) {
                        exif.setCompression(reader.nextInt());
                    } else if (name.equals("Orientation")) {
                        exif.setOrientation(reader.nextInt());
                    } else if (name.equals("Flash")) {
                        exif.setFlash(reader.nextInt());
                    } else if (name.equals("FocalLength")) {
                        exif.setFocalLength(reader.nextDouble());
                    } else if (name.equals("WhiteBalance")) {
                        exif.setWhiteBalance(reader.nextInt());
                    } else if (name.equals("ExposureTime")) {
                        exif.setExposureTime(reader.nextDouble());
                    } else if (name.equals("FNumber")) {
                        exif.setFNumber(reader.nextDouble());
                    } else if (name.equals("ExposureProgram")) {
                        exif.setExposureProgram(reader.nextInt());
                    } else if (name.equals("ISOSpeedRatings")) {
                        exif.setISOSpeedRatings(reader.nextInt());
                    } else if (name.equals("ShutterSpeedValue")) {
                        exif.setShutterSpeedValue(reader.nextDouble());
                    } else if (name.equals("ApertureValue")) {
                        exif.setApertureValue(reader.nextDouble());
                    } else if (name.equals("BrightnessValue")) {
                        exif.setBrightnessValue(reader.nextDouble());
                    } else if (name.equals("ExposureBiasValue")) {
                        exif.setExposureBiasValue(reader.nextDouble());
                    } else if (name.equals("GPSProcessingMethod")) {
                        exif.setGPSProcessingMethod(reader.nextString());
                    } else if (name.equals("GPSLatitudeRef")) {
                        exif.setGPSLatitudeRef(reader.nextString());
                    } else if (name.equals("GPSLatitude")) {
                        exif.setGPSLatitude(reader.nextDouble());
                    } else if (name.equals("GPSLongitudeRef")) {
                        exif.setGPSLongitudeRef(reader.nextString());
                    } else if (name.equals("GPSLongitude")) {
                        exif.setGPSLongitude(reader.nextDouble());
                    } else if (name.equals("Make")) {
                        exif.setMake(reader.nextString());
                    } else if (name.equals("Model")) {
                        exif.setModel(reader.nextString());
                    } else if (name.equals("Software")) {
                        exif.setSoftware(reader.nextString());
                    } else if (name.equals("Copyright")) {
                        exif.setCopyright(reader.nextString());
                    } else if (name.equals("MakerNote")) {
                        exif.setMakerNote(reader.nextString());
                    } else {
                        // Unrecognised members are skipped value and all, nested objects or arrays
                        // included, so reading stays aligned on the next name.
                        reader.skipValue();
                    }
                }
            }

            // Consumes the closing brace so the enclosing reader can continue after this object.
            reader.endObject();
        }

        return exif;
    }

    /**
     * Writes no tokens, so Gson cannot turn an Exif back into JSON through this adapter.
     */
    @Override
    public void write(JsonWriter out, Exif value) throws IOException {
        // Empty
    }
}
