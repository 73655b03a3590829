/*
 * Exercises MainViewModel with real repositories from CameraPhone. Requests go to the camera
 * served by StandIns, or in some tests to a MockWebServer relay placed in front of it through the
 * StandIns.CAMERA_ADDRESS system property. Each test calls a view-model method, then blocks in
 * phone.await until the matching LiveData carries a value. It then checks that value or the rows
 * in the Room DAO. Camera files are made with pressShutter, and entity() builds database rows for
 * the same serial.
 */
package com.galvitro.ui.main

import android.app.Application
import android.app.NotificationManager
import com.galvitro.FlipperInitializer
import com.galvitro.common.results.DownloadStateResult
import com.galvitro.common.results.MediaStoreResult
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.repository.FirmwareRepository
import com.galvitro.di.repository.NotificationRepository
import com.galvitro.di.repository.ToastRepository
import com.galvitro.thetalibrary.values.DownloadErrors
import com.galvitro.thetalibrary.values.theta.ThetaModel
import com.galvitro.ui.CameraPhone
import com.galvitro.ui.main.camera.CameraThumbnailItem
import com.galvitro.values.CameraAlbumType
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Provider
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StandIns

/** The rules of the main screen's lists and downloads, through the real repositories against the camera stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainViewModelTest {
    /**
     * Its serial matches the one entity() writes, so the rows and the camera belong together.
     */
    private val standIns = StandIns.start(ThetaModel.THETA_X.value, "10100001")
    private val phone = CameraPhone()
    private val dao = phone.thetaDatabase.thetaDao()
    /**
     * Built through the injection factory with each dependency handed in by hand. The
     * notification, firmware and toast repositories are created here; the rest come from the
     * phone.
     */
    private val viewModel = with(phone) {
        MainViewModel_Factory(
            Provider { context }, Provider { connectivityLiveData }, Provider { thetaRepository }, Provider { photoRepository },
            Provider { networkRepository }, Provider { sharedRepository },
            Provider { NotificationRepository(context, context.getSystemService(NotificationManager::class.java)!!) },
            Provider { transitionRepository }, Provider { FirmwareRepository(context, moshiRepository, urlRepository) },
            Provider { wifiRepository }, Provider { disconnectRepository }, Provider { firebaseRepository },
            Provider { ToastRepository(context) }, Provider { agpsRepository }, Provider { ptpipRepository }
        ).get()
    }

    @After
    fun tearDown() {
        // The phone is closed first, then the camera it talked to.
        phone.close()
        FlipperInitializer.close()
        standIns.close()
    }

    @Test
    fun cameraFilesAreListedUnderTheirDateNewestFirstAndFilesGoneFromTheCameraDropOut() {
        phone.connect()
        standIns.camera.pressShutter()
        standIns.camera.pressShutter()
        viewModel.getListFiles()
        // Waits for the listing, so the camera's two files are in the database before the rows
        // below are added.
        phone.await { viewModel.getListFilesLiveData.value }
        runBlocking {
            dao.insert(entity("R0010001.JPG", "2024-05-01 09:00:00"))
            dao.insert(entity("R0010002.JPG", "2024-05-02 08:00:00"))
            dao.insert(entity("R0010003.JPG", "2024-05-02 10:00:00"))
        }

        viewModel.getThetaEntityMap("10100001", CameraAlbumType.ALL)
        val items = phone.await { viewModel.cameraThumbnailLiveData.value }
        // Turns each item into a label: a section's date or a thumbnail's file name.
        val labels = items.map { if (it is CameraThumbnailItem.Section) it.date else (it as CameraThumbnailItem.Thumbnail).thetaEntity.cameraFileName }
        // The two new camera files come first, under their own section.
        assertEquals(listOf(true, false, false), items.take(3).map { it is CameraThumbnailItem.Section })
        // The inserted rows follow by date, newest first: 2024/05/02 holds 10:00 before 08:00,
        // then 2024/05/01 holds the 09:00 file.
        assertEquals(listOf("2024/05/02", "R0010003.JPG", "R0010002.JPG", "2024/05/01", "R0010001.JPG"), labels.drop(3))

        // a new listing drops the records of files the camera no longer has
        viewModel.getListFilesLiveData.value = null
        viewModel.getListFiles()
        phone.await { viewModel.getListFilesLiveData.value }
        // The three rows added above point at files the camera does not have, so only the camera's
        // own files are left.
        assertEquals(standIns.camera.fileUrls().sorted(), runBlocking { dao.findCameraThumbnail("10100001") }.map { it.fileUrl!! }.sorted())
    }

    @Test
    fun aListingEndsWhenFilesAreDeletedOnTheCameraBetweenItsPages() {
        phone.connect()
        // Enough files for the listing to take more than one request, as the count of two pages
        // below shows.
        repeat(51) { standIns.camera.pressShutter() }
        // Sends a command to the camera directly and returns the status with the body. Error
        // statuses are read from errorStream, since inputStream throws for them.
        fun post(body: String) = (URL(standIns.camera.baseUrl + "/osc/commands/execute").openConnection() as HttpURLConnection).run {
            doOutput = true
            outputStream.use { it.write(body.toByteArray()) }
            (if (responseCode < 400) inputStream else errorStream).bufferedReader().use { responseCode to it.readText() }
        }
        // the app reaches the camera through a relay; two files are deleted on the camera before the second page
        var pages = 0
        MockWebServer().use { relay ->
            relay.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val body = request.body.readUtf8()
                    // On the second listing request, the first two files are deleted before the
                    // request is forwarded, so the camera answers that page from a shorter list.
                    if (body.contains("camera.listFiles") && ++pages == 2) {
                        val urls = standIns.camera.fileUrls().take(2).joinToString(",") { "\"$it\"" }
                        post("""{"name":"camera.delete","parameters":{"fileUrls":[$urls]}}""")
                    }
                    val (code, answer) = post(body)
                    return MockResponse().setResponseCode(code).setBody(answer)
                }
            }
            relay.start()
            // From here on the app sends its camera requests to the relay.
            System.setProperty(StandIns.CAMERA_ADDRESS, "127.0.0.1:${relay.port}")

            viewModel.getListFiles()
            phone.await { viewModel.getListFilesLiveData.value }
        }

        // The listing stops after its second request and does not ask again.
        assertEquals(2, pages)
    }

    @Test
    fun theSpinnerOfAFirstListingGoesAwayWhenTheCameraIsBusy() {
        phone.connect()
        MockWebServer().use { relay ->
            relay.dispatcher = object : Dispatcher() {
                // Every request, whatever it is, gets a 403 disabledCommand error.
                override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(403)
                    .setBody("""{"name":"camera.listFiles","state":"error","error":{"code":"disabledCommand","message":"camera is busy"}}""")
            }
            relay.start()
            System.setProperty(StandIns.CAMERA_ADDRESS, "127.0.0.1:${relay.port}")

            viewModel.getListFiles()
            // takeIf turns true into null, so the wait ends only when the spinner is false.
            phone.await { viewModel.progressSpinnerLiveData.value?.takeIf { !it } }
        }
    }

    @Test
    fun aDeletionTheCameraGivesNoAnswerToIsReportedAsFailed() {
        phone.connect()
        // The row points at a file the camera has, so only the lost connection can make the
        // deletion fail.
        runBlocking { dao.insert(entity("R0010001.JPG", "2024-05-01 09:00:00").apply { fileUrl = standIns.camera.pressShutter() }) }
        val record = runBlocking { dao.findAll() }.single()
        MockWebServer().use { relay ->
            relay.dispatcher = object : Dispatcher() {
                // Each connection is dropped before any answer is sent.
                override fun dispatch(request: RecordedRequest) = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
            }
            relay.start()
            System.setProperty(StandIns.CAMERA_ADDRESS, "127.0.0.1:${relay.port}")

            viewModel.deleteFromCameraV2(listOf(record))
            assertEquals(false, phone.await { viewModel.deleteFromCameraLiveData.value?.peekContent() })
        }
    }

    @Test
    fun downloadsOfAFileGoneFromTheCameraFailAndRawFilesAreNotTransferred() {
        phone.connect()
        // The URL names a file the camera does not have.
        val gone = entity("R0019999.JPG", "2024-05-02 08:00:00").apply { fileUrl = standIns.camera.pressShutter().replace("IMG_", "GONE_") }

        viewModel.startDownload(gone)
        val failed = phone.await { viewModel.downloadStateLiveData.value?.peekContent() as? DownloadStateResult.DownloadError }
        assertEquals(DownloadErrors.FAIL_SAVE, failed.error)

        val raw = entity("R0019998.DNG", "2024-05-02 08:00:00")
        // This row's URL also names no camera file, so completing shows that the file was not
        // fetched.
        viewModel.startDownload(raw)
        assertEquals(DownloadStateResult.Completed(raw), phone.await { viewModel.downloadStateLiveData.value?.peekContent() as? DownloadStateResult.Completed })
    }

    @Test
    fun aConversionTheCameraStopsAnsweringOrFailsIsReportedAsFailed() {
        phone.connect()
        val video = entity("R0010001.MP4", "2024-05-01 09:00:00").apply { width = 5760 }
        var answering = false
        MockWebServer().use { relay ->
            relay.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = when {
                    // Requests other than status polls are answered with a conversion in progress
                    // under id 1.
                    request.path != "/osc/commands/status" -> MockResponse()
                        .setBody("""{"name":"camera._convertVideoFormats","state":"inProgress","id":"1","progress":{"completion":0.0}}""")
                    answering -> MockResponse().setResponseCode(400)
                        .setBody("""{"name":"camera._convertVideoFormats","state":"error","id":"1","error":{"code":"unexpected","message":"conversion failed"}}""")
                    else -> MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                }
            }
            relay.start()
            System.setProperty(StandIns.CAMERA_ADDRESS, "127.0.0.1:${relay.port}")

            // the camera first gives no answer to the status requests, then reports an error state while converting
            repeat(2) {
                // Cleared so that each pass waits for its own result.
                viewModel.downloadStateLiveData.value = null
                viewModel.startDownload(video)
                val failed = phone.await { viewModel.downloadStateLiveData.value?.peekContent() as? DownloadStateResult.DownloadError }
                assertEquals(DownloadErrors.DISCONNECTED, failed.error)
                answering = true
            }
        }
    }

    @Test
    fun aDeletionOfSavedCopiesTheUserAgreedToLeavesOnlyTheCameraSideOfTheirRecords() {
        val saved = entity("R0010001.JPG", "2024-05-01 09:00:00").apply {
            appFileName = "R0010001_saved.JPG"
            fileUri = "content://media/external/images/media/1"
            transferred = true
        }
        runBlocking { dao.insert(saved) }
        val record = runBlocking { dao.findAll() }.single()

        viewModel.postProcessDelete(listOf(record))

        assertEquals(MediaStoreResult.Success, phone.await { viewModel.deleteResultLiveData.value?.peekContent() })
        val after = runBlocking { dao.findAll() }.single()
        // The row stays with its camera file name, while the saved copy's name, URI and
        // transferred flag are cleared.
        assertEquals(listOf("R0010001.JPG", null, null, false), listOf(after.cameraFileName, after.appFileName, after.fileUri, after.transferred))
    }

    /**
     * Builds rows for serial "10100001" whose fileUrl points at baseUrl/files/<name> on the
     * camera; the other arguments are fixed.
     */
    private fun entity(name: String, dateTime: String) = ThetaEntity(
        null, "10100001", 1, 1000f, dateTime, name, null, null, null, null,
        "${standIns.camera.baseUrl}/files/$name", 2048, "Equirectangular", null, false, false, null, "", false, null, null, null
    )
}
