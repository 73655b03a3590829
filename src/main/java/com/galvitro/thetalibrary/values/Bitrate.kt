/*
 * Links each video bitrate setting to a stored string, a BLE byte, a bits-per-second rate and a
 * preference-list label. toBitrate picks a numeric rate from the video file format. The companion
 * lookups turn a stored string or BLE byte back into a constant. getEntries and getEntryValues
 * build the label and value arrays for a list preference. Both use the same filter, so the two
 * arrays line up by index.
 */
package com.galvitro.thetalibrary.values

import android.content.Context

import com.galvitro.thetalibrary.R
import com.galvitro.thetalibrary.ThetaObject

enum class Bitrate(
  val value: String,
  val ble: Byte,
  private val bitrate4K: Int,
  private val bitrate2K: Int,
  val stringId: Int,
  private val mbpsHigher4k60: String,
  private val mbps4k30: String,
  private val mbps2k30: String
) {

  AUTO("Auto", 0x00, 0, 0, 0, "", "", ""),
  FINE("Fine", 0x02, 56_000_000, 16_000_000, R.string.preference_bitrate_high, "120Mbps", "100Mbps", "32Mbps"),
  NORMAL("Normal", 0x01, 32_000_000, 8_000_000, R.string.preference_bitrate_low, "64Mbps", "54Mbps", "16Mbps"),
  ECONOMY("Economy", 0x00, 32_000_000, 8_000_000, 0, "32Mbps", "32Mbps", "8Mbps");

  /**
   * Only FINE and NORMAL give a nonzero rate: MP4_3840_1920_264 takes the 4K rate, and any other
   * format takes the 2K rate. For example, FINE with MP4_3840_1920_264 gives 56_000_000, and
   * NORMAL with any other format gives 8_000_000; AUTO and ECONOMY give 0.
   */
  fun toBitrate(videoFileFormat: VideoFileFormat): Int {
    return when (this) {
      FINE, NORMAL -> {
        when (videoFileFormat) {
          VideoFileFormat.MP4_3840_1920_264 -> this.bitrate4K
          else -> this.bitrate2K
        }
      }

      else -> 0
    }
  }

  companion object {

    val defaultValue: Bitrate
      get() = NORMAL

    fun getFromValue(value: String?): Bitrate? {
      return values().firstOrNull { it.value == value }
    }

    /**
     * AUTO and ECONOMY both use 0x00 and AUTO is declared first, so 0x00 always resolves to AUTO
     * and ECONOMY is never returned here.
     */
    fun getFromBle(ble: Byte?): Bitrate? {
      return values().firstOrNull { it.ble == ble }
    }

    fun getEntries(context: Context, fileFormat: VideoFileFormat): Array<String> {
      return mutableListOf<String>().apply {
        values().forEach {
          // AUTO is always dropped, and ECONOMY is kept only when
          // ThetaObject.canUseBitrateEconomy() is true.
          if ((it != AUTO) && (it != ECONOMY || ThetaObject.canUseBitrateEconomy())) {
            // When economy is allowed, labels are per-format Mbps strings instead of string
            // resources.
            if (ThetaObject.canUseBitrateEconomy()) {
              when (fileFormat) {
                VideoFileFormat.MP4_7680_3840_264_10,
                VideoFileFormat.MP4_5760_2880_264_30,
                VideoFileFormat.MP4_3840_1920_264_60 -> {
                  add(it.mbpsHigher4k60)
                }

                VideoFileFormat.MP4_1920_960_264_30,
                VideoFileFormat.MP4_7680_3840_264_2 -> {
                  add(it.mbps2k30)
                }

                VideoFileFormat.MP4_3840_1920_264_30 -> {
                  add(it.mbps4k30)
                }

                else -> {
                  add(it.mbps4k30)
                }
              }
            } else {
              // ECONOMY has stringId 0 but cannot reach this branch, because the filter above
              // drops it whenever economy is not allowed.
              add(context.getString(it.stringId))
            }
          }
        }
      }.toTypedArray()
    }

    fun getEntryValues(): Array<String> {
      return mutableListOf<String>().apply {
        values().forEach {
          // This filter must match the one in getEntries, or values would pair with the wrong
          // labels.
          if ((it != AUTO) && (it != ECONOMY || ThetaObject.canUseBitrateEconomy())) {
            add(it.value)
          }
        }
      }.toTypedArray()
    }
  }
}
