/*
 * Shows a summary of the current shooting mode's settings and the battery status. Each public
 * create method reads stored values from SharedRepository (and, for some modes, ThetaObject) and
 * fills one details panel. It then hides the other six panels, sets the battery row's layout
 * weight and refreshes the battery view from ThetaObject. Separately, onViewCreated observes the
 * activity-scoped ShootingViewModel, so live battery, remaining-picture and remaining-video values
 * overwrite what the create methods wrote. Every create method goes through binding, so it may
 * only be called while the view exists.
 */
package com.galvitro.ui.shooting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.activityViewModels
import com.galvitro.R
import com.galvitro.common.results.OptionsResult
import com.galvitro.common.utils.BatteryUtil
import com.galvitro.databinding.FragmentShootingInfoBinding
import com.galvitro.di.repository.SharedRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.BatteryState
import com.galvitro.thetalibrary.values.CaptureInterval
import com.galvitro.thetalibrary.values.Codec
import com.galvitro.thetalibrary.values.CompositeShootingOutputInterval
import com.galvitro.thetalibrary.values.ImageFileFormat
import com.galvitro.thetalibrary.values.VideoFileFormat
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.math.roundToInt

@AndroidEntryPoint
class ShootingInfoFragment : Hilt_ShootingInfoFragment() {


    companion object {
        fun newInstance(): ShootingInfoFragment {
            return ShootingInfoFragment()
        }
    }

    /**
     * Holds the binding only while the view exists: it is set in onCreateView and cleared in
     * onDestroyView, so the fragment does not keep a destroyed view hierarchy.
     */
    private var _binding: FragmentShootingInfoBinding? = null
    /**
     * Throws NullPointerException when used outside that window, for example if a create method
     * runs before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * activityViewModels scopes the ViewModel to the host activity, so values posted to it by the
     * activity or its other fragments reach these observers.
     */
    private val viewModel: ShootingViewModel by activityViewModels()

