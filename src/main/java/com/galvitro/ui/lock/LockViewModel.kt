/*
 * Runs two camera-facing requests on viewModelScope and reports each outcome as a one-shot Event
 * through LiveData. sendCameraControlSource writes the control-source option to the camera and
 * sorts the reply into success, busy or other failure. prepareTransition forwards the repository's
 * result untouched. Both calls set progressSpinnerLiveData to true for the length of the request
 * and to false at the end.
 */
package com.galvitro.ui.lock

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.galvitro.common.event.Event
import com.galvitro.common.results.NetworkResult
import com.galvitro.common.results.PrepareTransitionResult
import com.galvitro.di.repository.FirebaseRepository
import com.galvitro.di.repository.ThetaRepository
import com.galvitro.di.repository.TransitionRepository
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.values.CameraControlSource
import com.galvitro.thetalibrary.values.Errors
import com.galvitro.values.ConnectionType
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Backs the lock dialog: takes the camera's control back for the app, then prepares the
 * transition that the dialog was opened for.
 */
class LockViewModel @Inject constructor(
    private val thetaRepository: ThetaRepository,
    private val transitionRepository: TransitionRepository,
    private val firebaseRepository: FirebaseRepository
) : ViewModel() {

    /**
     * Carries the source that was sent, and is posted only after the camera accepted it.
     */
    val cameraControlSourceLiveData = MutableLiveData<Event<CameraControlSource>>()
    val prepareTransitionLiveData = MutableLiveData<Event<PrepareTransitionResult>>()
    /**
     * Posted when the camera refuses the option with DISABLE_COMMAND.
     */
    val errorDeviceBusyLiveData = MutableLiveData<Event<Unit>>()
    /**
     * Posted for any other outcome: an Error with another code, or a result that is neither
     * Success nor Error.
     */
    val errorSettingLiveData = MutableLiveData<Event<Unit>>()
    /**
     * This is a plain Boolean, not an Event, so an observer that subscribes again sees the current
     * spinner state.
     */
    val progressSpinnerLiveData = MutableLiveData<Boolean>()

    fun sendCameraControlSource(cameraControlSource: CameraControlSource) {
        viewModelScope.launch {
            // postValue calls made close together coalesce to the last value, so a very fast
            // request may deliver only the final false.
            progressSpinnerLiveData.postValue(true)
            val result = thetaRepository.setOptionsAsync(
                Options(_cameraControlSource = cameraControlSource.value)
            )
            // Branches are checked in order. For example, an Error carrying DISABLE_COMMAND raises
            // the busy event, and an Error with any other code falls through to else.
            when {
                result is NetworkResult.Success ->
                    cameraControlSourceLiveData.postValue(Event(cameraControlSource))
                result is NetworkResult.Error && result.errors == Errors.DISABLE_COMMAND ->
                    errorDeviceBusyLiveData.postValue(Event(Unit))
                else -> errorSettingLiveData.postValue(Event(Unit))
            }
            // Runs after whichever branch fired, so the spinner is cleared on success and on
            // failure alike.
            progressSpinnerLiveData.postValue(false)
        }
    }

    fun prepareTransition(connectionType: ConnectionType) {
        viewModelScope.launch {
            progressSpinnerLiveData.postValue(true)
            val result = transitionRepository.prepareTransition(connectionType)
            // The result is not examined here; the observer decides what it means.
            prepareTransitionLiveData.postValue(Event(result))
            progressSpinnerLiveData.postValue(false)
        }
    }
}
