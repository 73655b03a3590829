/*
 * Reads image metadata with ExifInterface and Sanselan and packs it into value objects: a
 * thumbnail as a bitmap or bytes, a short set of EXIF entries, a full ExifObject with GPS
 * converted to signed decimal degrees, and panorama fields from the XMP packet. Every public
 * method catches IOException (getXmp also catches parse errors), logs it with Timber and returns
 * null rather than throwing. The methods are static and share no state, so each call reopens the
 * file.
 */
package com.galvitro.exiflibrary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.galvitro.exiflibrary.DngExif;
import com.galvitro.exiflibrary.values.exif.ExifEntries;
import com.galvitro.providerlibrary.common.objects.ExifObject;
import com.galvitro.providerlibrary.common.objects.XmpObject;
import com.galvitro.providerlibrary.common.values.FileFormatType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

public class Metadata {

    /**
     * Gives null when the file can't be read, and ExifInterface also returns null when the file
     * holds no thumbnail.
     */
    public static Bitmap getThumbnailBitmap(String path) {
        Bitmap bitmap = null;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            bitmap = exifInterface.getThumbnailBitmap();
        } catch (IOException e) {
            Timber.e(e);
        }
        return bitmap;
    }

    /**
     * The branch is chosen from the path's extension. IMAGE files are read directly. Every other
     * type goes through DngExif, whose JPEG is parsed from memory to get the thumbnail bytes.
     */
    public static byte[] getThumbnail(Context context, String path) {
        FileFormatType fileFormatType = FileFormatType.getValueExtension(path);
        if (fileFormatType == FileFormatType.IMAGE) {
            try {
                ExifInterface exifInterface = new ExifInterface(path);
                return exifInterface.getThumbnail();
            } catch (IOException e) {
                Timber.e(e);
            }
        } else {
            try {
                DngExif dngExif = new DngExif(context, path, false);
                ExifInterface exifInterface = new ExifInterface(new ByteArrayInputStream(dngExif.getJpeg()));
                return exifInterface.getThumbnail();
            } catch (IOException e) {
                Timber.e(e);
            }
        }

        return null;
    }

    /**
     * Reads only the date-time and the pixel dimensions; a missing width or length becomes 0 and a
     * missing date-time stays null.
     */
    public static ExifEntries getEntries(String path) {
        ExifEntries exifEntries = null;
        try {
            ExifInterface exifInterface = new ExifInterface(path);

            String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            int imageWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            int imageLength = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);

            exifEntries = new ExifEntries(dateTime, imageWidth, imageLength);
        } catch (IOException e) {
            Timber.e(e);
        }
        return exifEntries;
    }

    /**
     * Integer and double tags fall back to 0 when absent, while string tags are null when absent.
     * Values reach the ExifObject constructor by position, so the argument order must match that
     * constructor.
     */
    public static ExifObject getExif(String path) {
        ExifObject exifObject = null;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            String version = exifInterface.getAttribute(ExifInterface.TAG_EXIF_VERSION);
            String description = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
            String dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            int imageWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            int imageLength = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            int colorSpace = exifInterface.getAttributeInt(ExifInterface.TAG_COLOR_SPACE, 0);

            int compression = exifInterface.getAttributeInt(ExifInterface.TAG_COMPRESSION, 0);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            int flash = exifInterface.getAttributeInt(ExifInterface.TAG_FLASH, 0);
            double focalLength = exifInterface.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0);
            int white = exifInterface.getAttributeInt(ExifInterface.TAG_WHITE_BALANCE, 0);
            double exposureTime = exifInterface.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, 0);
            double fNumber = exifInterface.getAttributeDouble(ExifInterface.TAG_F_NUMBER, 0);
            int exposureProgram = exifInterface.getAttributeInt(ExifInterface.TAG_EXPOSURE_PROGRAM, 0);
            int iso = exifInterface.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 0);
            double aperture = exifInterface.getAttributeDouble(ExifInterface.TAG_APERTURE_VALUE, 0);
            double brightness = exifInterface.getAttributeDouble(ExifInterface.TAG_BRIGHTNESS_VALUE, 0);
            double exposureBias = exifInterface.getAttributeDouble(ExifInterface.TAG_EXPOSURE_BIAS_VALUE, 0);

            // Raw GPS strings and their refs; the ref decides the sign in
            // convertRationalLatLonToFloat.
            String latRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String lat = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String longRef = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            String lon = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

            String make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            String software = exifInterface.getAttribute(ExifInterface.TAG_SOFTWARE);
            String copyright = exifInterface.getAttribute(ExifInterface.TAG_COPYRIGHT);

            // Each coordinate is passed both as its ref string and as signed degrees; a missing or
            // malformed coordinate yields null for that field only.
            exifObject = new ExifObject(
                    version, description, dateTime, imageWidth, imageLength, colorSpace, compression, orientation, flash, focalLength, white, exposureTime, fNumber, exposureProgram, iso, aperture, brightness, exposureBias,
                    latRef, convertRationalLatLonToFloat(lat, latRef), longRef, convertRationalLatLonToFloat(lon, longRef), make, model, software, copyright);
        } catch (IOException e) {
            Timber.e(e);
        }
        return exifObject;
    }

    /**
     * Expects the EXIF "d/1,m/1,s/100" rational form. Degrees are truncated to whole numbers;
     * minutes and seconds keep fractions. Example: "35/1,30/1,1800/100" gives 35 + 30/60 +
     * 18/3600 ≈ 35.505.
     */
    private static Float convertRationalLatLonToFloat(String latLonImage, String ref) {
        // If either part is missing the result is null, so a coordinate without its ref is dropped
        // rather than given a sign.
        if (TextUtils.isEmpty(latLonImage) || TextUtils.isEmpty(ref)) {
            return null;
        }

        try {
            // Fewer than three comma parts or a part without "/" throws
            // ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException;
            // both land in the catch below and give null. A zero denominator does not throw,
            // because float division yields infinity or NaN.
            String[] latLong = latLonImage.split(",");
            String[] degree = latLong[0].split("/");
            // The cast truncates toward zero, so "71/2" degrees becomes 35, not 35.5.
            int d1 = (int) (Float.parseFloat(degree[0].trim()) / Float.parseFloat(degree[1].trim()));
            String[] minute = latLong[1].split("/");
            float m1 = Float.parseFloat(minute[0].trim()) / Float.parseFloat(minute[1].trim());
            String[] second = latLong[2].split("/");
            float s1 = Float.parseFloat(second[0].trim()) / Float.parseFloat(second[1].trim());

            // Example: "10/1,15/1,0/1" gives 10 + 15/60 + 0 = 10.25.
            float result = d1 + ((float) m1 / 60) + ((float) s1 / 3600);

            // Only "S" and "W" negate. Any other ref, including "N", "E" or unexpected text, keeps
            // the value positive, so "10/1,15/1,0/1" with "W" gives -10.25.
            if (ref.equals("S")) {
                return -result;
            } else if (ref.equals("W")) {
                return -result;
            } else {
                return result;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Sanselan extracts the XMP packet as text, and a pull parser scans it once for eight panorama
     * fields. A field may appear either as an attribute of any element or as an element with text
     * content, and the last occurrence in the document wins. Fields not found keep their defaults
     * of empty string, false or 0. Returns null when the file has no XMP or when reading or
     * parsing throws one of the caught exceptions.
     */
    public static XmpObject getXmp(File file) {
        XmpObject xmpObject = null;

        try {
            String xmpXml = Sanselan.getXmpXml(file);
            if (xmpXml == null) {
                return null;
            }
            XmlPullParserFactory pullParserFactory;
            pullParserFactory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName and getAttributeName return local names, so
            // namespace prefixes don't affect the matching below.
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(xmpXml));

            String projectionType = "";
            Boolean usePanoramaViewer = false;
            int croppedAreaImageWidth = 0;
            int croppedAreaImageHeight = 0;
            int fullPanoWidth = 0;
            int fullPanoHeight = 0;
            int croppedAreaLeft = 0;
            int croppedAreaTop = 0;

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Attribute form: checked on every start tag, whatever the element's name.
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attrName = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        if (attrName.equals("ProjectionType")) {
                            projectionType = value;
                        } else if (attrName.equals("UsePanoramaViewer")) {
                            // Boolean.valueOf is true only for "true" ignoring case; any other
                            // text becomes false.
                            usePanoramaViewer = Boolean.valueOf(value);
                        } else if (attrName.equals("CroppedAreaImageWidthPixels")) {
                            croppedAreaImageWidth = Integer.valueOf(value);
                        } else if (attrName.equals("CroppedAreaImageHeightPixels")) {
                            croppedAreaImageHeight = Integer.valueOf(value);
                        } else if (attrName.equals("FullPanoWidthPixels")) {
                            fullPanoWidth = Integer.valueOf(value);
                        } else if (attrName.equals("FullPanoHeightPixels")) {
                            fullPanoHeight = Integer.valueOf(value);
                        } else if (attrName.equals("CroppedAreaLeftPixels")) {
                            croppedAreaLeft = Integer.valueOf(value);
                        } else if (attrName.equals("CroppedAreaTopPixels")) {
                            croppedAreaTop = Integer.valueOf(value);
                        }
                    }
                    // Element form: nextText returns the element's text and leaves the parser on
                    // its end tag, so the next() below moves past it.
                    String name = parser.getName();
                    if (name.equals("ProjectionType")) {
                        projectionType = parser.nextText();
                    } else if (name.equals("UsePanoramaViewer")) {
                        usePanoramaViewer = Boolean.valueOf(parser.nextText());
                    } else if (name.equals("CroppedAreaImageWidthPixels")) {
                        croppedAreaImageWidth = Integer.valueOf(parser.nextText());
                    } else if (name.equals("CroppedAreaImageHeightPixels")) {
                        croppedAreaImageHeight = Integer.valueOf(parser.nextText());
                    } else if (name.equals("FullPanoWidthPixels")) {
                        fullPanoWidth = Integer.valueOf(parser.nextText());
                    } else if (name.equals("FullPanoHeightPixels")) {
                        fullPanoHeight = Integer.valueOf(parser.nextText());
                    } else if (name.equals("CroppedAreaLeftPixels")) {
                        croppedAreaLeft = Integer.valueOf(parser.nextText());
                    } else if (name.equals("CroppedAreaTopPixels")) {
                        croppedAreaTop = Integer.valueOf(parser.nextText());
                    }

                }
                eventType = parser.next();
            }
            // Built only after the scan reaches the end of the document; if a caught exception is
            // thrown part way, xmpObject stays null.
            xmpObject = new XmpObject(projectionType, usePanoramaViewer, croppedAreaImageWidth, croppedAreaImageHeight, fullPanoWidth, fullPanoHeight, croppedAreaLeft, croppedAreaTop);
        } catch (ImageReadException | IOException | XmlPullParserException e) {
            Timber.e(e);
        }

        return xmpObject;
    }
}
