/*
 * Classifies files by format type string ("jpeg", "mp4", "raw+") or by file-name extension.
 * getValue matches the type of a FileFormatObject, getValueExtension matches the text after the
 * last dot, and isDng builds on getValue.
 */
package com.galvitro.providerlibrary.common.values;

import com.galvitro.providerlibrary.common.objects.FileFormatObject;

public enum FileFormatType {
  IMAGE("jpeg", ".JPG"),
  VIDEO("mp4", ".MP4"),
  DNG("raw+", ".DNG");

  private final String mFileFormatType;
  private final String mExtension;

  FileFormatType(final String value, final String extension) {
    this.mFileFormatType = value;
    this.mExtension = extension;
  }

  public static FileFormatType getValue(final FileFormatObject value) {
    for (FileFormatType type : FileFormatType.values()) {
      if (type.toString().equals(value.getType())) {
        return type;
      }
    }
    return null;
  }

  /**
   * The extension match is case-sensitive and includes the dot: "R0010001.JPG" gives IMAGE, while
   * "a.jpg" gives null. A name with no dot, or whose only dot is the first character, leaves the
   * extension null and returns null.
   */
  public static FileFormatType getValueExtension(final String value) {
    int separationIndex = value.lastIndexOf(".");
    String extension = null;
    if (separationIndex > 0) {
      extension = value.substring(separationIndex);
    }

    for (FileFormatType type : FileFormatType.values()) {
      if (type.getExtension().equals(extension)) {
        return type;
      }
    }
    return null;
  }

  public static boolean isDng(final FileFormatObject value) {
    if (getValue(value) == DNG) {
      return true;
    }
    return false;
  }

  @Override
  public String toString() { return this.mFileFormatType; }

  public String getExtension() {
    return mExtension;
  }

}
