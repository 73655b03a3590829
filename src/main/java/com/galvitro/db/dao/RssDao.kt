/*
 * Room DAO for the RssEntity table; every method is suspend, so calls run from a coroutine.
 */
package com.galvitro.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.galvitro.db.entity.RssEntity

@Dao
interface RssDao {
    /**
     * published is TEXT, so newest-first holds only where its strings sort the same way as the
     * dates they hold.
     */
    @Query("SELECT * FROM RssEntity ORDER BY published DESC")
    suspend fun findAll(): List<RssEntity>

    @Insert
    suspend fun insert(rssEntity: RssEntity)

    @Update
    suspend fun update(rssEntity: RssEntity)

    @Query("Select COUNT(*) FROM RssEntity")
    suspend fun countRss(): Long

    @Query("Delete FROM RssEntity")
    suspend fun deleteAllRss()

    @Delete
    suspend fun delete(rssEntity: RssEntity)
}
