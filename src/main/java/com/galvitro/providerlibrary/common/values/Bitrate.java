/*
 * Describes video bitrate choices by name, with a BLE code, per-resolution bit rates for the two
 * MP4 formats and a separate image value. Settings arrive as strings that are either a constant
 * name ("Auto", "Normal", "Fine") or a decimal number. hasValue checks them, toBitrate turns them
 * into an int, and getSupport lists the names a caller may offer. Which names and ranges apply
 * depends on whether the VideoFileFormat is one of the two MP4 formats.
 */
package com.galvitro.providerlibrary.common.values;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public enum Bitrate {
  AUTO("Auto", 0x00, 0, 0, 8388608),

  NORMAL("Normal", 0x01, 32000000, 8000000, 1048576),

  FINE("Fine", 0x02, 56000000, 16000000, 12582912);

  private final String mBitrate;
  private final int mBitrateBle;
  private final int mBitrate4KValue;
  private final int mBitrate2KValue;
  private final int mBitrateImageValue;

  Bitrate(final String bitrate, final int bitrateBle, final int bitrate4KValue, final int bitrate2KValue, final int bitrateImageValue) {
    this.mBitrate = bitrate;
    this.mBitrateBle = bitrateBle;
    this.mBitrate4KValue = bitrate4KValue;
    this.mBitrate2KValue = bitrate2KValue;
    this.mBitrateImageValue = bitrateImageValue;
  }

  /**
   * "Auto" is accepted by name; anything else must parse as an integer between NORMAL's and FINE's
   * image values. So "5000000" passes and "Normal" fails. A parse failure is logged and yields
   * false.
   */
  public static boolean hasValue(final String value) {
    Bitrate bitrate = getValue(value);
    if (bitrate != null && bitrate == AUTO) {
      return true;
    } else {
      try {
        int valueInt = Integer.valueOf(value);
        if (valueInt >= NORMAL.getBitrateImageValue() &&
            valueInt <= FINE.getBitrateImageValue()) {
          return true;
        }
      } catch (NumberFormatException e) {
        Timber.e(e);
      }
    }
    return false;
  }

  /**
   * For the two MP4 formats, "Fine" and "Normal" pass by name, as does a number from 16000000 to
   * 56000000 (for example "20000000"). For any other format only "Auto" passes.
   */
  public static boolean hasValue(final String value, final VideoFileFormat videoFileFormat) {
    if (videoFileFormat == VideoFileFormat.MP4_3840_1920_264 ||
        videoFileFormat == VideoFileFormat.MP4_1920_960_264) {
      Bitrate bitrate = getValue(value);
      if (bitrate != null && (bitrate == FINE || bitrate == NORMAL)) {
        return true;
      } else {
        try {
          int valueInt = Integer.valueOf(value);
          if (valueInt >= FINE.getBitrate2KValue() &&
              valueInt <= FINE.getBitrate4KValue()) {
            return true;
          }
        } catch (NumberFormatException e) {
          Timber.e(e);
        }
      }
    } else {
      Bitrate bitrate = getValue(value);
      if (bitrate != null && bitrate == AUTO) {
        return true;
      }
    }
    return false;
  }

  public static Bitrate getValue(final String value) {
    for (Bitrate type : Bitrate.values()) {
      if (type.toString().equals(value)) {
        return type;
      }
    }
    return null;
  }

  public static Bitrate getValue(final int value) {
    for (Bitrate bitrate : Bitrate.values()) {
      if (bitrate.getBleValue() == value) {
        return bitrate;
      }
    }
    return null;
  }

  /**
   * "Auto" maps to AUTO's image value, 8388608. Any other string is parsed as an integer, so a
   * non-numeric one throws NumberFormatException.
   */
  public static int toBitrate(final String value) {
    Bitrate bitrate = getValue(value);
    if (bitrate != null && bitrate == AUTO) {
      return bitrate.getBitrateImageValue();
    } else {
      return Integer.valueOf(value);
    }
  }

  /**
   * "Fine" gives 56000000 with MP4_3840_1920_264 and 16000000 with any other format; "Auto" gives
   * 0 regardless of format. Strings that are not a constant name are parsed as integers.
   */
  public static int toBitrate(final String value, final VideoFileFormat videoFileFormat) {
    Bitrate bitrate = getValue(value);
    if (bitrate != null) {
      if (bitrate == FINE || bitrate == NORMAL) {
        if (videoFileFormat == VideoFileFormat.MP4_3840_1920_264) {
          return bitrate.getBitrate4KValue();
        } else {
          return bitrate.getBitrate2KValue();
        }
      } else if (bitrate == AUTO) {
        return 0;
      } else {
        return Integer.valueOf(value);
      }
    } else {
      return Integer.valueOf(value);
    }
  }

  /**
   * When auto is supported, only "Auto" is listed. Otherwise the two MP4 formats get "Normal" and
   * "Fine" in declaration order, and other formats fall back to "Auto".
   */
  public static List<String> getSupport(final boolean isAutoSupported, final VideoFileFormat videoFileFormat) {
    List<String> list = new ArrayList<>();
    if (isAutoSupported) {
      list.add(AUTO.toString());
    } else {
      if (videoFileFormat == VideoFileFormat.MP4_3840_1920_264 || videoFileFormat == VideoFileFormat.MP4_1920_960_264) {
        for (Bitrate value : values()) {
          if (value != AUTO) {
            list.add(value.toString());
          }
        }
      } else {
        list.add(AUTO.toString());
      }
    }
    return list;
  }

  @Override
  public String toString() { return this.mBitrate; }

  public int getBleValue() {
    return mBitrateBle;
  }

  public int getBitrate4KValue() {
    return mBitrate4KValue;
  }

  public int getBitrate2KValue() {
    return mBitrate2KValue;
  }

  public int getBitrateImageValue() {
    return mBitrateImageValue;
  }

}
