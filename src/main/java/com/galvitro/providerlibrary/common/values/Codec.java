/*
 * Names video codecs by their display string. getValue finds a codec by that exact string, while
 * getSupport offers only H264, so H265 can be parsed but is never listed.
 */
package com.galvitro.providerlibrary.common.values;

import java.util.ArrayList;
import java.util.List;

public enum Codec {
  H264("H.264/MPEG-4 AVC"),

  H265("H.265/HEVC");

  private final String mCodec;

  Codec(final String value) { this.mCodec = value; }

  public static Codec getValue(final String value) {
    for (Codec codec : Codec.values()) {
      if (codec.toString().equals(value)) {
        return codec;
      }
    }
    return null;
  }

  public static List<String> getSupport() {
    List<String> list = new ArrayList<>();
    for (Codec codec : Codec.values()) {
      if (codec != H265) {
        list.add(codec.toString());
      }
    }
    return list;
  }

  @Override
  public String toString() { return this.mCodec; }

}
