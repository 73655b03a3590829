/*
 * Maps aperture settings to an f-value, an index and a BLE code, and ties which ones are allowed
 * to the current ExposureProgram. NORMAL_PROGRAM, SHUTTER_PRIORITY and ISO_PRIORITY allow only
 * APERTURE_AUTO, while MANUAL and APERTURE_PRIORITY allow only the fixed apertures; hasValue,
 * getAperture and getSupport all follow that split. The two getValue overloads find a constant by
 * f-value or by BLE code.
 */
package com.galvitro.providerlibrary.common.values;

import java.util.ArrayList;
import java.util.List;

public enum Aperture {
  APERTURE_AUTO(0, 0x0000, 0x00),
  APERTURE_2_1(2.1, 0x0001, 0x01),
  APERTURE_3_5(3.5, 0x0002, 0x02),
  APERTURE_5_6(5.6, 0x0003, 0x03);

  private final Number mAperture;
  private final int mApertureIndex;
  private final int mApertureBle;

  Aperture(final Number aperture, final int apertureIndex, final int apertureBle) {
    this.mAperture = aperture;
    this.mApertureIndex = apertureIndex;
    this.mApertureBle = apertureBle;
  }

  /**
   * Any other program, or a null argument, yields false.
   */
  public static boolean hasValue(final Aperture value, final ExposureProgram exposureProgram) {
    if (value != null && exposureProgram != null) {
      switch (exposureProgram) {
        case NORMAL_PROGRAM:
        case SHUTTER_PRIORITY:
        case ISO_PRIORITY:
          return value == APERTURE_AUTO;
        case MANUAL:
        case APERTURE_PRIORITY:
          return value != APERTURE_AUTO;
        default:
          break;
      }
    }
    return false;
  }

  /**
   * Matches on float values, so Double 3.5 resolves to APERTURE_3_5 and Integer 0 to
   * APERTURE_AUTO. Returns null when nothing matches.
   */
  public static Aperture getValue(final Number value) {
    if (value != null) {
      for (Aperture aperture : Aperture.values()) {
        if (aperture.getFloatValue() == value.floatValue()) {
          return aperture;
        }
      }
    }
    return null;
  }

  /**
   * The argument is unboxed for the comparison, so it must not be null. An unknown code returns
   * null.
   */
  public static Aperture getValue(final Integer value) {
    for (Aperture aperture : Aperture.values()) {
      if (aperture.getBleValue() == value) {
        return aperture;
      }
    }
    return null;
  }

  public static Aperture getAperture(final ExposureProgram exposureProgram) {
    if (exposureProgram == ExposureProgram.NORMAL_PROGRAM
        || exposureProgram == ExposureProgram.SHUTTER_PRIORITY
        || exposureProgram == ExposureProgram.ISO_PRIORITY) {
      return APERTURE_AUTO;
    }
    // Every program outside the three automatic ones, including null, gets APERTURE_2_1 as its
    // default.
    return APERTURE_2_1;
  }

  /**
   * Returns f-numbers rather than constants: [0] for the automatic programs, otherwise [2.1, 3.5,
   * 5.6].
   */
  public static List<Number> getSupport(final ExposureProgram exposureProgram) {
    List<Number> list = new ArrayList<>();
    if (exposureProgram == ExposureProgram.NORMAL_PROGRAM
        || exposureProgram == ExposureProgram.SHUTTER_PRIORITY
        || exposureProgram == ExposureProgram.ISO_PRIORITY) {
      list.add(APERTURE_AUTO.getNumber());
    } else {
      list.add(APERTURE_2_1.getNumber());
      list.add(APERTURE_3_5.getNumber());
      list.add(APERTURE_5_6.getNumber());
    }
    return list;
  }

  public float getFloatValue() {
    return this.mAperture.floatValue();
  }

  public Number getNumber() {
    return this.mAperture;
  }

  public int getIndexValue() {
    return mApertureIndex;
  }

  public int getBleValue() {
    return mApertureBle;
  }

}
