/*
 * Room DAO for the ThetaEntity table, all suspend. It covers lookups by file name, searches for
 * rows still missing thumbnails, and neighbour lookups that step through rows by capture date.
 */
package com.galvitro.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.galvitro.db.entity.ThetaEntity

@Dao interface ThetaDao {
    @Query("SELECT * FROM ThetaEntity WHERE camera_file_name == :fileName ORDER BY capture_date ASC")
    suspend fun findByCameraFileName(serialNumber: String, fileName: String): List<ThetaEntity>

    @Query("SELECT * FROM ThetaEntity ORDER BY capture_date ASC")
    suspend fun findAll(): List<ThetaEntity>

    /**
     * Returns rows of one camera serial that still lack a camera thumbnail, newest capture first;
     * the two-argument overload also requires app_thumb_file_name to be null.
     */
    @Query("SELECT * FROM ThetaEntity WHERE camera_thumb_file_name IS NULL AND serial_number == :serialNumber ORDER BY capture_date DESC")
    suspend fun findCameraThumbnail(serialNumber: String): List<ThetaEntity>

    @Query("SELECT * FROM ThetaEntity WHERE camera_thumb_file_name IS NULL AND app_thumb_file_name IS NULL AND serial_number == :serialNumber ORDER BY capture_date DESC")
    suspend fun findCameraThumbnail(serialNumber: String, isTransferred: Boolean): List<ThetaEntity>

    @Query("SELECT * FROM ThetaEntity WHERE app_file_name == :fileName ORDER BY capture_date ASC")
    suspend fun findByAppFileName(fileName: String): List<ThetaEntity>

    @Query("SELECT * FROM ThetaEntity WHERE app_file_name Is Not NULL Order BY capture_date ASC")
    suspend fun findAppThumbnail(): List<ThetaEntity>

    /**
     * Returns at most one row, the one just before the current row in (capture_date, id) order.
     * The id breaks date ties, so rows with equal dates are still visited one at a time. For
     * example, with rows id 5 and id 7 both at date d and a current id of 7, the result is id 5.
     * The dates compare as strings.
     */
    @Query("SELECT * FROM ThetaEntity WHERE capture_date < :dateTime OR (capture_date == :dateTime AND id < :currentId) ORDER BY capture_date DESC limit 1")
    suspend fun findOlderFiles(currentId: Long, dateTime: String): List<ThetaEntity>?

    @Query("SELECT * FROM ThetaEntity WHERE capture_date > :dateTime OR (capture_date == :dateTime AND id > :currentId) ORDER BY capture_date ASC limit 1")
    suspend fun findNewerFiles(currentId: Long, dateTime: String): List<ThetaEntity>?

    @Insert
    suspend fun insert(thetaEntity: ThetaEntity)

    @Delete
    suspend fun delete(thetaEntity: ThetaEntity)

    @Update
    suspend fun update(thetaEntity: ThetaEntity)
}
