/*
 * Exercises ThetaDao against a fresh in-memory ThetaDatabase for each test: insert, the lookups by
 * camera serial and file name, update, delete, and the queries for neighbours by date. Rows come
 * from entity, which fills every field except name, date and transfer state the same way.
 */
package com.galvitro.db.dao

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.galvitro.db.ThetaDatabase
import com.galvitro.db.entity.ThetaEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The album's rows through the Room database the app opens (ThetaDatabase_Impl, ThetaDao_Impl). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ThetaDaoTest {
    private val database = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext<Application>(), ThetaDatabase::class.java
    ).build()
    private val dao = database.thetaDao()

    @After
    fun tearDown() = database.close()

    @Test
    fun rowIsSavedFoundUpdatedAndDeleted() = runBlocking {
        dao.insert(entity("R0010001.JPG", "2024-01-02 03:04:05", transferred = false))

        val row = dao.findByCameraFileName("10100001", "R0010001.JPG").single()
        // An untransferred row is listed under its camera's serial and not under any other serial.
        assertEquals(listOf(row), dao.findCameraThumbnail("10100001"))
        assertEquals(emptyList<ThetaEntity>(), dao.findCameraThumbnail("other"))

        row.appFileName = "R0010001_20240102030405.JPG"
        row.transferred = true
        row.favorite = true
        dao.update(row)
        // Once the update marks the row transferred, the same row comes back from the app
        // thumbnail query.
        assertEquals(listOf(row), dao.findAppThumbnail())

        dao.delete(row)
        assertTrue(dao.findAll().isEmpty())
    }

    @Test
    fun neighboursAreFoundByCaptureDate() = runBlocking {
        dao.insert(entity("R1.JPG", "2024-01-01 00:00:00"))
        dao.insert(entity("R2.JPG", "2024-01-02 00:00:00"))
        dao.insert(entity("R3.JPG", "2024-01-03 00:00:00"))
        val middle = dao.findByCameraFileName("10100001", "R2.JPG").single()

        // Given the middle row's id and date, the older query starts at R1 and the newer query at
        // R3.
        assertEquals("R1.JPG", dao.findOlderFiles(middle.id!!, middle.dateTime!!)!!.first().cameraFileName)
        assertEquals("R3.JPG", dao.findNewerFiles(middle.id!!, middle.dateTime!!)!!.first().cameraFileName)
    }

    private fun entity(name: String, dateTime: String, transferred: Boolean = true) = ThetaEntity(
        null, "10100001", 1, 1024f, dateTime, name, if (transferred) name else null, null, null, null,
        "http://127.0.0.1/files/$name", 6720, "Equirectangular", null, transferred, false, null, "", false, null, null, null,
    )
}
