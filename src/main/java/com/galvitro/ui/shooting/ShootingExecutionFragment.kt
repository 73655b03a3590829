/*
 * Shows a capture-progress screen whose text views and progress bar are switched by public setters
 * for each shooting mode, then kept current by observing events from the activity-scoped
 * ShootingViewModel. Totals and lists are read from SharedRepository once, when a setter runs.
 * Observers are bound to viewLifecycleOwner, so setters must be called between onCreateView and
 * onDestroyView. setSelfTimer counts down first and, at zero, calls the setter that matches the
 * stored shooting method.
 */
package com.galvitro.ui.shooting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.databinding.FragmentShootingExecutionBinding
import com.galvitro.di.repository.SharedRepository
import com.galvitro.thetalibrary.ThetaObject
import com.galvitro.thetalibrary.values.ShootingMethod
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@AndroidEntryPoint
class ShootingExecutionFragment : Hilt_ShootingExecutionFragment() {


    private var _binding: FragmentShootingExecutionBinding? = null
    private val binding: FragmentShootingExecutionBinding
        get() {
            // Throws if used before onCreateView or after onDestroyView, when _binding is null.
            return _binding!!
        }

    @Inject
    lateinit var sharedRepository: SharedRepository

    /**
     * Scoped to the activity, so events posted from the activity or other fragments sharing it
     * reach these observers.
     */
    private val viewModel: ShootingViewModel by activityViewModels()

    companion object {
        fun newInstance() = ShootingExecutionFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentShootingExecutionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        // onStart resets subText to the interval text, so any subText set by a setter before
        // onStart is overwritten.
        val anim = AnimationUtils.loadAnimation(requireContext(), R.anim.flashing)
        binding.subText.startAnimation(anim)
        binding.subText.text = getString(R.string.text_capturing_interval)
    }

    override fun onStop() {
        super.onStop()

        binding.subText.clearAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
    }

    fun setIntervalCountDown() {
        binding.subText.text = getString(R.string.text_capturing_interval)

        val totalNumber = sharedRepository.loadCaptureNumber()
        binding.mainText.apply {
            // The remaining-count line is hidden when no capture count is stored or for the two
            // model checks here.
            if (totalNumber == 0 || ThetaObject.isOSC1() || ThetaObject.isV1()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = getString(R.string.text_capture_Number, totalNumber)
            }
        }

        // Each call registers another observer on capturedPicturesLiveData.
        observeCapturedPictures()
    }

    fun setCompositeCountDown() {
        binding.subText.text = getString(R.string.text_capturing_composite)

        binding.mainText.apply {
            visibility = View.GONE
        }
    }

    fun setBracketCountDown() {
        binding.subText.text = getString(R.string.text_capturing_interval)

        val bracketList = sharedRepository.loadBracketParametersList()

        // Throws if the repository has no bracket list.
        val totalNumber = bracketList!!.size
        binding.mainText.apply {
            if (totalNumber == 0) {
                visibility = View.GONE
            } else if (!ThetaObject.isConnectedOSC1()) {
                visibility = View.VISIBLE
                text = getString(R.string.text_capture_Number, totalNumber)
            }
        }

        observeCapturedPictures()
    }

    fun setTimeShiftCountDown() {
        binding.subText.text = getString(R.string.text_capturing_interval)

        binding.mainText.apply {
            visibility = View.GONE
        }
    }

    fun setVideoCountDown() {
        binding.subText.let {
            it.text = getString(R.string.text_recording)
            it.setTextColor(ResourcesCompat.getColor(
                it.resources,
                R.color.mahogany,
                null
            ))
        }

        binding.mainText.text = getString(R.string.text_moviesphere_placeholder_time)

        // Each event is a recorded time in seconds; for example, 125 gives minutes 2 and seconds
        // 125 - 120 = 5.
        viewModel.recordedTimeLiveData.observe(viewLifecycleOwner, EventObserver {
            val minutes = TimeUnit.SECONDS.toMinutes(it.toLong()) // whole minutes
            val seconds = TimeUnit.SECONDS.toSeconds(it.toLong()) - TimeUnit.MINUTES.toSeconds(minutes) // remaining seconds

            binding.mainText.text = String.format(getString(R.string.text_parser_video_recorded_time), minutes, seconds)
        })
    }


    /**
     * Passing true leaves the progress bar hidden and only updates subText on each event; this
     * file itself only passes false.
     */
    fun setProcessingCountDown(isNeedHideProgress: Boolean) {

        binding.subText.text = getString(R.string.text_capturing_interval)
        observeProcessingPictures(isNeedHideProgress)
    }


