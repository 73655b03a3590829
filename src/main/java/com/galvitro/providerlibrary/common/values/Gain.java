/*
 * Lists microphone gain levels, each with a wire string, a BLE code starting at 0x01 and a
 * separate index string. getValue resolves either the string or the code, and getSupport lists
 * every level, including mute.
 */
package com.galvitro.providerlibrary.common.values;

import java.util.ArrayList;
import java.util.List;

public enum Gain {
  NORMAL("normal", 0x01, "RicMicSurroundVolumeLevelNormal"),

  MEGAVOLUME("megavolume", 0x02, "RicMicSurroundVolumeLevelLarge"),

  MUTE("mute", 0x03, "");

  private final String mGain;
  private final int mGainBle;
  private final String mGainIndex;

  Gain(final String gain, final int gainBle, final String gainIndex) {
    this.mGain = gain;
    this.mGainBle = gainBle;
    this.mGainIndex = gainIndex;
  }

  public static Gain getValue(final String value) {
    for (Gain gain : Gain.values()) {
      if (gain.toString().equals(value)) {
        return gain;
      }
    }
    return null;
  }

  /**
   * Codes run from 0x01 to 0x03, so 0 or any other code returns null.
   */
  public static Gain getValue(final int value) {
    for (Gain gain : Gain.values()) {
      if (gain.getBleValue() == value) {
        return gain;
      }
    }
    return null;
  }

  public static List<String> getSupport() {
    List<String> list = new ArrayList<>();
    for (Gain gainmode : Gain.values()) {
      list.add(gainmode.toString());
    }
    return list;
  }

  @Override
  public String toString() { return this.mGain; }

  public int getBleValue() {
    return mGainBle;
  }

  /**
   * Returns the index string, which is kept separate from the wire string that toString gives.
   */
  public String getIndexValue() {
    return mGainIndex;
  }

}
