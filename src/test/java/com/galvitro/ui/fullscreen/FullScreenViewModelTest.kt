/*
 * Checks FullScreenViewModel's rules on a photo already saved into the album. The view model is
 * built directly from a CameraPhone's repositories, and records are read back through the same
 * DAO. Results arrive on LiveData, so each test waits for them through phone.await.
 */
package com.galvitro.ui.fullscreen

import android.app.Application
import android.net.Uri
import com.galvitro.common.results.ShareResult
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.thetalibrary.values.Share
import com.galvitro.ui.CameraPhone
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The viewer's rules on a file saved in the album: sharing needs the internet, gone files, neighbours, favourite. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FullScreenViewModelTest {
    private val phone = CameraPhone()
    private val dao = phone.thetaDatabase.thetaDao()
    private val viewModel = with(phone) {
        // The repositories are the ones CameraPhone holds, so records saved through its
        // photoRepository are the ones the view model sees.
        FullScreenViewModel(photoRepository, thetaRepository, firebaseRepository, networkRepository, context.contentResolver, wifiRepository)
    }

    @After
    fun tearDown() = phone.close()

    @Test
    fun sharingWaitsForTheInternetAndKeepsTheChoice() {
        val photo = saved()

        CameraPhone.onWifi(phone.context, "THETAYR10100001.OSC") // the camera's Wi-Fi leads nowhere
        viewModel.judgeEnabledNetwork(Share.OTHER, photo, 10.0, 20.0)
        // The same arguments come back inside the result, as a Failed while the phone is on the
        // camera's Wi-Fi.
        assertEquals(ShareResult.Failed(Share.OTHER, photo, 10.0, 20.0), phone.await { viewModel.shareLiveData.value?.getContentIfNotHandled() })

        CameraPhone.onWifi(phone.context, "Home")
        viewModel.judgeEnabledNetwork(Share.OTHER, photo, 10.0, 20.0)
        // Joining another network turns the same request into a Success.
        assertEquals(ShareResult.Success(Share.OTHER, photo, 10.0, 20.0), phone.await { viewModel.shareLiveData.value?.getContentIfNotHandled() })
    }

    @Test
    fun aFileGoneFromTheAlbumIsForgotten() {
        val photo = saved()
        assertTrue(viewModel.isExistFile(photo))

        // Deleting through the content resolver removes the album copy without the view model
        // being told.
        phone.context.contentResolver.delete(Uri.parse(photo.fileUri), null, null)

        assertFalse(viewModel.isExistFile(photo))
        // takeIf gives null while records remain, so the wait ends only once the record is gone
        // from the DAO.
        phone.await { runBlocking { dao.findAll() }.takeIf { it.isEmpty() } }
    }

    @Test
    fun aFileWithoutNeighboursStillGetsAnAnswer() {
        viewModel.findOlderAndNewerFile(saved())

        // With a single record there is no older or newer file, yet an empty map is still posted.
        assertEquals(emptyMap<String, ThetaEntity>(), phone.await { viewModel.thetaEntityLiveData.value?.peekContent() })
    }

    @Test
    fun favouriteTurnsAndIsKept() {
        val photo = saved()

        viewModel.turnFavorite(photo)

        assertEquals(true, phone.await { viewModel.updateFavoriteLiveData.value?.peekContent() })
        // The change is written to the stored record, not only posted.
        assertTrue(runBlocking { dao.findAll() }.single().favorite)
    }

    /** A camera file downloaded and saved into the album as the app saves it. */
    private fun saved(): ThetaEntity = runBlocking {
        // Three bytes in filesDir/temp are the downloaded content that saveFile stores.
        File(phone.context.filesDir, "temp").writeBytes(byteArrayOf(1, 2, 3))
        dao.insert(
            ThetaEntity(
                null, "10100001", 1, 3f, "2024-01-02 03:04:05", "R0010001.JPG", null, null, null, null,
                "http://127.0.0.1/files/R0010001.JPG", 6720, "Equirectangular", null, false, false, null, "", false, null, null, null,
            )
        )
        // The inserted record is read back to get its generated id before it is saved into the
        // album; tests later read fileUri from this same object.
        dao.findAll().single().also { phone.photoRepository.saveFile(it) }
    }
}
