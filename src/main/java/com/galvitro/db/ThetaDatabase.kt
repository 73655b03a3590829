/*
 * Declares the Room database holding the ThetaEntity and RssEntity tables at schema version 3, and
 * hands out one DAO per table. The companion holds two migrations that bring an older file up to
 * version 3 by adding columns to the ThetaEntity table. It also holds the table and column name
 * constants that the SQL text is built from. When both migrations are registered with the Room
 * builder, Room chains them, so a version 1 file runs MIGRATION_1_2 and then MIGRATION_2_3.
 */
package com.galvitro.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.galvitro.db.dao.RssDao
import com.galvitro.db.dao.ThetaDao
import com.galvitro.db.entity.RssEntity
import com.galvitro.db.entity.ThetaEntity

@Database(
    entities = [ThetaEntity::class, RssEntity::class],
    version = 3
)
abstract class ThetaDatabase : RoomDatabase() {
    abstract fun thetaDao(): ThetaDao
    abstract fun rssDao(): RssDao

    companion object {
        /**
         * SQLite rejects adding a NOT NULL column without a non-null default, so both statements
         * carry one, and existing rows receive an empty string and 0.
         */
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(ALTER_TABLE_ADD_THREE_DIMENSIONS_TYPE)
                database.execSQL(ALTER_TABLE_ADD_FAVORITE_CAMERA)
            }
        }

        /**
         * All three new columns are nullable with a NULL default, so rows from version 2 read back
         * as null for them.
         */
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(ALTER_TABLE_ADD_OBJECT_HANDLE)
                database.execSQL(ALTER_TABLE_ADD_OBJECT_FORMAT)
                database.execSQL(ALTER_TABLE_ADD_THUMB_COMPRESSED_SIZE)
            }
        }

        const val THETA_TABLE_NAME = "ThetaEntity"
        const val RSS_TABLE_NAME = "RssEntity"
        const val RSS_COLUMN_PUBLISHED = "published"

        private const val ALTER_TABLE_ADD_THREE_DIMENSIONS_TYPE =
            "ALTER TABLE $THETA_TABLE_NAME ADD three_dimensions_type TEXT NOT NULL DEFAULT ''"
        private const val ALTER_TABLE_ADD_FAVORITE_CAMERA =
            "ALTER TABLE $THETA_TABLE_NAME ADD favorite_camera INTEGER NOT NULL DEFAULT 0"
        private const val ALTER_TABLE_ADD_OBJECT_HANDLE =
            "ALTER TABLE $THETA_TABLE_NAME ADD object_handle INTEGER DEFAULT NULL"
        private const val ALTER_TABLE_ADD_OBJECT_FORMAT =
            "ALTER TABLE $THETA_TABLE_NAME ADD object_format INTEGER DEFAULT NULL"
        private const val ALTER_TABLE_ADD_THUMB_COMPRESSED_SIZE =
            "ALTER TABLE $THETA_TABLE_NAME ADD thumb_Compressed_Size INTEGER DEFAULT NULL"
    }
}
