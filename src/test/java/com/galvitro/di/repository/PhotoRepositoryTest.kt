/*
 * Runs the real PhotoRepository against an in-memory Room database and Robolectric's content
 * resolver, wired by hand with the SharedRepository and StorageRepository it needs. Each test puts
 * camera rows in the dao, calls one repository method (saveFile, deleteRecords or
 * getAppThumbnail), then checks the rows left and, after a save, the media entry behind the row's
 * fileUri. A download reaches saveFile as the file "temp" in filesDir, written before the call.
 * JUnit builds a new instance per test, so every test gets its own empty database, which tearDown
 * closes.
 */
package com.galvitro.di.repository

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.os.ParcelFileDescriptor
import android.net.Uri
import android.content.Context
import android.os.storage.StorageManager
import android.provider.MediaStore
import androidx.preference.PreferenceManager
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.galvitro.common.results.MediaStoreResult
import com.galvitro.db.ThetaDatabase
import com.galvitro.db.entity.ThetaEntity
import com.galvitro.di.module.JsonModule
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app album: saving a downloaded file, and what a file deleted on the camera leaves. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhotoRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val database = Room.inMemoryDatabaseBuilder(context, ThetaDatabase::class.java).build()
    private val dao = database.thetaDao()
    private val repository = run {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val sharedRepository = SharedRepository(context, preferences, MoshiRepository(JsonModule().provideMoshi()))
        val storageRepository = StorageRepository(
            context, context.contentResolver, context.getSystemService(StorageManager::class.java)!!, sharedRepository
        )
        // The repository shares the dao with the test, so rows inserted here are the ones it reads
        // and updates.
        PhotoRepository(context, context.contentResolver, sharedRepository, storageRepository, dao)
    }

    @After
    fun tearDown() = database.close()

    @Test
    fun downloadedFileIsSavedToTheAlbumAndRecorded() = runBlocking {
        File(context.filesDir, "temp").writeBytes(byteArrayOf(1, 2, 3))
        dao.insert(cameraFile("R0010001.JPG"))

        // saveFile gets the row as stored, read back through the dao.
        assertEquals(MediaStoreResult.Success, repository.saveFile(dao.findAll().single()))

        // A successful save consumes the temp download.
        assertFalse(File(context.filesDir, "temp").exists())
        val row = dao.findAll().single()
        // The saved name is the camera name's base, an underscore, the capture date "2024-01-02
        // 03:04:05" as digits only, then the extension: R0010001 + _20240102030405 + .JPG.
        assertEquals("R0010001_20240102030405.JPG", row.appFileName)
        assertTrue(row.transferred)
        val uri = Uri.parse(row.fileUri)
        // The media entry's bytes must equal the three written to temp.
        assertEquals(listOf<Byte>(1, 2, 3), context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.toList())
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("R0010001_20240102030405.JPG", it.getString(0))
            assertEquals("image/jpeg", it.getString(1))
        }
        // isExistFile finds the saved copy through the row just read back.
        assertTrue(repository.isExistFile(row))
    }

    @Test
    fun aSavedVideoNamesTheFirstFrameTheSphereShows() = runBlocking {
        File(context.filesDir, "temp").writeBytes(byteArrayOf(1, 2, 3))
        // mimeType = 2 is this test's video row, and its camera name ends in MP4.
        dao.insert(cameraFile("R0010003.MP4").apply { mimeType = 2 })

        assertEquals(MediaStoreResult.Success, repository.saveFile(dao.findAll().single()))

        // The first-frame name is "app_first_frame_" plus the saved name's base with a JPG
        // extension: R0010003_20240102030405 becomes app_first_frame_R0010003_20240102030405.JPG.
        assertEquals("app_first_frame_R0010003_20240102030405.JPG", dao.findAll().single().appVideoThumbFileName)
    }

    @Test
    fun aMissingDownloadIsNotSaved() = runBlocking {
        // No temp file is written here, so saveFile has nothing to store.
        dao.insert(cameraFile("R0010002.JPG"))

        assertEquals(MediaStoreResult.Fail, repository.saveFile(dao.findAll().single()))
        // On Fail the row keeps no app name.
        assertNull(dao.findAll().single().appFileName)
    }

    @Test
    fun filesDeletedOnTheCameraKeepOnlyTheirSavedCopies() = runBlocking {
        dao.insert(cameraFile("R1.JPG"))
        dao.insert(cameraFile("R2.JPG").apply { appFileName = "R2_saved.JPG"; fileUri = "content://media/1"; transferred = true })
        // Sorting by camera name puts R1 first, so the destructuring gives the camera-only row,
        // then the saved one.
        val (onlyOnCamera, saved) = dao.findAll().sortedBy { it.cameraFileName }

        // Rows in the first list have no saved copy and are removed; rows in the second are saved
        // and stay, with their camera-side fields cleared.
        repository.deleteRecords(listOf(onlyOnCamera), listOf(saved))

        val left = dao.findAll().single()
        assertEquals("R2_saved.JPG", left.appFileName)
        assertNull(left.cameraFileName)
        assertNull(left.fileUrl)
    }

    @Test
    fun anAlbumThePhoneMayNotReadIsReportedAndKept() = runBlocking {
        // Registers the provider under the authority the row's fileUri names, so every read of the
        // saved copy reaches NoPermissionProvider.
        Robolectric.setupContentProvider(NoPermissionProvider::class.java, "no.permission")
        dao.insert(cameraFile("R0010004.JPG").apply { appFileName = "R0010004_saved.JPG"; fileUri = "content://no.permission/4"; transferred = true })

        val result = repository.getAppThumbnail()

        // isQuery false reports that the album could not be read, yet the row stays in the result.
        assertFalse(result.isQuery)
        assertEquals(listOf("R0010004_saved.JPG"), result.list.map { it.appFileName })
    }

    /** A gallery whose files the app has lost the permission to read. */
    class NoPermissionProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Any open of a file fails as if read permission were gone, and query gives no cursor.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = throw SecurityException("no permission")
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    /**
     * A row as the camera lists it: the given name, a local file URL built from it and the capture
     * date that saved names are built from; app-side fields start empty and transferred false, and
     * tests set them with apply.
     */
    private fun cameraFile(name: String) = ThetaEntity(
        null, "10100001", 1, 3f, "2024-01-02 03:04:05", name, null, null, null, null,
        "http://127.0.0.1/files/$name", 6720, "Equirectangular", null, false, false, null, "", false, null, null, null,
    )
}
