/*
 * Models the outcome of setting a single option as a closed set of result types. Each success case
 * wraps one value for the option it reports, and one shared Error case carries nothing. Callers
 * branch on the concrete type and read the wrapped value from the matching case. Because the
 * success cases are data classes, results with equal values compare equal and print their
 * contents.
 */
package com.galvitro.common.results

import com.galvitro.thetalibrary.objects.BurstOptionObject
import com.galvitro.thetalibrary.objects.TimeShiftObject
import com.galvitro.thetalibrary.objects.WaterHousingObject
import com.galvitro.thetalibrary.values.AiAutoThumbnail
import com.galvitro.thetalibrary.values.ExposureDelay
import com.galvitro.thetalibrary.values.ImageFileFormat
import com.galvitro.thetalibrary.values.MaxRecordableTime
import com.galvitro.thetalibrary.values.PowerSaving
import com.galvitro.thetalibrary.values.ShutterVolume
import com.galvitro.thetalibrary.values.VideoFileFormat
import com.galvitro.thetalibrary.values.WhiteBalanceAutoStrength

/**
 * Being sealed, all subclasses are declared here, so a when over a SetOptionsResult can be
 * exhaustive without an else branch, and adding a case breaks such whens until they handle it.
 */
sealed class SetOptionsResult {
    /**
     * String-valued cases hold the text as passed in; nothing here parses or validates it.
     */
    data class WlanFrequencySuccess(val wlanFrequency: String) : SetOptionsResult()
    data class SleepDelaySuccess(val sleepDelay: String) : SetOptionsResult()
    data class OffDelaySuccess(val offDelay: String) : SetOptionsResult()
    /**
     * These cases hold the library's own value types by reference, with no conversion.
     */
    data class ExposureDelaySuccess(val exposureDelay: ExposureDelay) : SetOptionsResult()
    data class PowerSavingSuccess(val powerSaving: PowerSaving) : SetOptionsResult()
    data class ShutterVolumeSuccess(val shutterVolume: ShutterVolume) : SetOptionsResult()
    data class VideoStitchingSuccess(val videoStitching: Boolean) : SetOptionsResult()
    data class VideoTopBottomSuccess(val videoTopBottom: Boolean) : SetOptionsResult()
    data class MaxRecordableTimeSuccess(val maxRecordableTime: MaxRecordableTime) : SetOptionsResult()
    data class BitrateSuccess(val bitrate: String) : SetOptionsResult()
    data class GainSuccess(val gain: String) : SetOptionsResult()
    data class GainExternalSuccess(val gainExternal: String) : SetOptionsResult()
    data class ImageFileFormatSuccess(val imageFileFormat: ImageFileFormat) : SetOptionsResult()
    data class VideoFileFormatSuccess(val videoFileFormat: VideoFileFormat) : SetOptionsResult()
    /**
     * Int cases accept any Int, including zero and negatives; no range is enforced here.
     */
    data class IsoAutoHighLimitSuccess(val isoAutoHighLimit: Int) : SetOptionsResult()
    data class RemainingVideoSecondsSuccess(val remainingVideoSeconds: Int) : SetOptionsResult()
    data class CaptureIntervalSuccess(val captureInterval: Int) : SetOptionsResult()
    data class CaptureNumberSuccess(val captureNumber: Int) : SetOptionsResult()
    data class RemainingPicturesSuccess(val remainingPictures: Int) : SetOptionsResult()
    data class CompositeShootingTimeSuccess(val compositeShootingTime: Int) : SetOptionsResult()
    data class CompositeShootingOutputIntervalSuccess(val compositeShootingOutputInterval: Int) : SetOptionsResult()
    data class VisibilityReductionSuccess(val visibilityReduction: Boolean) : SetOptionsResult()
    data class ColorTemperatureSuccess(val colorTemperature: Boolean) : SetOptionsResult()
    data class TimeShiftSuccess(val timeShiftObject: TimeShiftObject) : SetOptionsResult()
    data class AiAutoThumbnailSuccess(val aiAutoThumbnail: AiAutoThumbnail) : SetOptionsResult()
    data class BracketNumberSuccess(val bracketNumber: Int) : SetOptionsResult()
    data class BurstBracketOrderSuccess(val burstBracketOrder: Int) : SetOptionsResult()
    /**
     * Equality compares the Float exactly, so steps differing by a tiny rounding amount give
     * unequal results.
     */
    data class BurstBracketStepSuccess(val burstBracketStep: Float) : SetOptionsResult()
    data class BurstOptionSuccess(val burstOption: BurstOptionObject) : SetOptionsResult()
    data class WaterHousingSuccess(val waterHousingObject: WaterHousingObject) : SetOptionsResult()
    data class WhiteBalanceAutoStrengthSuccess(val whiteBalanceAutoStrength: WhiteBalanceAutoStrength) : SetOptionsResult()

    /**
     * Error is one shared instance with no payload, so it says a set failed but not which option
     * or why; match it with is Error or == Error.
     */
    object Error : SetOptionsResult()
}