    /**
     * Hilt fills this field when the fragment is attached. Every create method reads from it.
     */
    @Inject
    lateinit var sharedRepository: SharedRepository

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentShootingInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are tied to viewLifecycleOwner, so they stop at onDestroyView and never touch
        // the cleared binding. Battery results that are not OptionsResult.Battery are ignored.
        viewModel.batteryLiveData.observe(viewLifecycleOwner) { result ->
            if (result is OptionsResult.Battery) {
                setBatteryImage(result.batteryState, result.level, result.batteryInsert)
            }
        }
        // This live value replaces the stored remaining seconds that createVideo writes when it
        // runs.
        viewModel.remainingVideoSecondsLiveData.observe(viewLifecycleOwner) { result ->
            setRemainingVideoSecond(result)
        }
        viewModel.remainingPicturesLiveData.observe(viewLifecycleOwner) { remainingPictures ->
            binding.remainingPictureText.text =
                getString(R.string.text_remaining_picture, remainingPictures)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun createImage() {
        binding.remainingPictureText.text =
            getString(R.string.text_remaining_picture, sharedRepository.loadRemainingPictures())

        // The V1 model always shows the fixed 2048x1024 size; other models use the stored format
        // or 5376x2688 when none is stored or the stored format does not map to an image format.
        var imageFileFormatObject = if (ThetaObject.isV1()) {
            ImageFileFormat.JPEG_2048_1024
        } else {
            sharedRepository.loadFileFormatObject(null)?.let {
                ImageFileFormat.getFromValue(it)
            } ?: ImageFileFormat.JPEG_5376_2688
        }
        // Only the size text is shown for the still-image mode; the remaining-picture count was
        // set above from the stored value.
        binding.imageSizeText.text = imageFileFormatObject.getSize(true)

        // Each create method sets all seven details panels explicitly, so whichever panel a
        // previous mode showed gets hidden. A new panel needs a GONE line in every method.
        binding.intervalDetailsLinear.visibility = View.GONE
        binding.compositeDetailsLinear.visibility = View.GONE
        binding.videoDetailsLinear.visibility = View.GONE
        binding.imageDetailsLinear.visibility = View.VISIBLE
        binding.bracketDetailsLinear.visibility = View.GONE
        binding.continuousDetailsLinear.visibility = View.GONE
        binding.timeShiftDetailsLinear.visibility = View.GONE
        (binding.batteryLinear.layoutParams as LinearLayoutCompat.LayoutParams).weight = 2f
        // The battery refresh runs last in every create method, after the panel visibility and row
        // weight are settled.
        setBatteryState()
    }

    fun createInterval() {
        // The capture number is read twice. A stored 0 shows the not-selected text; any other
        // count uses the same format string as the remaining-picture text.
        binding.captureNumberText.text =
            if (sharedRepository.loadCaptureNumber() == 0) {
                requireContext().getString(R.string.text_not_selected)
            } else {
                getString(
                    R.string.text_remaining_picture,
                    sharedRepository.loadCaptureNumber()
                )
            }
        binding.captureIntervalText.text =
            CaptureInterval.getDisplay(requireContext(), sharedRepository.loadCaptureInterval())

        binding.intervalDetailsLinear.visibility = View.VISIBLE
        binding.compositeDetailsLinear.visibility = View.GONE
        binding.videoDetailsLinear.visibility = View.GONE
        binding.imageDetailsLinear.visibility = View.GONE
        binding.bracketDetailsLinear.visibility = View.GONE
        binding.continuousDetailsLinear.visibility = View.GONE
        binding.timeShiftDetailsLinear.visibility = View.GONE
        (binding.batteryLinear.layoutParams as LinearLayoutCompat.LayoutParams).weight = 2f

        setBatteryState()

    }

    fun createComposite() {
        // recTime is in seconds. The 86400 case is pinned to 24h 0m, which is also what the
        // general division gives (86400 / 3600 = 24, remainder 0).
        val recTime = sharedRepository.loadCompositeShootingTime()
        val hour: Int
        val minute: Int
        if (recTime == 24 * 60 * 60) { // 24h
            hour = 24
            minute = 0
        } else {
            // For example, 5400 gives hour 5400/3600 = 1 and minute 1800/60 = 30, so the text is
            // "1" plus the hour label, then "30" plus the minute label.
            hour = recTime / 3600
            minute = recTime % 3600 / 60
        }
        // No hours shows minutes only (1800 gives "30" plus the minute label). Whole hours show
        // hours only (7200 gives "2" plus the hour label).
        binding.compositeShootingTimeText.text = if (hour == 0) {
            String.format("%d%s", minute, getString(R.string.text_minute))
        } else {
            if (minute == 0) {
                String.format("%d%s", hour, getString(R.string.text_hour))
            } else {
                String.format(
                    "%d%s%d%s",

                    hour,
                    getString(R.string.text_hour),
                    minute,
                    getString(R.string.text_minute)
                )
            }
        }

        // The output interval is in seconds, and 0 shows the off label. Other values show whole
        // minutes by integer division, so 300 gives 5 and 90 gives 1.
        val compositeShootingOutputInterval = sharedRepository.loadCompositeShootingOutputInterval()
        binding.compositeShootingOutputIntervalText.text = if (compositeShootingOutputInterval == 0) {
            CompositeShootingOutputInterval.getOff(requireContext())
        } else {
            String.format(
                "%d%s",
                compositeShootingOutputInterval / 60,
                getString(R.string.text_minute)
            )
        }

        binding.intervalDetailsLinear.visibility = View.GONE
        binding.compositeDetailsLinear.visibility = View.VISIBLE
        binding.videoDetailsLinear.visibility = View.GONE
        binding.imageDetailsLinear.visibility = View.GONE
        binding.bracketDetailsLinear.visibility = View.GONE
        binding.continuousDetailsLinear.visibility = View.GONE
        binding.timeShiftDetailsLinear.visibility = View.GONE
        (binding.batteryLinear.layoutParams as LinearLayoutCompat.LayoutParams).weight = 2f

        setBatteryState()
    }

    fun createBracket() {
        val bracketParametersList = sharedRepository.loadBracketParametersList()
        // When the list is null, the text is not touched and keeps whatever it showed before.
        if (bracketParametersList != null) {
            binding.bracketNumberText.text =
                getString(R.string.text_summary_capture_number, bracketParametersList.size)
        }

        // This mode gives the battery row weight 1, as does V1 video; the other modes use 2.
        binding.bracketDetailsLinear.visibility = View.VISIBLE
        binding.intervalDetailsLinear.visibility = View.GONE
        binding.compositeDetailsLinear.visibility = View.GONE
        binding.videoDetailsLinear.visibility = View.GONE
        binding.imageDetailsLinear.visibility = View.GONE
        binding.continuousDetailsLinear.visibility = View.GONE
        binding.timeShiftDetailsLinear.visibility = View.GONE
        (binding.batteryLinear.layoutParams as LinearLayoutCompat.LayoutParams).weight = 1f


        setBatteryState()
    }

    fun createVideo() {
        // V1 always shows MP4_1920_1080. Other models use the stored file format, falling back to
        // MP4_3840_1920_264 when nothing is stored or the lookup finds no match.
        val videoFormat = if (ThetaObject.isV1()) {
            VideoFileFormat.MP4_1920_1080
        } else {
            sharedRepository.loadFileFormatObject(null)?.let {
                // A missing codec is set to H264 on the loaded object before the lookup, but only
                // when ThetaObject.canUseDefaultCodec() allows it. Otherwise the lookup sees a
                // null codec.
                if (it.codec == null) {
                    if (ThetaObject.canUseDefaultCodec()) {
                        it.codec = Codec.H264.value
                    }
                }
                VideoFileFormat.getFromValue(it) ?: VideoFileFormat.MP4_3840_1920_264
            } ?: VideoFileFormat.MP4_3840_1920_264
        }

        binding.fileSizeText.text = videoFormat.getSimpleSize()
        // The max-recordable-time icon goes on the right. The zeros mean no drawable on the left,
        // top or bottom.
        binding.fileSizeText.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            sharedRepository.loadMaxRecordableTime().imageResourceId,
            0
        )
        // setCompoundDrawablePadding takes pixels, so this is 4 px, not 4 dp.
        binding.fileSizeText.compoundDrawablePadding = 4

        // V1 hides the remaining-time row. Other models show the stored remaining seconds until
        // the ViewModel observer pushes a live value.
        if (ThetaObject.isV1()) {
            binding.remainingVideoSecondsLinear.visibility = View.GONE
            (binding.batteryLinear.layoutParams as LinearLayoutCompat.LayoutParams).weight = 1f
        } else {
            binding.remainingVideoSecondsLinear.visibility = View.VISIBLE
            (binding.batteryLinear.layoutParams as LinearLayoutCompat.LayoutParams).weight = 2f
            val remainingSeconds = sharedRepository.loadRemainingVideoSeconds()
            setRemainingVideoSecond(remainingSeconds)
        }

        binding.intervalDetailsLinear.visibility = View.GONE
        binding.compositeDetailsLinear.visibility = View.GONE
        binding.videoDetailsLinear.visibility = View.VISIBLE
        binding.imageDetailsLinear.visibility = View.GONE
        binding.bracketDetailsLinear.visibility = View.GONE
        binding.continuousDetailsLinear.visibility = View.GONE
        binding.timeShiftDetailsLinear.visibility = View.GONE
        setBatteryState()
    }

