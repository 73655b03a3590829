package com.galvitro.ui.shooting

import android.app.Application
import com.galvitro.FlipperInitializer
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.CameraPhone
import javax.inject.Provider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StandIns

/** The shutter, through the real repositories against the camera stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShootingViewModelTest {
    private val standIns = StandIns.start(ThetaModel.THETA_X.value, "10100001")
    private val phone = CameraPhone()
    private val viewModel = with(phone) {
        ShootingViewModel_Factory(
            Provider { context }, Provider { thetaRepository }, Provider { photoRepository },
            Provider { transitionRepository }, Provider { ptpipRepository }, Provider { bleRepository },
            Provider { firebaseRepository }, Provider { locationLiveData },
            Provider { connectivityLiveData }, Provider { webSocketRepository }, Provider { networkRepository },
            Provider { sharedRepository }
        ).get()
    }

    @After
    fun tearDown() {
        phone.close()
        FlipperInitializer.close()
        standIns.close()
    }

    @Test
    fun takingAPictureWaitsForTheCameraAndHandsOnItsFile() {
        phone.connect()

        viewModel.sendTakePicture()
        val id = phone.await { viewModel.sendTakePictureLiveData.value?.peekContent() }
        viewModel.startStatus(id)

        val fileUrl = phone.await { viewModel.downLoadLiveData.value?.peekContent() }
        assertEquals(standIns.camera.fileUrls(), listOf(fileUrl))
    }
}
