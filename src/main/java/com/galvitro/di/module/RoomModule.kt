/*
 * Opens the app's two Room databases as singletons and hands out their DAOs; each DAO provider
 * depends on its database provider, so asking for a DAO opens that database first.
 */
package com.galvitro.di.module

import android.content.Context

import androidx.room.Room

import com.galvitro.db.ThetaDatabase
import com.galvitro.db.V2Database
import com.galvitro.db.dao.RssDao
import com.galvitro.db.dao.ThetaDao
import com.galvitro.db.dao.V2Dao

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
class RoomModule {

    @Singleton
    @Provides
    fun provideThetaDatabase(@ApplicationContext context: Context): ThetaDatabase {
        // Room runs the registered 1→2 and 2→3 steps to reach the current version; with no
        // destructive fallback set, an upgrade these steps cannot bridge throws on first open
        // instead of wiping data.
        return Room.databaseBuilder(
            context,
            ThetaDatabase::class.java,
            "theta.sqlite"
        ).addMigrations(
            ThetaDatabase.MIGRATION_1_2,
            ThetaDatabase.MIGRATION_2_3
        ).build()
    }

    @Singleton
    @Provides
    fun provideV2Database(@ApplicationContext context: Context): V2Database {
        // The file name "photo" has no extension; changing it here would open a new empty database
        // rather than the existing one.
        return Room.databaseBuilder(
            context,
            V2Database::class.java,
            "photo"
        ).addMigrations(
            V2Database.MIGRATION_1_2,
            V2Database.MIGRATION_2_3
        ).build()
    }

    @Singleton
    @Provides
    fun provideThetaDao(thetaDatabase: ThetaDatabase): ThetaDao =
        thetaDatabase.thetaDao()

    @Singleton
    @Provides
    fun provideRssDao(thetaDatabase: ThetaDatabase): RssDao =
        thetaDatabase.rssDao()

    @Singleton
    @Provides
    fun provideV2Dao(v2Database: V2Database): V2Dao =
        v2Database.v2Dao()
}
