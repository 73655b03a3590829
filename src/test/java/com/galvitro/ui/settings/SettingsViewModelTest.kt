/*
 * Builds a SettingsViewModel through its generated factory from one CameraPhone's repositories,
 * then drives its send methods and checks each result in up to three places: the view model's live
 * data, the options read back from the camera, and the value kept by the shared repository. Tests
 * that need a camera call connect first and use await on live data because the view model reports
 * later. The no-camera test skips connect and waits for the error live data instead.
 */
package com.galvitro.ui.settings

import android.app.Application
import com.galvitro.FlipperInitializer
import com.galvitro.common.results.NetworkResult
import com.galvitro.common.results.SetOptionsResult
import com.galvitro.thetalibrary.objects.Options
import com.galvitro.thetalibrary.values.BurstEnableIsoControl
import com.galvitro.thetalibrary.values.ExposureDelay
import com.galvitro.thetalibrary.values.OptionsName
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.CameraPhone
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StandIns

/** The settings screens' options, through the real repositories against the camera stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsViewModelTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own StandIns session for the
     * THETA_X model, which tearDown closes.
     */
    private val standIns = StandIns.start(ThetaModel.THETA_X.value, "10100001")
    private val phone = CameraPhone()
    /**
     * with(phone) lets every Provider lambda read its repository from the same phone that the
     * assertions later inspect.
     */
    private val viewModel = with(phone) {
        SettingsViewModel_Factory(
            Provider { connectivityLiveData }, Provider { thetaRepository }, Provider { transitionRepository },
            Provider { bleRepository }, Provider { moshiRepository }, Provider { ptpipRepository },
            Provider { firebaseRepository }, Provider { agpsRepository }, Provider { urlRepository },
            Provider { webSocketRepository }, Provider { networkRepository }, Provider { sharedRepository }
        ).get()
    }

    @After
    fun tearDown() {
        phone.close()
        FlipperInitializer.close()
        standIns.close()
    }

    @Test
    fun settingAnOptionReachesTheCameraAndIsKept() {
        phone.connect()

        viewModel.sendExposureDelay(5)

        val result = phone.await { viewModel.setOptionsLiveData.value }
        // Reads the option back from the camera apart from the view model, so the test proves the
        // write reached the camera and not just the live data.
        val camera = runBlocking { phone.networkRepository.getOptionsAsync(listOf(OptionsName.EXPOSURE_DELAY)) }
        assertEquals(SetOptionsResult.ExposureDelaySuccess(ExposureDelay.getFromValue(5)), result)
        assertEquals(5, (camera as NetworkResult.Success).commandsResponse.results!!.options!!.exposureDelay)
        assertEquals(ExposureDelay.getFromValue(5), phone.sharedRepository.loadExposureDelay())
    }

    @Test
    fun timeShiftTurnedOnWithTheSelfTimerOffTakesTheCamerasLatestDelay() {
        phone.connect()
        // Setting exposureDelay to 5 first means a secondInterval of 5 can only have come from the
        // camera's latest delay.
        runBlocking { phone.networkRepository.setOptionsAsync(Options(exposureDelay = 5)) }

        viewModel.sendTimeShiftWithLatestExposureDelay()

        val result = phone.await { viewModel.setOptionsLiveData.value } as SetOptionsResult.TimeShiftSuccess
        val camera = runBlocking { phone.networkRepository.getOptionsAsync(listOf(OptionsName.TIME_SHIFT)) }
        assertEquals(5, result.timeShiftObject.secondInterval)
        assertEquals(5, (camera as NetworkResult.Success).commandsResponse.results!!.options!!._timeShift!!.secondInterval)
    }

    @Test
    fun optionNotTakenWithoutACameraIsReportedAndNotKept() {
        // Captured before the call so the test compares against whatever was stored, with no
        // default assumed.
        val before = phone.sharedRepository.loadExposureDelay()

        viewModel.sendExposureDelay(5)

        phone.await { viewModel.errorSettingLiveData.value }
        // A null success value and an unchanged stored delay show that a failed set neither
        // reports success nor persists.
        assertEquals(null, viewModel.setOptionsLiveData.value)
        assertEquals(before, phone.sharedRepository.loadExposureDelay())
    }

    @Test
    fun theBurstIsoControlChoicesReadOffAndOn() {
        // Needs only the phone's context, with no connection.
        assertEquals(listOf("Off", "On"), BurstEnableIsoControl.getEntries(phone.context).toList())
    }
}
