/*
 * Declares the Room database for the single photo table at schema version 3, with two migrations
 * that each add one column to that table so a file from version 1 or 2 keeps its rows.
 */
package com.galvitro.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.galvitro.db.dao.V2Dao
import com.galvitro.db.entity.V2Entity

@Database(
    entities = [V2Entity::class],
    version = 3
)
abstract class V2Database : RoomDatabase() {
    abstract fun v2Dao(): V2Dao

    companion object {
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(ALTER_TABLE_ADD_FAVORITE)
            }
        }

        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(ALTER_TABLE_ADD_MODEL_NAME)
            }
        }

        const val V2_TABLE_NAME = "photo"

        /**
         * The favorite column is nullable but defaults to 0, so rows that existed before version 2
         * read as false rather than null.
         */
        private const val ALTER_TABLE_ADD_FAVORITE =
            "ALTER TABLE $V2_TABLE_NAME ADD favorite INTEGER DEFAULT 0"
        private const val ALTER_TABLE_ADD_MODEL_NAME =
            "ALTER TABLE $V2_TABLE_NAME ADD model_name TEXT"
    }
}
