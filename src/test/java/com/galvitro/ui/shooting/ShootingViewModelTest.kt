/*
 * Builds ShootingViewModel through ShootingViewModel_Factory, each Provider handing over one
 * member of a CameraPhone, and checks the results it posts to its LiveData. Each test calls
 * phone.connect first, then drives the view model and blocks on phone.await until the LiveData it
 * reads gives a value, and only then asserts. The camera is the one StandIns started for
 * ThetaModel.THETA_X. The LoopbackNetwork shadow in @Config serves every test. tearDown closes
 * things in reverse order of use: the preview, the phone, FlipperInitializer, and StandIns last.
 */
package com.galvitro.ui.shooting

import android.app.Application
import android.net.Network
import com.galvitro.FlipperInitializer
import com.galvitro.thetalibrary.values.CaptureMode
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.CameraPhone
import java.net.URL
import java.net.URLConnection
import javax.inject.Provider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetwork
import stubs.StandIns

/** The shutter, the camera's refusals, its loss and the live preview, through the real repositories against the camera stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShootingViewModelTest.LoopbackNetwork::class])
class ShootingViewModelTest {
    /**
     * Fields initialise top to bottom, so StandIns.start runs before CameraPhone and the view
     * model are built. JUnit makes a new instance for each test method, so every test gets its own
     * set.
     */
    private val standIns = StandIns.start(ThetaModel.THETA_X.value, "10100001")
    private val phone = CameraPhone()
    /**
     * with(phone) lets each Provider lambda read phone's member by name. A lambda reads its member
     * only when the Provider is invoked, not when it is written here.
     */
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
        // The preview is stopped before the phone and StandIns it was started against are closed.
        // This runs after every test, including those that never started it.
        viewModel.stopLivePreview()
        phone.close()
        FlipperInitializer.close()
        standIns.close()
    }

    @Test
    fun takingAPictureWaitsForTheCameraAndHandsOnItsFile() {
        phone.connect()

        viewModel.sendTakePicture()
        // The id the camera gives back for the shutter command goes to startStatus.
        // downLoadLiveData is only awaited after that call.
        val id = phone.await { viewModel.sendTakePictureLiveData.value?.peekContent() }
        viewModel.startStatus(id)

        val fileUrl = phone.await { viewModel.downLoadLiveData.value?.peekContent() }
        // One shot leaves exactly one file on the camera, and its URL must be the one handed on,
        // so the list has one element.
        assertEquals(standIns.camera.fileUrls(), listOf(fileUrl))
    }

    @Test
    fun theCameraRefusingTheShutterIsReported() {
        phone.connect()

        // busy: a camera in video mode takes no picture, and the shutter is given back
        viewModel.sendCaptureMode(CaptureMode.VIDEO, false)
        // The shutter is pressed only after the mode change has been posted, so the picture
        // command meets a camera already in video mode.
        phone.await { viewModel.captureModeLiveData.value }
        viewModel.sendTakePicture()
        phone.await { viewModel.errorDeviceBusyLiveData.value }
        // After the busy error the shutter button is enabled again (true). No picture id was ever
        // posted, so sendTakePictureLiveData stays null.
        assertEquals(true, viewModel.changeEnableShutterButtonLiveData.value?.peekContent())
        assertNull(viewModel.sendTakePictureLiveData.value)

        // full: the camera takes the command, then fails it for want of space; there is nothing to download
        standIns.camera.totalSpace = 0
        viewModel.sendCaptureMode(CaptureMode.IMAGE, false)
        // captureModeLiveData still holds VIDEO from the first half. A plain non-null wait would
        // return at once, so takeIf keeps waiting until IMAGE arrives.
        phone.await { viewModel.captureModeLiveData.value?.peekContent()?.takeIf { it == CaptureMode.IMAGE } }
        viewModel.sendTakePicture()
        viewModel.startStatus(phone.await { viewModel.sendTakePictureLiveData.value?.peekContent() })
        phone.await { viewModel.errorStoreFullLiveData.value }
        // On the full-store path downLoadLiveData holds an empty string, not null. No file URL is
        // handed on.
        assertEquals("", viewModel.downLoadLiveData.value?.peekContent())
    }

    @Test
    fun losingTheCameraIsReported() {
        phone.connect()
        // The camera is closed after the phone has connected, so the view model meets a camera
        // that was there and is now gone.
        standIns.camera.close()

        // startCheckForUpdateV2 is the first call to reach the closed camera, and its failure
        // lands in errorLiveData.
        viewModel.startCheckForUpdateV2()
        phone.await { viewModel.errorLiveData.value }
        // Clearing the error makes the next await wait for a new error from sendTakePicture,
        // rather than return the one left by the update check.
        viewModel.errorLiveData.value = null
        viewModel.sendTakePicture()

        phone.await { viewModel.errorLiveData.value }
        assertNull(viewModel.sendTakePictureLiveData.value)
    }

    @Test
    fun theLivePreviewShowsTheCameraFrames() {
        phone.connect()

        viewModel.startLivePreview()

        // The wait ends with the first frame the view model posts after startLivePreview.
        val frame = phone.await { viewModel.previewLiveData.value }
        assertEquals(320, frame.width) // the camera's preview format
    }

    /** The host's Network cannot look names up per network: its connections go to the address as given (loopback). */
    @Implements(Network::class)
    class LoopbackNetwork : ShadowNetwork() {
        @Implementation
        fun openConnection(url: URL): URLConnection = url.openConnection()
    }
}