    fun createContinuous() {
        binding.continuousCaptureNumberText.text =
            getString(R.string.text_remaining_picture, sharedRepository.loadContinuousNumber())

        // The fallback here is JPEG_11008_5504, not the 5376x2688 default used by createImage, and
        // there is no V1 branch.
        var imageFileFormatObject = sharedRepository.loadFileFormatObject(null)?.let {
            ImageFileFormat.getFromValue(it) ?: ImageFileFormat.JPEG_11008_5504
        } ?: ImageFileFormat.JPEG_11008_5504
        binding.continuousImageSizeText.text = imageFileFormatObject.getSize(true)
        // These two views are restored here because createAEBracket hides them in the same shared
        // panel.
        binding.continuousImageTextLabel.visibility = View.VISIBLE
        binding.continuousImageSizeText.visibility = View.VISIBLE

        binding.intervalDetailsLinear.visibility = View.GONE
        binding.compositeDetailsLinear.visibility = View.GONE
        binding.videoDetailsLinear.visibility = View.GONE
        binding.imageDetailsLinear.visibility = View.GONE
        binding.bracketDetailsLinear.visibility = View.GONE
        binding.continuousDetailsLinear.visibility = View.VISIBLE
        binding.timeShiftDetailsLinear.visibility = View.GONE
        (binding.batteryLinear.layoutParams as LinearLayoutCompat.LayoutParams).weight = 2f

        setBatteryState()
    }

    fun createAEBracket() {
        // AE bracket reuses the continuous panel for the burst count and hides its image size row.
        // Continuous mode makes those two views visible again.
        binding.continuousCaptureNumberText.text =
            getString(R.string.text_remaining_picture, sharedRepository.loadBurstOption()._burstCaptureNum)
        binding.continuousImageTextLabel.visibility = View.GONE
        binding.continuousImageSizeText.visibility = View.GONE

        binding.intervalDetailsLinear.visibility = View.GONE
        binding.compositeDetailsLinear.visibility = View.GONE
        binding.videoDetailsLinear.visibility = View.GONE
        binding.imageDetailsLinear.visibility = View.GONE
        binding.bracketDetailsLinear.visibility = View.GONE
        binding.continuousDetailsLinear.visibility = View.VISIBLE
        binding.timeShiftDetailsLinear.visibility = View.GONE
        (binding.batteryLinear.layoutParams as LinearLayoutCompat.LayoutParams).weight = 2f

        setBatteryState()
    }

