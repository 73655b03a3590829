/*
 * Pairs each status constant with a numeric code and a display name. getValue hands the code back
 * narrowed to a short, and toString returns the name, so callers can send the number and log the
 * text.
 */
package com.galvitro.providerlibrary.common.values;

public enum AdbStatus {
  ADB_INVALID(0x00, "AdbInvalid"),

  ADB_VALID(0x01, "AdbValid"),

  ADB_CONV_INVALID_INVALID(0x02, "AdbConvertInvalidInvalid"),
  ADB_CONV_INVALID_VALID(0x03, "AdbConvertInvalidValid"),
  ADB_CONV_VALID_INVALID(0x04, "AdbConvertValidInvalid"),
  ADB_CONV_VALID_VALID(0x05, "AdbConvertValidValid");

  private final int mValue;
  private final String mAdbStatus;

  AdbStatus(final int value, final String adbStatus) {
    this.mValue = value;
    this.mAdbStatus = adbStatus;
  }

  public short getValue() {
    return (short) this.mValue;
  }

  @Override
  public String toString() { return this.mAdbStatus; }

}
