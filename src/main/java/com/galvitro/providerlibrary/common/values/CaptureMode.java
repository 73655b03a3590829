/*
 * Lists capture modes with their wire string and BLE code. STREAMING can be looked up by string or
 * code but is left out of hasValue and getSupport, and the my-settings list also drops INTERVAL.
 * So the lookups accept more modes than callers are offered.
 */
package com.galvitro.providerlibrary.common.values;

import java.util.ArrayList;
import java.util.List;

public enum CaptureMode {
  IMAGE("image", 0x00),
  INTERVAL("interval", 0x01),
  VIDEO("video", 0x02),
  STREAMING("streaming", 0x03);

  private final String mCaptureMode;
  private final int mCaptureModeBle;

  CaptureMode(final String captureMode, final int captureModeBle) {
    this.mCaptureMode = captureMode;
    this.mCaptureModeBle = captureModeBle;
  }

  /**
   * Matching is case-sensitive, and "streaming" returns false here even though
   * getValue("streaming") returns STREAMING.
   */
  public static boolean hasValue(final String value) {
    for (CaptureMode type : CaptureMode.values()) {
      if (type != STREAMING) {
        if (type.toString().equals(value)) {
          return true;
        }
      }
    }
    return false;
  }

  public static CaptureMode getValue(final String value) {
    for (CaptureMode type : CaptureMode.values()) {
      if (type.toString().equals(value)) {
        return type;
      }
    }
    return null;
  }

  public static CaptureMode getValue(final int value) {
    for (CaptureMode captureMode : CaptureMode.values()) {
      if (captureMode.getBleValue() == value) {
        return captureMode;
      }
    }
    return null;
  }

  /**
   * Yields ["image", "interval", "video"] in declaration order.
   */
  public static List<String> getSupport() {
    List<String> list = new ArrayList<>();
    for (CaptureMode type : CaptureMode.values()) {
      if (type != STREAMING) {
        list.add(type.toString());
      }
    }
    return list;
  }

  /**
   * Yields ["image", "video"].
   */
  public static List<String> getMySettingsSupport() {
    List<String> list = new ArrayList<>();
    for (CaptureMode type : CaptureMode.values()) {
      if (type != INTERVAL && type != STREAMING) {
        list.add(type.toString());
      }
    }
    return list;
  }

  @Override
  public String toString() { return this.mCaptureMode; }

  public int getBleValue() {
    return mCaptureModeBle;
  }

}