    fun setSelfTimer() {

        binding.subText.apply {
            visibility = View.GONE
        }

        val selfTimer = sharedRepository.loadExposureDelay()
        // Shows the full delay until the first countdown event arrives.
        binding.mainText.text = selfTimer.value.toString()

        viewModel.remainingCountDownLiveData.observe(viewLifecycleOwner, EventObserver {
            // Nonzero values just update the number. At zero the screen switches to the
            // mode-specific layout, and methods not listed leave it unchanged.
            if (it == 0) {
                when (sharedRepository.loadShootingMethod()) {
                    ShootingMethod.INTERVAL -> {
                        setIntervalCountDown()
                    }
                    ShootingMethod.COMPOSITE -> {
                        setCompositeCountDown()
                    }
                    ShootingMethod.BRACKET -> {
                        // Bracket shooting uses the progress bar layout or the remaining-count
                        // layout, depending on the connected camera.
                        if (ThetaObject.isNeedShowProgressInBracketShooting()) {
                            setProcessingCountDown(false)
                        } else {
                            setBracketCountDown()
                        }
                    }
                    ShootingMethod.CONTINUOUS, ShootingMethod.AE_BRACKET -> {
                        setProcessingCountDown(false)
                    }
                    else -> { }
                }
            } else {
                binding.mainText.text = it.toString()
            }
        })
    }

    /**
     * Replaces both counters with the video alert text.
     */
    fun setShootingVideoAlert() {
        binding.mainText.visibility = View.GONE
        binding.subText.visibility = View.GONE
        binding.alertText.visibility = View.VISIBLE
        binding.alertText.text = getString(R.string.text_shooting_video_alert)
    }



    private fun observeCapturedPictures() {
        viewModel.capturedPicturesLiveData.observe(viewLifecycleOwner, EventObserver {
            if( sharedRepository.isShootingMethodBracket()) {
                val bracketList = sharedRepository.loadBracketParametersList()!!
                // The event value is the number of shots taken, so the display shows shots
                // remaining. With a list of 3: event 0 shows 3 and skips parameter items, event 1
                // shows 2 with bracketList[1], and event 3 shows 0 without indexing past the list.
                val displayNumber = bracketList.size - it
                // skip the first shot
                if(displayNumber != bracketList.size) {
                    // only when the index is within the list
                    if( it < bracketList.size ) {
                        viewModel.showBracketParamItems(bracketList[it])
                    }
                }
                binding.mainText.text = getString(R.string.text_capture_Number, displayNumber)
            } else {
                // For other methods, the remaining count is the stored capture number minus the
                // shots taken.
                val displayNumber = sharedRepository.loadCaptureNumber() - it
                binding.mainText.text = getString(R.string.text_capture_Number, displayNumber)
            }
        })
    }

    private fun observeProcessingPictures(isNeedHideProgress: Boolean) {
        // Local counter captured by the processingPicturesLiveData observer below. It counts
        // events received since this call, not values carried by them.
        var current = 0
        // The total is fixed when this runs: the continuous count, the burst capture count for AE
        // bracket, or otherwise the bracket list size (throws if that list is null).
        val totalNumber = when (sharedRepository.loadShootingMethod()) {
            ShootingMethod.CONTINUOUS -> {
                sharedRepository.loadContinuousNumber()
            }
            ShootingMethod.AE_BRACKET -> {
                sharedRepository.loadBurstOption()._burstCaptureNum
            }
            else -> {
                sharedRepository.loadBracketParametersList()!!.size
            }
        }

        // This observer uses the event value itself as progress. A value of 0 shows the progress
        // row and sets its maximum, so an update that starts from a later value never performs
        // that setup.
        viewModel.processingAEBracketLiveData.observe(viewLifecycleOwner, EventObserver {
            binding.progressBar.apply {
                if (isNeedHideProgress) {

                    binding.subText.text = getString(R.string.text_capturing_continuous)
                } else {
                    if(it == 0) {
                        binding.progressLinear.visibility = View.VISIBLE

                        binding.mainText.visibility = View.GONE

                        binding.subText.apply {
                            clearAnimation()
                            text = getString(R.string.text_capturing_continuous)
                        }

                        binding.totalNumberText.text = totalNumber.toString()
                        max = totalNumber
                    }

                    binding.updateProgressText.text = it.toString()

                    progress = it
                }
            }
        })
        // This observer ignores the event value and counts events itself. The first event does the
        // setup and shows 1; with a total of 5, the third event shows progress 3 of 5.
        viewModel.processingPicturesLiveData.observe(viewLifecycleOwner, EventObserver {
            binding.progressBar.apply {
                if (isNeedHideProgress) {

                    binding.subText.text = getString(R.string.text_capturing_continuous)
                } else {
                    // Only the first event after this call shows the progress row and sets max;
                    // later events only advance current.
                    if(current == 0) {
                        binding.progressLinear.visibility = View.VISIBLE

                        binding.mainText.visibility = View.GONE

                        binding.subText.apply {
                            clearAnimation()
                            text = getString(R.string.text_capturing_continuous)
                        }

                        binding.totalNumberText.text = totalNumber.toString()
                        max = totalNumber
                    }

                    current++

                    binding.updateProgressText.text = current.toString()

                    progress = current
                }
            }
        })
    }
}
