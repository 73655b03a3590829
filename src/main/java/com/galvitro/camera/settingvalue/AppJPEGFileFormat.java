/*
 * Describes the still-image formats a camera can be set to. Each format is a type string, a width
 * and height, two label resources, a default flag and the supporting model names. getEnabledList
 * filters the constants for one model in declaration order. getByFileFormat, indexOf and
 * getEnabledSizeStringList rely on that same order, so a list position, a label and a constant
 * line up. getFileFormat and getDefault turn a constant into the library's FileFormat object.
 */
package com.galvitro.camera.settingvalue;

import android.content.Context;

import cn.galvitro.R;
import com.galvitro.thetalibrary.http.entity.FileFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppJPEGFileFormat {

    /**
     * Each model that appears in any list has exactly one enabled constant with isDefault true.
     * That is JPEG_6720_3360 for the model also listed with the raw format, and JPEG_5376_2688 for
     * the rest.
     */
    RAW_6720_3360("raw+", 6720, 3360,
            R.string.image_size_6720_3360, R.string.file_format_raw, false,
            Arrays.asList("RICOH THETA Z1")),
    JPEG_6720_3360("jpeg", 6720, 3360,
            R.string.image_size_6720_3360, R.string.file_format_jpeg, true,
            Arrays.asList("RICOH THETA Z1")),
    JPEG_5376_2688("jpeg", 5376, 2688,
            R.string.image_size_5376_2688, R.string.file_format_jpeg, true,
            Arrays.asList(
                    "RICOH THETA S",
                    "RICOH THETA SC",
                    "RICOH THETA V",
                    "RICOH THETA SC2")),
    JPEG_2048_1024("jpeg", 2048, 1024,
            R.string.image_size_2048_1024, R.string.file_format_jpeg, false,
            Arrays.asList("RICOH THETA S", "RICOH THETA SC"));

    public static final String TYPE_JPEG = "jpeg";
    public static final String TYPE_RAW = "raw+";
    public static final int MYSETTING_NOT_REFLECTION_JPEG_HEIGHT = 0;

    private String type;
    private int width;
    private int height;
    private int imageSizeId;
    private int fileFormatId;
    private boolean isDefault;
    private List<String> enabledDevices;

    AppJPEGFileFormat(String type, int width, int height, int imageSizeId,
                           int fileFormatId, boolean isDefault, List<String> enabledDevices) {

        this.type = type;
        this.width = width;
        this.height = height;
        this.imageSizeId = imageSizeId;
        this.fileFormatId = fileFormatId;
        this.isDefault = isDefault;
        this.enabledDevices = enabledDevices;
    }

    /**
     * Returns the enabled constant whose width, height and type all equal the given format,
     * otherwise the model's default, otherwise null when the model enables nothing. fileFormat and
     * its type must be non-null. For example, a 2048 by 1024 jpeg asked for a model that only
     * lists 5376 by 2688 falls back to JPEG_5376_2688.
     */
    public static AppJPEGFileFormat getByFileFormat(FileFormat fileFormat, String cameraModel) {
        List<AppJPEGFileFormat> jpegFileFormatList = getEnabledList(cameraModel);

        for (AppJPEGFileFormat jpegFileFormat : jpegFileFormatList)  {
            if (fileFormat.getWidth() == jpegFileFormat.width
                    && fileFormat.getHeight() == jpegFileFormat.height
                    && fileFormat.getType().equals(jpegFileFormat.type)) {
                return jpegFileFormat;
            }
        }

        for (AppJPEGFileFormat jpegFileFormat : jpegFileFormatList)  {
            if (jpegFileFormat.isDefault) {
                return jpegFileFormat;
            }
        }

        return null;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getImageSizeName(Context context) {
        return context.getString(imageSizeId);
    }

    public String getFileFormatName(Context context) {
        return context.getString(fileFormatId);
    }

    public FileFormat getFileFormat() {
        FileFormat fileFormat = new FileFormat();
        fileFormat.setType(type);
        fileFormat.setWidth(width);
        fileFormat.setHeight(height);
        return fileFormat;
    }

    public static FileFormat getDefault(String cameraModel) {
        for (AppJPEGFileFormat jpegFileFormat : values())  {
            if (jpegFileFormat.isEnabled(cameraModel)
                    && jpegFileFormat.isDefault) {
                return jpegFileFormat.getFileFormat();
            }
        }
        return null;
    }

    /**
     * Gives the position within getEnabledList. Because getByFileFormat falls back to the default,
     * an unmatched format gives the default's position, and -1 comes only from a model with no
     * enabled format.
     */
    public static int indexOf (FileFormat fileFormat, String cameraModel) {
        List<AppJPEGFileFormat> jpegFileFormatList = getEnabledList(cameraModel);
        return jpegFileFormatList.indexOf(getByFileFormat(fileFormat, cameraModel));
    }

    public static List<AppJPEGFileFormat> getEnabledList(String cameraModel) {
        List<AppJPEGFileFormat> enabledList = new ArrayList<>();
        for (AppJPEGFileFormat jpegFileFormat : values()) {
            if (jpegFileFormat.isEnabled(cameraModel)) {
                enabledList.add(jpegFileFormat);
            }
        }
        return enabledList;
    }

    /**
     * Labels are added in the same order as getEnabledList, so index k here names the constant at
     * index k there and matches the value from indexOf.
     */
    public static String[] getEnabledSizeStringList(Context context, String cameraModel) {
        List<String> jpegFormatSizeStringList = new ArrayList<>();
        for (AppJPEGFileFormat jpegFileFormat : values()) {
            if (jpegFileFormat.isEnabled(cameraModel)) {
                jpegFormatSizeStringList.add(context.getString(jpegFileFormat.imageSizeId));
            }
        }

        return jpegFormatSizeStringList.toArray(
                new String[jpegFormatSizeStringList.size()]);
    }

    private boolean isEnabled(String cameraModel) {
        return enabledDevices.contains(cameraModel);
    }

    /**
     * These are identity checks on single constants, so isJpegFormat is false for JPEG_5376_2688
     * and JPEG_2048_1024 even though their type is jpeg.
     */
    public boolean isJpegFormat() {
        return this == JPEG_6720_3360;
    }

    public boolean isRawFormat() {
        return this == RAW_6720_3360;
    }

    public boolean isFineSize () {
        return this == JPEG_5376_2688;
    }
}
