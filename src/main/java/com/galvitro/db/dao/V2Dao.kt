/*
 * Room DAO for the photo table; it lists every row by id, highest first, or deletes all rows.
 */
package com.galvitro.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.galvitro.db.entity.V2Entity

@Dao interface V2Dao {
    @Query("SELECT * FROM photo order by id desc")
    suspend fun findTransferred(): List<V2Entity>

    @Query("DELETE FROM photo")
    suspend fun deleteAll()
}
