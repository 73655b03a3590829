package com.galvitro.providerlibrary.common.values;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists image filters with their display string and BLE code. hasValue ties them to the exposure
 * program: only NORMAL_PROGRAM allows a filter other than OFF.
 */
public enum Filter {
  OFF("off", 0x00),

  NOISE_REDUCTION("Noise Reduction", 0x01),

  HDR("hdr", 0x02),

  DR_COMP("DR Comp", 0x03),

  HH_HDR("Hh hdr", 0x04);

  private final String mFilter;
  private final int mFilterBle;

  Filter(final String filter, final int filterBle) {
    this.mFilter = filter;
    this.mFilterBle = filterBle;
  }

  /**
   * Returns true when either argument is null, so it only rejects when both are known. For
   * example, HDR with MANUAL is false and OFF with MANUAL is true.
   */
  public static boolean hasValue(final Filter filter, final ExposureProgram exposureProgram) {
    if (filter != null && exposureProgram != null) {
      return (filter == OFF || exposureProgram == ExposureProgram.NORMAL_PROGRAM);
    }
    return true;
  }

  /**
   * Compares exact display strings, which mix cases ("hdr", "Noise Reduction"), so the match is
   * case-sensitive.
   */
  public static Filter getValue(final String value) {
    for (Filter type : Filter.values()) {
      if (type.toString().equals(value)) {
        return type;
      }
    }
    return null;
  }

  public static Filter getValue(final int value) {
    for (Filter filter : Filter.values()) {
      if (filter.getBleValue() == value) {
        return filter;
      }
    }
    return null;
  }

  public static List<String> getSupport() {
    List<String> list = new ArrayList<>();
    for (Filter type : Filter.values()) {
      list.add(type.toString());
    }
    return list;
  }

  @Override
  public String toString() { return this.mFilter; }

  public int getBleValue() {
    return mFilterBle;
  }

}
