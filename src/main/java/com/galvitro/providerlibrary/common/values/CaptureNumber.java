/*
 * Checks a shot count: 0 is accepted (as LIMIT), as is any whole number from 2 to 9999; 1 is
 * rejected.
 */
package com.galvitro.providerlibrary.common.values;

public enum CaptureNumber {
  LIMIT(0),
  MIN(2),
  MAX(9999);

  private final Number mCaptureNumber;

  CaptureNumber(final Number captureNumber) {
    this.mCaptureNumber = captureNumber;
  }

  public static boolean hasValue(final Number value) {
    // A value whose string form has a dot, such as Double 5.0, is rejected. The value must not be
    // null.
    if (!value.toString().contains(".")) {
      int valueInt = value.intValue();
      return (valueInt >= MIN.getInt() && valueInt <= MAX.getInt())
          || valueInt == LIMIT.getInt();
    }
    return false;
  }

  public int getInt() {
    return this.mCaptureNumber.intValue();
  }

  public Number getNumber() {
    return this.mCaptureNumber;
  }

}
