/*
 * Bounds the interval-shooting period: whole numbers from 6 to 3600 for the IMAGE file format
 * type, and from 10 to 3600 for any other type.
 */
package com.galvitro.providerlibrary.common.values;

import com.galvitro.thetalibrary.values.FileFormatType;

public enum CaptureInterval {
  JPEG_MIN(6),
  RAW_MIN(10),
  MAX(3600);

  private final Number mCaptureInterval;

  CaptureInterval(final Number captureInterval) {
    this.mCaptureInterval = captureInterval;
  }

  /**
   * Rejects any value whose string form has a dot, so Double 6.0 fails even though it is whole.
   * The value must not be null.
   */
  public static boolean hasValue(final Number value, final FileFormatType fileFormatType) {
    if (!value.toString().contains(".")) {
      int valueInt = value.intValue();
      if (fileFormatType == FileFormatType.IMAGE) {
        return (valueInt >= JPEG_MIN.getInt() && valueInt <= MAX.getInt());
      } else {
        return (valueInt >= RAW_MIN.getInt() && valueInt <= MAX.getInt());
      }
    }
    return false;
  }

  public int getInt() {
    return this.mCaptureInterval.intValue();
  }

  public Number getNumber() {
    return this.mCaptureInterval;
  }

}
