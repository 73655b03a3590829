/*
 * Names the file categories "all", "image" and "video" for filtering. getValue maps a string back
 * to a constant and returns null for unknown or null input; getSupport lists all three in
 * declaration order.
 */
package com.galvitro.providerlibrary.common.values;

import java.util.ArrayList;
import java.util.List;

public enum FileType {
  ALL("all"),
  IMAGE("image"),
  VIDEO("video");

  private final String mFileType;

  FileType(final String value) {
    this.mFileType = value;
  }

  public static FileType getValue(final String value) {
    for (FileType type : FileType.values()) {
      if (type.toString() != null && type.toString().equals(value)) {
        return type;
      }
    }
    return null;
  }

  public static List<String> getSupport() {
    List<String> list = new ArrayList<>();
    for (FileType type : FileType.values()) {
      list.add(type.toString());
    }
    return list;
  }

  @Override
  public String toString() { return this.mFileType; }

}
