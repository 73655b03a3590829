/*
 * Room entity for the RssEntity table; an id of 0 lets Room generate the key on insert, and
 * published is indexed for the DAO's ordering.
 */
package com.galvitro.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class RssEntity(

    @PrimaryKey(autoGenerate = true) val id: Long = 0,

    @ColumnInfo(name = "title") val title: String,

    @ColumnInfo(name = "published", index = true) val published: String,

    @ColumnInfo(name = "link") val link: String,

    @ColumnInfo(name = "important") val important: Boolean
)