    fun createTimeShift() {
        // Both intervals are shown as integers followed by the localized seconds label.
        val timeShift = sharedRepository.loadTimeShift()
        binding.firstIntervalText.text =
            String.format("%d%s", timeShift.firstInterval, getString(R.string.text_second))
        binding.secondIntervalText.text =
            String.format("%d%s", timeShift.secondInterval, getString(R.string.text_second))

        binding.intervalDetailsLinear.visibility = View.GONE
        binding.compositeDetailsLinear.visibility = View.GONE
        binding.videoDetailsLinear.visibility = View.GONE
        binding.imageDetailsLinear.visibility = View.GONE
        binding.bracketDetailsLinear.visibility = View.GONE
        binding.continuousDetailsLinear.visibility = View.GONE
        binding.timeShiftDetailsLinear.visibility = View.VISIBLE
        (binding.batteryLinear.layoutParams as LinearLayoutCompat.LayoutParams).weight = 2f

        setBatteryState()
    }

    /**
     * Reads the current battery values straight from ThetaObject. If the level or state is null,
     * the battery views keep whatever they showed last.
     */
    private fun setBatteryState() {
        val batteryLevel = ThetaObject.getBatteryLevel()
        val batteryState = ThetaObject.getBatteryState()
        val batteryInsert = ThetaObject.batteryInsert

        if (batteryLevel != null && batteryState != null) {
            setBatteryImage(batteryState, batteryLevel, batteryInsert)
        }
    }

    private fun setBatteryImage(batteryState: BatteryState, batteryLevel: Float, batteryInsert: Boolean) {
        // The !! throws if BatteryUtil returns no resource for this combination of state, level
        // and insert flag.
        val resourceId = BatteryUtil.getBatteryWhite(batteryState, batteryLevel, batteryInsert)!!
        // With a battery inserted, batteryStateImage shows the icon. Then either the percentage
        // text or the title plus batteryStateImageWithoutLevelImage is shown, depending on
        // canUseBatteryPercent.
        if (batteryInsert) {
            binding.batteryStateImage.apply {
                setImageResource(resourceId)
                visibility = View.VISIBLE
            }

            // The level is scaled by 100 and rounded, so for example 0.876 becomes 87.6 and shows
            // as 88.
            val batteryPercent = (batteryLevel * 100).roundToInt()
            if (ThetaObject.canUseBatteryPercent()) {
                binding.batteryTitle.visibility = View.GONE
                binding.batteryLevelText.apply {
                    visibility = View.VISIBLE
                    // "%%" writes a literal percent sign after the number, giving for example
                    // "88%".
                    text = String.format("%d%%", batteryPercent)
                }
                binding.batteryStateImageWithoutLevelImage.visibility = View.GONE
            } else {
                binding.batteryTitle.visibility = View.VISIBLE
                // Only visibility changes in this branch, so this view keeps the image resource it
                // was last given, either here in the no-battery branch or by the layout.
                binding.batteryStateImageWithoutLevelImage.apply {
                    visibility = View.VISIBLE
                }
                binding.batteryLevelText.visibility = View.GONE
            }
        } else {
            // With no battery inserted, the title text is reset to the battery label and the icon
            // moves to batteryStateImageWithoutLevelImage. Both the percentage text and
            // batteryStateImage are hidden.
            binding.batteryTitle.apply {
                visibility = View.VISIBLE
                text = getString(R.string.text_battery)
            }
            binding.batteryStateImageWithoutLevelImage.apply {
                visibility = View.VISIBLE
                setImageResource(resourceId)
            }
            binding.batteryLevelText.visibility = View.GONE
            binding.batteryStateImage.visibility = View.GONE
        }
    }

    private fun setRemainingVideoSecond(remainingVideoSeconds: Int) {
        // Splits the total seconds into hours, minutes and seconds. For example, 3725 gives
        // 3725/3600 = 1, 125/60 = 2 and 125%60 = 5, so the text shows 1, 2, 5.
        val hour = remainingVideoSeconds / 3600
        val minute = remainingVideoSeconds % 3600 / 60
        val second = remainingVideoSeconds % 3600 % 60
        binding.remainingVideoSecondsText.text =
            getString(R.string.text_remaining_video_time, hour, minute, second)
    }
}
