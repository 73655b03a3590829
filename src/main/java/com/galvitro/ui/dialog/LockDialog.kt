/*
 * Shows a full-screen dialog that, on OK or back, asks LockViewModel to set the camera control
 * source to APP, then prepares a transition for the connection type passed in its arguments. The
 * ViewModel's event LiveData drive the rest of the flow. A control-source event triggers
 * prepareTransition, and the transition result is posted to the parent with setFragmentResult
 * under LOCK_KEY, as a Boolean at LOCK_RESULT_KEY, before the dialog dismisses itself. A spinner
 * LiveData is mirrored to a progress dialog on the parent fragment manager.
 */
package com.galvitro.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import com.skydoves.bundler.bundleNonNull
import com.skydoves.bundler.intentOf
import com.galvitro.R
import com.galvitro.common.event.EventObserver
import com.galvitro.common.results.PrepareTransitionResult
import com.galvitro.common.utils.setSafeClickListener
import com.galvitro.databinding.DialogLockBinding
import com.galvitro.di.repository.ProgressRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.values.CameraControlSource
import com.galvitro.ui.lock.LockViewModel
import com.galvitro.values.ConnectionType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class LockDialog : Hilt_LockDialog() {

    private var _binding: DialogLockBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding, so only touch it from onCreateView
     * onward.
     */
    private val binding get() = _binding!!
    private val viewModel: LockViewModel by viewModels()
    /**
     * Read lazily from the arguments bundle, which newInstance fills; creating the dialog any
     * other way leaves this argument absent.
     */
    private val connectionType: ConnectionType by bundleNonNull(ARG_CONNECTION_TYPE)

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var toastRepository: ToastRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateDialog, which passes the resulting theme to the Dialog it
        // builds.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogLockBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // OK only requests the control-source change; the transition starts once the ViewModel
        // reports it through cameraControlSourceLiveData.
        binding.okButton.setSafeClickListener {
            viewModel.sendCameraControlSource(CameraControlSource.APP)
        }

        viewModel.cameraControlSourceLiveData.observe(
            this,
            EventObserver {
                viewModel.prepareTransition(connectionType)
            }
        )

        viewModel.prepareTransitionLiveData.observe(
            this,
            EventObserver {
                // A busy result shows a toast and posts no result, so the LOCK_KEY listener hears
                // only true for success or false for an error; every branch then dismisses.
                when (it) {
                    is PrepareTransitionResult.Success -> {
                        setFragmentResult(LOCK_KEY, bundleOf(LOCK_RESULT_KEY to true))
                    }
                    is PrepareTransitionResult.DevicedBusyError -> {
                        toastRepository.showDeviceBusy()
                    }
                    is PrepareTransitionResult.Error -> {
                        setFragmentResult(LOCK_KEY, bundleOf(LOCK_RESULT_KEY to false))
                    }
                }
                dismiss()
            }
        )

        // Unlike the busy transition result above, this toast leaves the dialog open.
        viewModel.errorDeviceBusyLiveData.observe(
            this,
            EventObserver {
                toastRepository.showDeviceBusy()
            }
        )

        // A setting error reports false and closes the dialog, like a failed transition.
        viewModel.errorSettingLiveData.observe(
            this,
            EventObserver {
                setFragmentResult(LOCK_KEY, bundleOf(LOCK_RESULT_KEY to false))
                dismiss()
            }
        )

        // Passing the parent's fragment manager hosts the spinner outside this dialog.
        viewModel.progressSpinnerLiveData.observe(
            this
        ) {
            progressRepository.showProgressSpinnerDialog(parentFragmentManager, it)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            /**
             * Back does not cancel the dialog; it takes the same path as OK, so the dialog closes
             * only through the result observers.
             */
            override fun onBackPressed() {
                viewModel.sendCameraControlSource(CameraControlSource.APP)
            }
        }.also {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, once the dialog window exists, so the window fills the screen instead
        // of wrapping its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        const val LOCK_KEY = "lockKey"
        const val LOCK_RESULT_KEY = "LockResultKey"
        private const val ARG_CONNECTION_TYPE = "connectionType"
        val TAG: String = LockDialog::class.java.simpleName

        /**
         * The connection type is stored in the arguments bundle, taken from the extras of a built
         * intent, so it is restored if the fragment is recreated.
         */
        fun newInstance(connectionType: ConnectionType) = LockDialog().apply {
            arguments = intentOf {
                +(ARG_CONNECTION_TYPE to connectionType)
            }.extras
        }
    }
}
