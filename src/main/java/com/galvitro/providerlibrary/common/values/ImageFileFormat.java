/*
 * Lists still-image formats with a type string, BLE code and pixel size. A FileFormatObject counts
 * as one of them only when its type and both dimensions match; the BLE lookup matches the code
 * alone. getSupport wraps each constant in a new FileFormatObject for callers that offer choices.
 */
package com.galvitro.providerlibrary.common.values;

import com.galvitro.providerlibrary.common.objects.FileFormatObject;

import java.util.ArrayList;
import java.util.List;

public enum ImageFileFormat {
  JPEG_6720_3360("jpeg", 0x06, 6720, 3360),
  RAW_6720_3360("raw+", 0x07, 6720, 3360);

  private final String mType;
  private final int mTypeBle;
  private final int mWidth;
  private final int mHeight;

  ImageFileFormat(final String type, final int typeBle, final int width, final int height) {
    this.mType = type;
    this.mTypeBle = typeBle;
    this.mWidth = width;
    this.mHeight = height;
  }

  /**
   * The type alone is not enough: "jpeg" at 6720x3360 passes, but "jpeg" at 5376x2688 fails. The
   * value must not be null.
   */
  public static boolean hasValue(final FileFormatObject value) {
    for (ImageFileFormat format : ImageFileFormat.values()) {
      if (format.getType().equals(value.getType())) {
        if (format.getWidth() == value.getWidth() && format.getHeight() == value.getHeight()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The codes are 0x06 and 0x07; any other code returns null.
   */
  public static ImageFileFormat getValue(final int value) {
    for (ImageFileFormat imageFileFormat : ImageFileFormat.values()) {
      if (imageFileFormat.getBleValue() == value) {
        return imageFileFormat;
      }
    }
    return null;
  }

  /**
   * Applies the same test as hasValue but returns the matching constant instead of a flag, or
   * null.
   */
  public static ImageFileFormat getValue(final FileFormatObject value) {
    for (ImageFileFormat format : ImageFileFormat.values()) {
      if (format.getType().equals(value.getType())) {
        if (format.getWidth() == value.getWidth() && format.getHeight() == value.getHeight()) {
          return format;
        }
      }
    }
    return null;
  }

  public static List<FileFormatObject> getSupport() {
    List<FileFormatObject> list = new ArrayList<>();
    for (ImageFileFormat fileFormat : ImageFileFormat.values()) {
      list.add(new FileFormatObject(fileFormat));
    }
    return list;
  }

  public String getType() {
    return mType;
  }

  public int getBleValue() {
    return mTypeBle;
  }

  public int getWidth() {
    return mWidth;
  }

  public int getHeight() {
    return mHeight;
  }

}
