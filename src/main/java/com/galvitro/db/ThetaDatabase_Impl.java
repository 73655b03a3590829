/*
 * Connects Room to two tables, ThetaEntity and RssEntity. createOpenHelper supplies a delegate
 * that Room's open helper calls at three points: to create the schema on first open, to drop it on
 * a destructive migration, and to compare the on-disk tables with the expected columns and index.
 * onOpen stores the opened database and starts invalidation tracking over the two tables listed in
 * createInvalidationTracker. The DAO getters build one ThetaDao_Impl and one RssDao_Impl lazily,
 * then return those same instances on every later call.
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

import com.galvitro.db.dao.ThetaDao;
import com.galvitro.db.dao.ThetaDao_Impl;
import com.galvitro.db.dao.RssDao;
import com.galvitro.db.dao.RssDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ThetaDatabase that Room.databaseBuilder instantiates (version 3): creates and checks the
 * tables of its entities and hands out the DAO implementations, in the form Room generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ThetaDatabase_Impl extends ThetaDatabase {
  // volatile, so the unsynchronized fast-path read in thetaDao sees an instance fully published by
  // another thread's synchronized write.
  private volatile ThetaDao _thetaDao;

  private volatile RssDao _rssDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 3 given to the delegate is the schema version. The same hash string is passed twice
    // below, as the identity hash and the legacy hash, which Room's open helper compares with the
    // value stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // These columns must agree with the TableInfo built in onValidateSchema. For example,
        // mime_type is INTEGER NOT NULL in both places, while id has no NOT NULL here and is given
        // a notNull of false there.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ThetaEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `serial_number` TEXT, `mime_type` INTEGER NOT NULL, `file_size` REAL NOT NULL, `date_time` TEXT, `camera_file_name` TEXT, `app_file_name` TEXT, `app_image_thumb_file_name` TEXT, `app_video_thumb_file_name` TEXT, `camera_thumb_file_name` TEXT, `file_url` TEXT, `width` INTEGER NOT NULL, `projectionType` TEXT, `record_time` INTEGER, `transferred` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, `file_uri` TEXT, `three_dimensions_type` TEXT NOT NULL, `favorite_camera` INTEGER NOT NULL, `object_handle` INTEGER, `object_format` INTEGER, `thumb_Compressed_Size` INTEGER)");
        // Unlike ThetaEntity, this table declares id NOT NULL, which is why its validation entry
        // sets notNull to true.
        db.execSQL("CREATE TABLE IF NOT EXISTS `RssEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `published` TEXT NOT NULL, `link` TEXT NOT NULL, `important` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_RssEntity_published` ON `RssEntity` (`published`)");
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        // INSERT OR REPLACE keeps a single row under this fixed id, so recreating the tables
        // overwrites the stored hash rather than adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3faa9bc097dc45f95accaddde9449032')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `ThetaEntity`");
        db.execSQL("DROP TABLE IF EXISTS `RssEntity`");
        // Callbacks hear of the destructive migration only after both tables are dropped. The list
        // is read into a local once, so the null check and the loop see the same reference.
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
        // mDatabase is set first, so the invalidation-tracker setup and the callbacks below
        // already see the open database.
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
        // Clears any FTS sync triggers before migrations run. The schema here declares no FTS
        // tables, and the shadow-table map in createInvalidationTracker is empty.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // The capacity of 22 equals the number of ThetaEntity columns put below. Each Column gives
        // the name, SQL type, not-null flag and primary-key position, and only id has position 1.
        final HashMap<String, TableInfo.Column> _columnsThetaEntity = new HashMap<String, TableInfo.Column>(22);
        _columnsThetaEntity.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("serial_number", new TableInfo.Column("serial_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("mime_type", new TableInfo.Column("mime_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("file_size", new TableInfo.Column("file_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("date_time", new TableInfo.Column("date_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("camera_file_name", new TableInfo.Column("camera_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("app_file_name", new TableInfo.Column("app_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("app_image_thumb_file_name", new TableInfo.Column("app_image_thumb_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("app_video_thumb_file_name", new TableInfo.Column("app_video_thumb_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("camera_thumb_file_name", new TableInfo.Column("camera_thumb_file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("file_url", new TableInfo.Column("file_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("projectionType", new TableInfo.Column("projectionType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("record_time", new TableInfo.Column("record_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("transferred", new TableInfo.Column("transferred", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("file_uri", new TableInfo.Column("file_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("three_dimensions_type", new TableInfo.Column("three_dimensions_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("favorite_camera", new TableInfo.Column("favorite_camera", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("object_handle", new TableInfo.Column("object_handle", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("object_format", new TableInfo.Column("object_format", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsThetaEntity.put("thumb_Compressed_Size", new TableInfo.Column("thumb_Compressed_Size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ThetaEntity expects no foreign keys and no indices, so an index present on the disk
        // table would make the comparison below fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysThetaEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesThetaEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoThetaEntity = new TableInfo("ThetaEntity", _columnsThetaEntity, _foreignKeysThetaEntity, _indicesThetaEntity);
        // TableInfo.read inspects the table actually on disk. Any difference in columns, keys or
        // indices returns a failed result whose message shows the expected and found descriptions
        // together.
        final TableInfo _existingThetaEntity = TableInfo.read(db, "ThetaEntity");
        if (!_infoThetaEntity.equals(_existingThetaEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ThetaEntity(com.galvitro.db.entity.ThetaEntity).\n"
                  + " Expected:\n" + _infoThetaEntity + "\n"
                  + " Found:\n" + _existingThetaEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsRssEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsRssEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRssEntity.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRssEntity.put("published", new TableInfo.Column("published", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRssEntity.put("link", new TableInfo.Column("link", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRssEntity.put("important", new TableInfo.Column("important", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRssEntity = new HashSet<TableInfo.ForeignKey>(0);
        // The single index is on published, ascending and not unique. It mirrors the CREATE INDEX
        // in createAllTables, so the two must change together.
        final HashSet<TableInfo.Index> _indicesRssEntity = new HashSet<TableInfo.Index>(1);
        _indicesRssEntity.add(new TableInfo.Index("index_RssEntity_published", false, Arrays.asList("published"), Arrays.asList("ASC")));
        final TableInfo _infoRssEntity = new TableInfo("RssEntity", _columnsRssEntity, _foreignKeysRssEntity, _indicesRssEntity);
        final TableInfo _existingRssEntity = TableInfo.read(db, "RssEntity");
        if (!_infoRssEntity.equals(_existingRssEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "RssEntity(com.galvitro.db.entity.RssEntity).\n"
                  + " Expected:\n" + _infoRssEntity + "\n"
                  + " Found:\n" + _existingRssEntity);
        }
        // Reached only when both tables match. Each failure returns early, so the first
        // mismatching table is the one reported.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3faa9bc097dc45f95accaddde9449032", "3faa9bc097dc45f95accaddde9449032");
    // The callback built above goes to whatever SQLite helper factory the configuration carries,
    // under the configured database name.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no database views.
    // Invalidation is tracked on the two named tables only.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ThetaEntity","RssEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes, the checkpoint and VACUUM below
    // are all blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so either both tables are emptied or, on failure,
      // neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ThetaEntity`");
      _db.execSQL("DELETE FROM `RssEntity`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block ends the transaction even if a DELETE throws. It then forces a full WAL
      // checkpoint, so the log's contents reach the main database file before VACUUM.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports needing, so Room
    // can check the type converters it was given.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ThetaDao.class, ThetaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RssDao.class, RssDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty because this schema declares no auto-migration specs, and getAutoMigrations
    // below likewise returns no migrations.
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
  public ThetaDao thetaDao() {
    // Double-checked locking: the first read skips the lock once the DAO exists. Inside the lock
    // the null check is repeated, so two threads racing here still create only one ThetaDao_Impl.
    if (_thetaDao != null) {
      return _thetaDao;
    } else {
      synchronized(this) {
        if(_thetaDao == null) {
          _thetaDao = new ThetaDao_Impl(this);
        }
        return _thetaDao;
      }
    }
  }

  @Override
  public RssDao rssDao() {
    // Same lazy pattern as thetaDao, sharing the lock on this, so at most one RssDao_Impl is ever
    // created per database instance.
    if (_rssDao != null) {
      return _rssDao;
    } else {
      synchronized(this) {
        if(_rssDao == null) {
          _rssDao = new RssDao_Impl(this);
        }
        return _rssDao;
      }
    }
  }
}
