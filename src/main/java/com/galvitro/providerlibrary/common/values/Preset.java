/*
 * Maps shooting presets to their wire strings, with FACE as the default. getFromValue resolves a
 * string by exact, case-sensitive match and returns null for unknown or null input.
 */
package com.galvitro.providerlibrary.common.values;

public enum Preset {
  FACE("face"),
  NIGHT_VIEW("nightView"),
  DUAL("lensbylensExposure"),
  ROOM("room");

  public static final Preset DEFAULT = FACE;

  private String value;

  Preset(final String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public static Preset getFromValue(final String value) {
    for (Preset type : Preset.values()) {
      if (type.getValue().equals(value)) {
        return type;
      }
    }
    return null;
  }

}
