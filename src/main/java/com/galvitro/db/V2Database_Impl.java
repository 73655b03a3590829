/*
 * Opens the V2Database at schema version 3 through a RoomOpenHelper delegate. The delegate creates
 * the single table photo and checks it against the expected columns each time the database opens.
 * It also runs the registered callbacks on create, open and destructive migration. onOpen stores
 * the opened connection and starts the invalidation tracker, which watches only photo.
 * clearAllTables empties photo in a transaction, then checkpoints the write-ahead log and vacuums.
 * The DAO is built on first request and the same instance is returned afterwards.
 */
package com.galvitro.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galvitro.db.dao.V2Dao;
import com.galvitro.db.dao.V2Dao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The V2Database that Room.databaseBuilder instantiates (version 3): creates and checks the
 * tables of its entities and hands out the DAO implementations, in the form Room generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class V2Database_Impl extends V2Database {
  // Cached DAO instance; volatile so a thread that reads it outside the lock in v2Dao sees a fully
  // constructed object.
  private volatile V2Dao _v2Dao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The version 3 given to the delegate and the two identical hash strings passed after it must
    // stay in step with the hash written in createAllTables and with the CREATE statement itself.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // id is the only NOT NULL column and the primary key; every other column accepts NULL,
        // which is why V2Dao_Impl reads each of them with an isNull check.
        db.execSQL("CREATE TABLE IF NOT EXISTS `photo` (`id` INTEGER NOT NULL, `imageFilePath` TEXT, `appThumbFileName` TEXT, `cameraThumbFileName` TEXT, `objectFormat` TEXT, `objectCompressedSize` INTEGER, `captureDate` TEXT, `fileName` TEXT, `videoFileName` TEXT, `videoPlayTime` INTEGER, `serialNumber` TEXT, `favorite` INTEGER, `modelName` TEXT, PRIMARY KEY(`id`))");
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        // Writes the schema identity hash into the master table; INSERT OR REPLACE keeps a single
        // row for that id even if table creation runs again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a6ff35ee30d2c0a547b680c109899ccb')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The table is dropped before the callbacks are told, so onDestructiveMigration listeners
        // see a database that no longer has photo.
        db.execSQL("DROP TABLE IF EXISTS `photo`");
        // Read once into a local so the loop works on one list reference; the null check covers a
        // database built with no callbacks.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Assigned first so that the tracker setup and the onOpen callbacks that follow all work
        // against this connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Clears any full-text-search sync triggers before a migration step runs.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Expected shape of photo: 13 columns, where id is NOT NULL with primary-key position 1
        // and every other column is nullable with position 0, meaning outside the key.
        final HashMap<String, TableInfo.Column> _columnsPhoto = new HashMap<String, TableInfo.Column>(13);
        _columnsPhoto.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("imageFilePath", new TableInfo.Column("imageFilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("appThumbFileName", new TableInfo.Column("appThumbFileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("cameraThumbFileName", new TableInfo.Column("cameraThumbFileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("objectFormat", new TableInfo.Column("objectFormat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("objectCompressedSize", new TableInfo.Column("objectCompressedSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("captureDate", new TableInfo.Column("captureDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("videoFileName", new TableInfo.Column("videoFileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("videoPlayTime", new TableInfo.Column("videoPlayTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("favorite", new TableInfo.Column("favorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhoto.put("modelName", new TableInfo.Column("modelName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhoto = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhoto = new HashSet<TableInfo.Index>(0);
        // Both sets are empty, so the expected table has no foreign keys and no indices.
        final TableInfo _infoPhoto = new TableInfo("photo", _columnsPhoto, _foreignKeysPhoto, _indicesPhoto);
        // Reads the actual columns, keys and indices of photo from the open file for comparison
        // with the expected description.
        final TableInfo _existingPhoto = TableInfo.read(db, "photo");
        if (!_infoPhoto.equals(_existingPhoto)) {
          // The failure result names the entity class and prints both table descriptions, so a
          // mismatch can be traced column by column.
          return new RoomOpenHelper.ValidationResult(false, "photo(com.galvitro.db.entity.V2Entity).\n"
                  + " Expected:\n" + _infoPhoto + "\n"
                  + " Found:\n" + _existingPhoto);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a6ff35ee30d2c0a547b680c109899ccb", "a6ff35ee30d2c0a547b680c109899ccb");
    // The SQLite helper gets the database name and the RoomOpenHelper callback; the factory taken
    // from the configuration supplies the concrete helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables and no views, so changes are tracked
    // only on photo by name.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "photo");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If the delete throws, setTransactionSuccessful is skipped and endTransaction rolls it
      // back; the checkpoint and vacuum in finally still run.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `photo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves logged pages into the main file before VACUUM; the cursor is
      // closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller already holds one
      // open around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO class to the converters it needs; V2Dao_Impl reports an empty list.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(V2Dao.class, V2Dao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are declared, and getAutoMigrations below returns an empty list
    // whatever specs it receives.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public V2Dao v2Dao() {
    // The lock is skipped once the DAO exists; the second null check inside the lock stops two
    // threads that both saw null from each building an instance.
    if (_v2Dao != null) {
      return _v2Dao;
    } else {
      synchronized(this) {
        if(_v2Dao == null) {
          _v2Dao = new V2Dao_Impl(this);
        }
        return _v2Dao;
      }
    }
  }
}
