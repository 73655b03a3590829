/*
 * Holds the limits for a colour temperature setting in one enum: valid values are whole numbers
 * from 2500 to 10000 in steps of 100, with 5000 as the default.
 */
package com.galvitro.providerlibrary.common.values;

public enum ColorTemperature {
  DEFAULT(5000),
  MIN(2500),
  MAX(10000),
  STEP_SIZE(100);

  private final Number mColorTemperature;

  ColorTemperature(final Number colorTemperature) {
    this.mColorTemperature = colorTemperature;
  }

  public static boolean hasValue(final Number value) {
    // For example, 5000 passes, 5050 fails the step check, and Double 5000.0 fails because its
    // string form has a dot.
    if (!value.toString().contains(".")) {
      int valueInt = value.intValue();
      return (valueInt >= MIN.getInt() && valueInt <= MAX.getInt() &&
          valueInt % STEP_SIZE.getInt() == 0);
    }
    return false;
  }

  public int getInt() {
    return this.mColorTemperature.intValue();
  }

  public Number getNumber() {
    return this.mColorTemperature;
  }

}
