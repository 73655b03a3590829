/*
 * Stores and loads ThetaEntity rows in the SQLite table ThetaEntity through Room, exposing each
 * operation as a Kotlin suspend call that takes a Continuation and returns Object. The constructor
 * builds three statement adapters holding the INSERT, DELETE and UPDATE text, and each adapter
 * binds an entity's getters to numbered placeholders; insert, delete and update each run one
 * adapter inside an explicit transaction. Every read method takes a pooled RoomSQLiteQuery and
 * binds its arguments, then inside a callable opens a cursor, resolves column positions by name
 * once and turns each row into a new ThetaEntity. The cursor and statement are freed in a finally
 * block. The adapters' column lists, their bind order and the 22-argument constructor calls all
 * share one fixed column order, so a column added or moved must be changed in every one of them
 * together.
 */
package com.galvitro.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galvitro.db.entity.ThetaEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The suppressed warnings cover unchecked generic casts and deprecated Room APIs used in this
 * class; removing the annotation changes only warnings, not behaviour.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ThetaDao_Impl implements ThetaDao {
  // Single database handle used by every adapter, transaction, cursor and coroutine dispatch in
  // this class, so all methods work against the same Room instance and its transaction state.
  private final RoomDatabase __db;

  // Writes one new row per insert call; its statement lists 22 columns, and its bind method must
  // fill exactly placeholders 1 to 22 in that same order.
  private final EntityInsertionAdapter<ThetaEntity> __insertionAdapterOfThetaEntity;

  // Removes rows by id alone; no other field of the passed entity is read when this adapter binds.
  private final EntityDeletionOrUpdateAdapter<ThetaEntity> __deletionAdapterOfThetaEntity;

  // Rewrites all 22 columns of the row whose id matches, binding the id twice: once as a SET value
  // and once for the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<ThetaEntity> __updateAdapterOfThetaEntity;

  // The constructor only creates the three adapters around the given database; no SQL runs here,
  // and each adapter compiles its createQuery text when it is first used.
  public ThetaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter; its insert call binds one entity to this statement and executes it once.
    this.__insertionAdapterOfThetaEntity = new EntityInsertionAdapter<ThetaEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation, such as a duplicate key, stop this statement with
        // an exception that propagates out of insert, which then skips marking the transaction
        // successful. The 22 question marks must stay equal in number and order to the 22 column
        // names before them.
        return "INSERT OR ABORT INTO `ThetaEntity` (`id`,`serial_number`,`mime_type`,`file_size`,`date_time`,`camera_file_name`,`app_file_name`,`app_image_thumb_file_name`,`app_video_thumb_file_name`,`camera_thumb_file_name`,`file_url`,`width`,`projectionType`,`record_time`,`transferred`,`favorite`,`file_uri`,`three_dimensions_type`,`favorite_camera`,`object_handle`,`object_format`,`thumb_Compressed_Size`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThetaEntity value) {
        // A null id binds SQL NULL to placeholder 1; a non-null Long is bound as given, so this
        // adapter never changes the caller's id.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Every nullable String column follows this pattern: a null getter result binds NULL,
        // otherwise the text is bound, so readers can restore null through their isNull checks.
        if (value.getSerialNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSerialNumber());
        }
        // mime_type comes from a primitive int getter, so it has no null branch and is widened to
        // long for binding; every reader restores it with getInt.
        stmt.bindLong(3, value.getMimeType());
        // file_size is widened from float to double for binding and read back with getFloat, so it
        // round-trips exactly: 0.1f binds as 0.10000000149011612 and reads back as 0.1f.
        stmt.bindDouble(4, value.getFileSize());
        if (value.getDateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDateTime());
        }
        if (value.getCameraFileName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCameraFileName());
        }
        if (value.getAppFileName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAppFileName());
        }
        if (value.getAppImageThumbFileName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAppImageThumbFileName());
        }
        if (value.getAppVideoThumbFileName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAppVideoThumbFileName());
        }
        if (value.getCameraThumbFileName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCameraThumbFileName());
        }
        if (value.getFileUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFileUrl());
        }
        // width is a primitive int with no null branch; readers restore it with getInt.
        stmt.bindLong(12, value.getWidth());
        if (value.getProjectionType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getProjectionType());
        }
        // record_time is nullable and bound as long, while readers restore it as an Integer via
        // getInt, so only values within int range come back unchanged.
        if (value.getRecordTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getRecordTime());
        }
        // SQLite has no boolean type, so transferred is stored as 1 for true and 0 for false; the
        // queries below that filter with transferred IS 1 depend on exactly this encoding.
        final int _tmp;
        _tmp = value.getTransferred() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        // favorite uses the same 1/0 encoding; readers turn any non-zero value back into true.
        final int _tmp_1;
        _tmp_1 = value.getFavorite() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        // file_uri and three_dimensions_type are nullable text and follow the same NULL-or-string
        // rule as the other String columns.
        if (value.getFileUri() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getFileUri());
        }
        if (value.getThreeDimensionsType() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getThreeDimensionsType());
        }
        // favorite_camera uses the same 1/0 encoding as transferred and favorite.
        final int _tmp_2;
        _tmp_2 = value.getFavoriteCamera() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        // object_handle, object_format and thumb_Compressed_Size are nullable values bound as
        // long; readers restore all three through getInt into Integer.
        if (value.getObjectHandle() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getObjectHandle());
        }
        if (value.getObjectFormat() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getObjectFormat());
        }
        if (value.getThumbCompressedSize() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getThumbCompressedSize());
        }
      }
    };
    // Deletion adapter; its handle call binds the entity, runs the DELETE once and reports how
    // many rows went away.
    this.__deletionAdapterOfThetaEntity = new EntityDeletionOrUpdateAdapter<ThetaEntity>(__db) {
      @Override
      public String createQuery() {
        // The match uses id only, so two entities with the same id but different other fields
        // delete the same row.
        return "DELETE FROM `ThetaEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThetaEntity value) {
        // A null id binds NULL here, and id = NULL is never true in SQL, so nothing is deleted and
        // no error is raised.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    // Update adapter; like the deletion adapter it runs its statement through handle and reports
    // the affected row count.
    this.__updateAdapterOfThetaEntity = new EntityDeletionOrUpdateAdapter<ThetaEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops the statement with an exception on any constraint failure. Placeholders 1
        // to 22 are the SET values in the insert adapter's column order, and placeholder 23 is the
        // WHERE id.
        return "UPDATE OR ABORT `ThetaEntity` SET `id` = ?,`serial_number` = ?,`mime_type` = ?,`file_size` = ?,`date_time` = ?,`camera_file_name` = ?,`app_file_name` = ?,`app_image_thumb_file_name` = ?,`app_video_thumb_file_name` = ?,`camera_thumb_file_name` = ?,`file_url` = ?,`width` = ?,`projectionType` = ?,`record_time` = ?,`transferred` = ?,`favorite` = ?,`file_uri` = ?,`three_dimensions_type` = ?,`favorite_camera` = ?,`object_handle` = ?,`object_format` = ?,`thumb_Compressed_Size` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ThetaEntity value) {
        // Placeholder 1 writes id with the value read again for placeholder 23, so a matched row
        // keeps its key.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getSerialNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSerialNumber());
        }
        // Placeholders 3 to 22 mirror the insert adapter one for one, with the same widening and
        // 1/0 booleans; a change to either adapter's order must be copied to the other.
        stmt.bindLong(3, value.getMimeType());
        stmt.bindDouble(4, value.getFileSize());
        if (value.getDateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDateTime());
        }
        if (value.getCameraFileName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCameraFileName());
        }
        if (value.getAppFileName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAppFileName());
        }
        if (value.getAppImageThumbFileName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAppImageThumbFileName());
        }
        if (value.getAppVideoThumbFileName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAppVideoThumbFileName());
        }
        if (value.getCameraThumbFileName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCameraThumbFileName());
        }
        if (value.getFileUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFileUrl());
        }
        stmt.bindLong(12, value.getWidth());
        if (value.getProjectionType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getProjectionType());
        }
        if (value.getRecordTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getRecordTime());
        }
        // Same 1/0 boolean encoding as in the insert adapter, so rows written by update still
        // satisfy the transferred IS 1 filters.
        final int _tmp;
        _tmp = value.getTransferred() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getFavorite() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.getFileUri() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getFileUri());
        }
        if (value.getThreeDimensionsType() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getThreeDimensionsType());
        }
        final int _tmp_2;
        _tmp_2 = value.getFavoriteCamera() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        if (value.getObjectHandle() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getObjectHandle());
        }
        if (value.getObjectFormat() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getObjectFormat());
        }
        // thumb_Compressed_Size is the last SET value; the id for the WHERE clause follows it as
        // the 23rd binding.
        if (value.getThumbCompressedSize() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getThumbCompressedSize());
        }
        // Placeholder 23 feeds WHERE id = ?. A null id binds NULL and matches no row, and a
        // non-null id with no matching row also updates nothing; in both cases update completes
        // normally.
        if (value.getId() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.getId());
        }
      }
    };
  }

  // Suspends the caller until the row is written. Passing true makes CoroutinesRoom run the
  // callable on Room's transaction dispatcher, and the callable also opens a transaction itself.
  // The returned Object is either Unit or the coroutine suspension marker.
  @Override
  public Object insert(final ThetaEntity thetaEntity, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // beginTransaction comes before the write so the insert is atomic; if insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back before the exception
        // reaches the awaiting coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfThetaEntity.insert(thetaEntity);
          // The success mark must follow the write and precede endTransaction, which then commits;
          // Unit.INSTANCE is the Kotlin Unit result of the suspend function.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // endTransaction sits in finally so every path, success or failure, closes the
          // transaction instead of leaving it open on the connection.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Same transaction shape as insert, but the adapter's handle call runs DELETE for the entity's
  // id.
  @Override
  public Object delete(final ThetaEntity thetaEntity, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the count of deleted rows, which is discarded here, so the caller
          // cannot tell whether any row matched.
          __deletionAdapterOfThetaEntity.handle(thetaEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs whether or not the delete threw; without the success mark set, the transaction
          // rolls back.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Same transaction shape again, this time with the update adapter, which rewrites every column
  // of the matching row from the entity.
  @Override
  public Object update(final ThetaEntity thetaEntity, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The updated-row count is discarded as well, so an entity whose id matches no row
          // finishes without error.
          __updateAdapterOfThetaEntity.handle(thetaEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Returns every row with no filter and no ORDER BY, so list order is whatever SQLite yields and
  // must not be relied on; an empty table gives an empty list, never null.
  @Override
  public Object findAll(Continuation<? super List<ThetaEntity>> continuation) {
    final String _sql = "SELECT * FROM ThetaEntity";
    // acquire takes a statement from Room's shared pool sized for zero arguments; it must be
    // released exactly once after the cursor is done, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to CoroutinesRoom.execute along with false, meaning the read runs
    // without a transaction on Room's query dispatcher.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ThetaEntity>>() {
      @Override
      public List<ThetaEntity> call() throws Exception {
        // false asks DBUtil.query not to copy the cursor into memory first, and null passes no
        // cancellation signal to this query call itself.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column position is resolved by name once per query, not per row;
          // getColumnIndexOrThrow throws IllegalArgumentException when a name is absent, so a
          // renamed column fails here before any entity is built.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
          final int _cursorIndexOfCameraFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_file_name");
          final int _cursorIndexOfAppFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_file_name");
          final int _cursorIndexOfAppImageThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_image_thumb_file_name");
          final int _cursorIndexOfAppVideoThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_video_thumb_file_name");
          final int _cursorIndexOfCameraThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_thumb_file_name");
          final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfProjectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionType");
          final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "record_time");
          final int _cursorIndexOfTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "transferred");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
          final int _cursorIndexOfThreeDimensionsType = CursorUtil.getColumnIndexOrThrow(_cursor, "three_dimensions_type");
          final int _cursorIndexOfFavoriteCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_camera");
          final int _cursorIndexOfObjectHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "object_handle");
          final int _cursorIndexOfObjectFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "object_format");
          final int _cursorIndexOfThumbCompressedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_Compressed_Size");
          // Sizing the list by the cursor's row count avoids regrowing it while rows are added;
          // zero rows yields an empty list.
          final List<ThetaEntity> _result = new ArrayList<ThetaEntity>(_cursor.getCount());
          // The cursor starts before the first row and moveToNext returns false after the last, so
          // each row is visited exactly once.
          while (_cursor.moveToNext()) {
            final ThetaEntity _item;
            final Long _tmpId;
            // Nullable columns are checked with isNull before reading, since getLong cannot
            // express a NULL cell; a NULL id becomes a null Long.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpSerialNumber;
            if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
              _tmpSerialNumber = null;
            } else {
              _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            }
            final int _tmpMimeType;
            // mime_type, file_size and width map to primitives and are read without a null check,
            // matching the adapters, which never bind NULL to them.
            _tmpMimeType = _cursor.getInt(_cursorIndexOfMimeType);
            final float _tmpFileSize;
            // getFloat narrows the stored double back to float, undoing the widening done in bind.
            _tmpFileSize = _cursor.getFloat(_cursorIndexOfFileSize);
            final String _tmpDateTime;
            if (_cursor.isNull(_cursorIndexOfDateTime)) {
              _tmpDateTime = null;
            } else {
              _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
            }
            final String _tmpCameraFileName;
            if (_cursor.isNull(_cursorIndexOfCameraFileName)) {
              _tmpCameraFileName = null;
            } else {
              _tmpCameraFileName = _cursor.getString(_cursorIndexOfCameraFileName);
            }
            final String _tmpAppFileName;
            if (_cursor.isNull(_cursorIndexOfAppFileName)) {
              _tmpAppFileName = null;
            } else {
              _tmpAppFileName = _cursor.getString(_cursorIndexOfAppFileName);
            }
            final String _tmpAppImageThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppImageThumbFileName)) {
              _tmpAppImageThumbFileName = null;
            } else {
              _tmpAppImageThumbFileName = _cursor.getString(_cursorIndexOfAppImageThumbFileName);
            }
            final String _tmpAppVideoThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppVideoThumbFileName)) {
              _tmpAppVideoThumbFileName = null;
            } else {
              _tmpAppVideoThumbFileName = _cursor.getString(_cursorIndexOfAppVideoThumbFileName);
            }
            final String _tmpCameraThumbFileName;
            if (_cursor.isNull(_cursorIndexOfCameraThumbFileName)) {
              _tmpCameraThumbFileName = null;
            } else {
              _tmpCameraThumbFileName = _cursor.getString(_cursorIndexOfCameraThumbFileName);
            }
            final String _tmpFileUrl;
            if (_cursor.isNull(_cursorIndexOfFileUrl)) {
              _tmpFileUrl = null;
            } else {
              _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
            }
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final String _tmpProjectionType;
            if (_cursor.isNull(_cursorIndexOfProjectionType)) {
              _tmpProjectionType = null;
            } else {
              _tmpProjectionType = _cursor.getString(_cursorIndexOfProjectionType);
            }
            final Integer _tmpRecordTime;
            if (_cursor.isNull(_cursorIndexOfRecordTime)) {
              _tmpRecordTime = null;
            } else {
              // record_time comes back through getInt into an Integer, the narrower type noted in
              // the insert adapter.
              _tmpRecordTime = _cursor.getInt(_cursorIndexOfRecordTime);
            }
            final boolean _tmpTransferred;
            final int _tmp;
            // Booleans are decoded as non-zero: stored 1 gives true, 0 gives false, and any other
            // non-zero value would also give true.
            _tmp = _cursor.getInt(_cursorIndexOfTransferred);
            _tmpTransferred = _tmp != 0;
            final boolean _tmpFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp_1 != 0;
            final String _tmpFileUri;
            if (_cursor.isNull(_cursorIndexOfFileUri)) {
              _tmpFileUri = null;
            } else {
              _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
            }
            final String _tmpThreeDimensionsType;
            if (_cursor.isNull(_cursorIndexOfThreeDimensionsType)) {
              _tmpThreeDimensionsType = null;
            } else {
              _tmpThreeDimensionsType = _cursor.getString(_cursorIndexOfThreeDimensionsType);
            }
            final boolean _tmpFavoriteCamera;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFavoriteCamera);
            _tmpFavoriteCamera = _tmp_2 != 0;
            final Integer _tmpObjectHandle;
            if (_cursor.isNull(_cursorIndexOfObjectHandle)) {
              _tmpObjectHandle = null;
            } else {
              _tmpObjectHandle = _cursor.getInt(_cursorIndexOfObjectHandle);
            }
            final Integer _tmpObjectFormat;
            if (_cursor.isNull(_cursorIndexOfObjectFormat)) {
              _tmpObjectFormat = null;
            } else {
              _tmpObjectFormat = _cursor.getInt(_cursorIndexOfObjectFormat);
            }
            final Integer _tmpThumbCompressedSize;
            if (_cursor.isNull(_cursorIndexOfThumbCompressedSize)) {
              _tmpThumbCompressedSize = null;
            } else {
              _tmpThumbCompressedSize = _cursor.getInt(_cursorIndexOfThumbCompressedSize);
            }
            // Constructor arguments must follow the entity's parameter order, which here is the
            // same 22-column order used by both write adapters.
            _item = new ThetaEntity(_tmpId,_tmpSerialNumber,_tmpMimeType,_tmpFileSize,_tmpDateTime,_tmpCameraFileName,_tmpAppFileName,_tmpAppImageThumbFileName,_tmpAppVideoThumbFileName,_tmpCameraThumbFileName,_tmpFileUrl,_tmpWidth,_tmpProjectionType,_tmpRecordTime,_tmpTransferred,_tmpFavorite,_tmpFileUri,_tmpThreeDimensionsType,_tmpFavoriteCamera,_tmpObjectHandle,_tmpObjectFormat,_tmpThumbCompressedSize);
            _result.add(_item);
          }
          // The list is built fresh per call, so callers may change it without touching the
          // database.
          return _result;
        } finally {
          // The cursor is closed and the pooled statement released in finally, so a mapping error
          // such as a missing column still returns the statement to the pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Lists rows marked transferred that have an app file name, newest date_time first; no arguments
  // are bound.
  @Override
  public Object findAppThumbnail(Continuation<? super List<ThetaEntity>> continuation) {
    // transferred is 1 keeps rows stored with the adapters' 1 encoding. app_file_name IS NOT ''
    // uses IS NOT, which compares NULL as an ordinary value, so a row whose app_file_name is NULL
    // also passes. date_time is ordered as stored text, and id ASC breaks ties: two rows sharing a
    // date_time with ids 4 and 2 come out 2 then 4.
    final String _sql = "SELECT * FROM ThetaEntity WHERE transferred is 1 AND app_file_name IS NOT '' " + "ORDER BY date_time DESC, id ASC";
    // Zero arguments, since the filter values are fixed in the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ThetaEntity>>() {
      @Override
      public List<ThetaEntity> call() throws Exception {
        // Same cursor opening as findAll; select * keeps all 22 columns present even though only
        // three take part in the filter.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column lookups repeat findAll's, so a column rename must be applied to every read
          // method in this class.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
          final int _cursorIndexOfCameraFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_file_name");
          final int _cursorIndexOfAppFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_file_name");
          final int _cursorIndexOfAppImageThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_image_thumb_file_name");
          final int _cursorIndexOfAppVideoThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_video_thumb_file_name");
          final int _cursorIndexOfCameraThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_thumb_file_name");
          final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfProjectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionType");
          final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "record_time");
          final int _cursorIndexOfTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "transferred");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
          final int _cursorIndexOfThreeDimensionsType = CursorUtil.getColumnIndexOrThrow(_cursor, "three_dimensions_type");
          final int _cursorIndexOfFavoriteCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_camera");
          final int _cursorIndexOfObjectHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "object_handle");
          final int _cursorIndexOfObjectFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "object_format");
          final int _cursorIndexOfThumbCompressedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_Compressed_Size");
          // An empty result, for example when no row has transferred set, yields an empty list
          // rather than null.
          final List<ThetaEntity> _result = new ArrayList<ThetaEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ThetaEntity _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpSerialNumber;
            if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
              _tmpSerialNumber = null;
            } else {
              _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            }
            final int _tmpMimeType;
            _tmpMimeType = _cursor.getInt(_cursorIndexOfMimeType);
            final float _tmpFileSize;
            _tmpFileSize = _cursor.getFloat(_cursorIndexOfFileSize);
            final String _tmpDateTime;
            if (_cursor.isNull(_cursorIndexOfDateTime)) {
              _tmpDateTime = null;
            } else {
              _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
            }
            final String _tmpCameraFileName;
            if (_cursor.isNull(_cursorIndexOfCameraFileName)) {
              _tmpCameraFileName = null;
            } else {
              _tmpCameraFileName = _cursor.getString(_cursorIndexOfCameraFileName);
            }
            final String _tmpAppFileName;
            if (_cursor.isNull(_cursorIndexOfAppFileName)) {
              _tmpAppFileName = null;
            } else {
              _tmpAppFileName = _cursor.getString(_cursorIndexOfAppFileName);
            }
            final String _tmpAppImageThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppImageThumbFileName)) {
              _tmpAppImageThumbFileName = null;
            } else {
              _tmpAppImageThumbFileName = _cursor.getString(_cursorIndexOfAppImageThumbFileName);
            }
            final String _tmpAppVideoThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppVideoThumbFileName)) {
              _tmpAppVideoThumbFileName = null;
            } else {
              _tmpAppVideoThumbFileName = _cursor.getString(_cursorIndexOfAppVideoThumbFileName);
            }
            final String _tmpCameraThumbFileName;
            if (_cursor.isNull(_cursorIndexOfCameraThumbFileName)) {
              _tmpCameraThumbFileName = null;
            } else {
              _tmpCameraThumbFileName = _cursor.getString(_cursorIndexOfCameraThumbFileName);
            }
            final String _tmpFileUrl;
            if (_cursor.isNull(_cursorIndexOfFileUrl)) {
              _tmpFileUrl = null;
            } else {
              _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
            }
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final String _tmpProjectionType;
            if (_cursor.isNull(_cursorIndexOfProjectionType)) {
              _tmpProjectionType = null;
            } else {
              _tmpProjectionType = _cursor.getString(_cursorIndexOfProjectionType);
            }
            final Integer _tmpRecordTime;
            if (_cursor.isNull(_cursorIndexOfRecordTime)) {
              _tmpRecordTime = null;
            } else {
              _tmpRecordTime = _cursor.getInt(_cursorIndexOfRecordTime);
            }
            final boolean _tmpTransferred;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTransferred);
            // The decoded flag is always true in this method's results because of the transferred
            // is 1 filter.
            _tmpTransferred = _tmp != 0;
            final boolean _tmpFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp_1 != 0;
            final String _tmpFileUri;
            if (_cursor.isNull(_cursorIndexOfFileUri)) {
              _tmpFileUri = null;
            } else {
              _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
            }
            final String _tmpThreeDimensionsType;
            if (_cursor.isNull(_cursorIndexOfThreeDimensionsType)) {
              _tmpThreeDimensionsType = null;
            } else {
              _tmpThreeDimensionsType = _cursor.getString(_cursorIndexOfThreeDimensionsType);
            }
            final boolean _tmpFavoriteCamera;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFavoriteCamera);
            _tmpFavoriteCamera = _tmp_2 != 0;
            final Integer _tmpObjectHandle;
            if (_cursor.isNull(_cursorIndexOfObjectHandle)) {
              _tmpObjectHandle = null;
            } else {
              _tmpObjectHandle = _cursor.getInt(_cursorIndexOfObjectHandle);
            }
            final Integer _tmpObjectFormat;
            if (_cursor.isNull(_cursorIndexOfObjectFormat)) {
              _tmpObjectFormat = null;
            } else {
              _tmpObjectFormat = _cursor.getInt(_cursorIndexOfObjectFormat);
            }
            final Integer _tmpThumbCompressedSize;
            if (_cursor.isNull(_cursorIndexOfThumbCompressedSize)) {
              _tmpThumbCompressedSize = null;
            } else {
              _tmpThumbCompressedSize = _cursor.getInt(_cursorIndexOfThumbCompressedSize);
            }
            // Rows come out already sorted by the SQL, so the list keeps newest-first order with
            // no sorting in Java.
            _item = new ThetaEntity(_tmpId,_tmpSerialNumber,_tmpMimeType,_tmpFileSize,_tmpDateTime,_tmpCameraFileName,_tmpAppFileName,_tmpAppImageThumbFileName,_tmpAppVideoThumbFileName,_tmpCameraThumbFileName,_tmpFileUrl,_tmpWidth,_tmpProjectionType,_tmpRecordTime,_tmpTransferred,_tmpFavorite,_tmpFileUri,_tmpThreeDimensionsType,_tmpFavoriteCamera,_tmpObjectHandle,_tmpObjectFormat,_tmpThumbCompressedSize);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Cleanup order matches findAll: cursor closed first, then the pooled statement
          // released.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns one camera's rows that have a camera file name, filtered by transferred state, newest
  // date_time first.
  @Override
  public Object findCameraThumbnail(final String serialNumber, final boolean isTransferred,
      Continuation<? super List<ThetaEntity>> continuation) {
    // Placeholder 1 is the serial number and placeholder 2 the 1/0 transferred flag;
    // camera_file_name IS NOT '' lets NULL names through in the same way as the app-name filter
    // above.
    final String _sql = "SELECT * FROM ThetaEntity WHERE serial_number = ? AND transferred is ? AND camera_file_name IS NOT '' ORDER BY date_time DESC, id ASC";
    // Two placeholders are reserved here, so exactly two bindings must follow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null serial binds NULL, and serial_number = NULL is never true, so the result is empty
    // rather than every camera's rows.
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    // Placeholder positions are 1-based; _argIndex moves to 2 for the transferred flag.
    _argIndex = 2;
    final int _tmp;
    // The flag uses the adapters' encoding: true binds 1, and false binds 0 so that only rows
    // stored as not transferred are returned.
    _tmp = isTransferred ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Arguments are bound before execute, so the callable only runs the prepared statement.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ThetaEntity>>() {
      @Override
      public List<ThetaEntity> call() throws Exception {
        // The statement already carries both bound arguments when the cursor is opened here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
          final int _cursorIndexOfCameraFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_file_name");
          final int _cursorIndexOfAppFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_file_name");
          final int _cursorIndexOfAppImageThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_image_thumb_file_name");
          final int _cursorIndexOfAppVideoThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_video_thumb_file_name");
          final int _cursorIndexOfCameraThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_thumb_file_name");
          final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfProjectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionType");
          final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "record_time");
          final int _cursorIndexOfTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "transferred");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
          final int _cursorIndexOfThreeDimensionsType = CursorUtil.getColumnIndexOrThrow(_cursor, "three_dimensions_type");
          final int _cursorIndexOfFavoriteCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_camera");
          final int _cursorIndexOfObjectHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "object_handle");
          final int _cursorIndexOfObjectFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "object_format");
          final int _cursorIndexOfThumbCompressedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_Compressed_Size");
          // The list holds only the given camera's rows, in newest-first order from the SQL.
          final List<ThetaEntity> _result = new ArrayList<ThetaEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ThetaEntity _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpSerialNumber;
            if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
              _tmpSerialNumber = null;
            } else {
              _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            }
            final int _tmpMimeType;
            _tmpMimeType = _cursor.getInt(_cursorIndexOfMimeType);
            final float _tmpFileSize;
            _tmpFileSize = _cursor.getFloat(_cursorIndexOfFileSize);
            final String _tmpDateTime;
            if (_cursor.isNull(_cursorIndexOfDateTime)) {
              _tmpDateTime = null;
            } else {
              _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
            }
            final String _tmpCameraFileName;
            if (_cursor.isNull(_cursorIndexOfCameraFileName)) {
              _tmpCameraFileName = null;
            } else {
              _tmpCameraFileName = _cursor.getString(_cursorIndexOfCameraFileName);
            }
            final String _tmpAppFileName;
            if (_cursor.isNull(_cursorIndexOfAppFileName)) {
              _tmpAppFileName = null;
            } else {
              _tmpAppFileName = _cursor.getString(_cursorIndexOfAppFileName);
            }
            final String _tmpAppImageThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppImageThumbFileName)) {
              _tmpAppImageThumbFileName = null;
            } else {
              _tmpAppImageThumbFileName = _cursor.getString(_cursorIndexOfAppImageThumbFileName);
            }
            final String _tmpAppVideoThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppVideoThumbFileName)) {
              _tmpAppVideoThumbFileName = null;
            } else {
              _tmpAppVideoThumbFileName = _cursor.getString(_cursorIndexOfAppVideoThumbFileName);
            }
            final String _tmpCameraThumbFileName;
            if (_cursor.isNull(_cursorIndexOfCameraThumbFileName)) {
              _tmpCameraThumbFileName = null;
            } else {
              _tmpCameraThumbFileName = _cursor.getString(_cursorIndexOfCameraThumbFileName);
            }
            final String _tmpFileUrl;
            if (_cursor.isNull(_cursorIndexOfFileUrl)) {
              _tmpFileUrl = null;
            } else {
              _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
            }
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final String _tmpProjectionType;
            if (_cursor.isNull(_cursorIndexOfProjectionType)) {
              _tmpProjectionType = null;
            } else {
              _tmpProjectionType = _cursor.getString(_cursorIndexOfProjectionType);
            }
            final Integer _tmpRecordTime;
            if (_cursor.isNull(_cursorIndexOfRecordTime)) {
              _tmpRecordTime = null;
            } else {
              _tmpRecordTime = _cursor.getInt(_cursorIndexOfRecordTime);
            }
            final boolean _tmpTransferred;
            // These locals start at _tmp_1 because _tmp already names the bound flag in the
            // enclosing method; the value read here is each row's own flag.
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfTransferred);
            _tmpTransferred = _tmp_1 != 0;
            final boolean _tmpFavorite;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp_2 != 0;
            final String _tmpFileUri;
            if (_cursor.isNull(_cursorIndexOfFileUri)) {
              _tmpFileUri = null;
            } else {
              _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
            }
            final String _tmpThreeDimensionsType;
            if (_cursor.isNull(_cursorIndexOfThreeDimensionsType)) {
              _tmpThreeDimensionsType = null;
            } else {
              _tmpThreeDimensionsType = _cursor.getString(_cursorIndexOfThreeDimensionsType);
            }
            final boolean _tmpFavoriteCamera;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfFavoriteCamera);
            _tmpFavoriteCamera = _tmp_3 != 0;
            final Integer _tmpObjectHandle;
            if (_cursor.isNull(_cursorIndexOfObjectHandle)) {
              _tmpObjectHandle = null;
            } else {
              _tmpObjectHandle = _cursor.getInt(_cursorIndexOfObjectHandle);
            }
            final Integer _tmpObjectFormat;
            if (_cursor.isNull(_cursorIndexOfObjectFormat)) {
              _tmpObjectFormat = null;
            } else {
              _tmpObjectFormat = _cursor.getInt(_cursorIndexOfObjectFormat);
            }
            final Integer _tmpThumbCompressedSize;
            if (_cursor.isNull(_cursorIndexOfThumbCompressedSize)) {
              _tmpThumbCompressedSize = null;
            } else {
              _tmpThumbCompressedSize = _cursor.getInt(_cursorIndexOfThumbCompressedSize);
            }
            // Rows are mapped exactly as in findAll; only the filter and ordering differ.
            _item = new ThetaEntity(_tmpId,_tmpSerialNumber,_tmpMimeType,_tmpFileSize,_tmpDateTime,_tmpCameraFileName,_tmpAppFileName,_tmpAppImageThumbFileName,_tmpAppVideoThumbFileName,_tmpCameraThumbFileName,_tmpFileUrl,_tmpWidth,_tmpProjectionType,_tmpRecordTime,_tmpTransferred,_tmpFavorite,_tmpFileUri,_tmpThreeDimensionsType,_tmpFavoriteCamera,_tmpObjectHandle,_tmpObjectFormat,_tmpThumbCompressedSize);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The finally block runs even if the coroutine's work throws, returning the two-argument
          // statement to the pool.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Overload that drops the transferred filter: one camera's rows with a camera file name, both
  // transferred and not, newest first.
  @Override
  public Object findCameraThumbnail(final String serialNumber,
      Continuation<? super List<ThetaEntity>> continuation) {
    // Same ordering and camera_file_name test as the flagged overload, with the serial number as
    // the only placeholder.
    final String _sql = "SELECT * FROM ThetaEntity WHERE serial_number = ? AND camera_file_name IS NOT '' ORDER BY date_time DESC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null serial again binds NULL and yields an empty list.
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ThetaEntity>>() {
      @Override
      public List<ThetaEntity> call() throws Exception {
        // Opening and cleanup follow the flagged overload; only one argument was bound.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
          final int _cursorIndexOfCameraFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_file_name");
          final int _cursorIndexOfAppFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_file_name");
          final int _cursorIndexOfAppImageThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_image_thumb_file_name");
          final int _cursorIndexOfAppVideoThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_video_thumb_file_name");
          final int _cursorIndexOfCameraThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_thumb_file_name");
          final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfProjectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionType");
          final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "record_time");
          final int _cursorIndexOfTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "transferred");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
          final int _cursorIndexOfThreeDimensionsType = CursorUtil.getColumnIndexOrThrow(_cursor, "three_dimensions_type");
          final int _cursorIndexOfFavoriteCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_camera");
          final int _cursorIndexOfObjectHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "object_handle");
          final int _cursorIndexOfObjectFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "object_format");
          final int _cursorIndexOfThumbCompressedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_Compressed_Size");
          // With no transferred filter, one camera's transferred and non-transferred rows are
          // mixed in a single date-ordered list.
          final List<ThetaEntity> _result = new ArrayList<ThetaEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ThetaEntity _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpSerialNumber;
            if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
              _tmpSerialNumber = null;
            } else {
              _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            }
            final int _tmpMimeType;
            _tmpMimeType = _cursor.getInt(_cursorIndexOfMimeType);
            final float _tmpFileSize;
            _tmpFileSize = _cursor.getFloat(_cursorIndexOfFileSize);
            final String _tmpDateTime;
            if (_cursor.isNull(_cursorIndexOfDateTime)) {
              _tmpDateTime = null;
            } else {
              _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
            }
            final String _tmpCameraFileName;
            if (_cursor.isNull(_cursorIndexOfCameraFileName)) {
              _tmpCameraFileName = null;
            } else {
              _tmpCameraFileName = _cursor.getString(_cursorIndexOfCameraFileName);
            }
            final String _tmpAppFileName;
            if (_cursor.isNull(_cursorIndexOfAppFileName)) {
              _tmpAppFileName = null;
            } else {
              _tmpAppFileName = _cursor.getString(_cursorIndexOfAppFileName);
            }
            final String _tmpAppImageThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppImageThumbFileName)) {
              _tmpAppImageThumbFileName = null;
            } else {
              _tmpAppImageThumbFileName = _cursor.getString(_cursorIndexOfAppImageThumbFileName);
            }
            final String _tmpAppVideoThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppVideoThumbFileName)) {
              _tmpAppVideoThumbFileName = null;
            } else {
              _tmpAppVideoThumbFileName = _cursor.getString(_cursorIndexOfAppVideoThumbFileName);
            }
            final String _tmpCameraThumbFileName;
            if (_cursor.isNull(_cursorIndexOfCameraThumbFileName)) {
              _tmpCameraThumbFileName = null;
            } else {
              _tmpCameraThumbFileName = _cursor.getString(_cursorIndexOfCameraThumbFileName);
            }
            final String _tmpFileUrl;
            if (_cursor.isNull(_cursorIndexOfFileUrl)) {
              _tmpFileUrl = null;
            } else {
              _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
            }
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final String _tmpProjectionType;
            if (_cursor.isNull(_cursorIndexOfProjectionType)) {
              _tmpProjectionType = null;
            } else {
              _tmpProjectionType = _cursor.getString(_cursorIndexOfProjectionType);
            }
            final Integer _tmpRecordTime;
            if (_cursor.isNull(_cursorIndexOfRecordTime)) {
              _tmpRecordTime = null;
            } else {
              _tmpRecordTime = _cursor.getInt(_cursorIndexOfRecordTime);
            }
            final boolean _tmpTransferred;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTransferred);
            // Decoded per row here, since the flag varies across this overload's results.
            _tmpTransferred = _tmp != 0;
            final boolean _tmpFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp_1 != 0;
            final String _tmpFileUri;
            if (_cursor.isNull(_cursorIndexOfFileUri)) {
              _tmpFileUri = null;
            } else {
              _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
            }
            final String _tmpThreeDimensionsType;
            if (_cursor.isNull(_cursorIndexOfThreeDimensionsType)) {
              _tmpThreeDimensionsType = null;
            } else {
              _tmpThreeDimensionsType = _cursor.getString(_cursorIndexOfThreeDimensionsType);
            }
            final boolean _tmpFavoriteCamera;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFavoriteCamera);
            _tmpFavoriteCamera = _tmp_2 != 0;
            final Integer _tmpObjectHandle;
            if (_cursor.isNull(_cursorIndexOfObjectHandle)) {
              _tmpObjectHandle = null;
            } else {
              _tmpObjectHandle = _cursor.getInt(_cursorIndexOfObjectHandle);
            }
            final Integer _tmpObjectFormat;
            if (_cursor.isNull(_cursorIndexOfObjectFormat)) {
              _tmpObjectFormat = null;
            } else {
              _tmpObjectFormat = _cursor.getInt(_cursorIndexOfObjectFormat);
            }
            final Integer _tmpThumbCompressedSize;
            if (_cursor.isNull(_cursorIndexOfThumbCompressedSize)) {
              _tmpThumbCompressedSize = null;
            } else {
              _tmpThumbCompressedSize = _cursor.getInt(_cursorIndexOfThumbCompressedSize);
            }
            _item = new ThetaEntity(_tmpId,_tmpSerialNumber,_tmpMimeType,_tmpFileSize,_tmpDateTime,_tmpCameraFileName,_tmpAppFileName,_tmpAppImageThumbFileName,_tmpAppVideoThumbFileName,_tmpCameraThumbFileName,_tmpFileUrl,_tmpWidth,_tmpProjectionType,_tmpRecordTime,_tmpTransferred,_tmpFavorite,_tmpFileUri,_tmpThreeDimensionsType,_tmpFavoriteCamera,_tmpObjectHandle,_tmpObjectFormat,_tmpThumbCompressedSize);
            _result.add(_item);
          }
          // The list may be empty if the camera has no rows with a camera file name.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Looks up rows for one camera by exact camera file name; the result is a list because no
  // uniqueness limit applies here, and every matching row is returned with no ORDER BY.
  @Override
  public Object findByCameraFileName(final String serialNumber, final String fileName,
      Continuation<? super List<ThetaEntity>> continuation) {
    // Both conditions use plain =, so a NULL in either column of a row, or a null argument,
    // excludes that row.
    final String _sql = "SELECT * FROM ThetaEntity WHERE serial_number = ? AND camera_file_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null serial number binds NULL, making the whole result empty.
    if (serialNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, serialNumber);
    }
    // The file name goes to placeholder 2; a null file name likewise gives an empty list.
    _argIndex = 2;
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ThetaEntity>>() {
      @Override
      public List<ThetaEntity> call() throws Exception {
        // Both arguments are bound before this point; the cursor sees the finished statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
          final int _cursorIndexOfCameraFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_file_name");
          final int _cursorIndexOfAppFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_file_name");
          final int _cursorIndexOfAppImageThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_image_thumb_file_name");
          final int _cursorIndexOfAppVideoThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_video_thumb_file_name");
          final int _cursorIndexOfCameraThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_thumb_file_name");
          final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfProjectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionType");
          final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "record_time");
          final int _cursorIndexOfTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "transferred");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
          final int _cursorIndexOfThreeDimensionsType = CursorUtil.getColumnIndexOrThrow(_cursor, "three_dimensions_type");
          final int _cursorIndexOfFavoriteCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_camera");
          final int _cursorIndexOfObjectHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "object_handle");
          final int _cursorIndexOfObjectFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "object_format");
          final int _cursorIndexOfThumbCompressedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_Compressed_Size");
          // Usually holds zero or one entity, but duplicates with the same serial and file name
          // would all appear.
          final List<ThetaEntity> _result = new ArrayList<ThetaEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ThetaEntity _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpSerialNumber;
            if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
              _tmpSerialNumber = null;
            } else {
              _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            }
            final int _tmpMimeType;
            _tmpMimeType = _cursor.getInt(_cursorIndexOfMimeType);
            final float _tmpFileSize;
            _tmpFileSize = _cursor.getFloat(_cursorIndexOfFileSize);
            final String _tmpDateTime;
            if (_cursor.isNull(_cursorIndexOfDateTime)) {
              _tmpDateTime = null;
            } else {
              _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
            }
            final String _tmpCameraFileName;
            if (_cursor.isNull(_cursorIndexOfCameraFileName)) {
              _tmpCameraFileName = null;
            } else {
              _tmpCameraFileName = _cursor.getString(_cursorIndexOfCameraFileName);
            }
            final String _tmpAppFileName;
            if (_cursor.isNull(_cursorIndexOfAppFileName)) {
              _tmpAppFileName = null;
            } else {
              _tmpAppFileName = _cursor.getString(_cursorIndexOfAppFileName);
            }
            final String _tmpAppImageThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppImageThumbFileName)) {
              _tmpAppImageThumbFileName = null;
            } else {
              _tmpAppImageThumbFileName = _cursor.getString(_cursorIndexOfAppImageThumbFileName);
            }
            final String _tmpAppVideoThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppVideoThumbFileName)) {
              _tmpAppVideoThumbFileName = null;
            } else {
              _tmpAppVideoThumbFileName = _cursor.getString(_cursorIndexOfAppVideoThumbFileName);
            }
            final String _tmpCameraThumbFileName;
            if (_cursor.isNull(_cursorIndexOfCameraThumbFileName)) {
              _tmpCameraThumbFileName = null;
            } else {
              _tmpCameraThumbFileName = _cursor.getString(_cursorIndexOfCameraThumbFileName);
            }
            final String _tmpFileUrl;
            if (_cursor.isNull(_cursorIndexOfFileUrl)) {
              _tmpFileUrl = null;
            } else {
              _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
            }
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final String _tmpProjectionType;
            if (_cursor.isNull(_cursorIndexOfProjectionType)) {
              _tmpProjectionType = null;
            } else {
              _tmpProjectionType = _cursor.getString(_cursorIndexOfProjectionType);
            }
            final Integer _tmpRecordTime;
            if (_cursor.isNull(_cursorIndexOfRecordTime)) {
              _tmpRecordTime = null;
            } else {
              _tmpRecordTime = _cursor.getInt(_cursorIndexOfRecordTime);
            }
            final boolean _tmpTransferred;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTransferred);
            _tmpTransferred = _tmp != 0;
            final boolean _tmpFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp_1 != 0;
            final String _tmpFileUri;
            if (_cursor.isNull(_cursorIndexOfFileUri)) {
              _tmpFileUri = null;
            } else {
              _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
            }
            final String _tmpThreeDimensionsType;
            if (_cursor.isNull(_cursorIndexOfThreeDimensionsType)) {
              _tmpThreeDimensionsType = null;
            } else {
              _tmpThreeDimensionsType = _cursor.getString(_cursorIndexOfThreeDimensionsType);
            }
            final boolean _tmpFavoriteCamera;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFavoriteCamera);
            _tmpFavoriteCamera = _tmp_2 != 0;
            final Integer _tmpObjectHandle;
            if (_cursor.isNull(_cursorIndexOfObjectHandle)) {
              _tmpObjectHandle = null;
            } else {
              _tmpObjectHandle = _cursor.getInt(_cursorIndexOfObjectHandle);
            }
            final Integer _tmpObjectFormat;
            if (_cursor.isNull(_cursorIndexOfObjectFormat)) {
              _tmpObjectFormat = null;
            } else {
              _tmpObjectFormat = _cursor.getInt(_cursorIndexOfObjectFormat);
            }
            final Integer _tmpThumbCompressedSize;
            if (_cursor.isNull(_cursorIndexOfThumbCompressedSize)) {
              _tmpThumbCompressedSize = null;
            } else {
              _tmpThumbCompressedSize = _cursor.getInt(_cursorIndexOfThumbCompressedSize);
            }
            _item = new ThetaEntity(_tmpId,_tmpSerialNumber,_tmpMimeType,_tmpFileSize,_tmpDateTime,_tmpCameraFileName,_tmpAppFileName,_tmpAppImageThumbFileName,_tmpAppVideoThumbFileName,_tmpCameraThumbFileName,_tmpFileUrl,_tmpWidth,_tmpProjectionType,_tmpRecordTime,_tmpTransferred,_tmpFavorite,_tmpFileUri,_tmpThreeDimensionsType,_tmpFavoriteCamera,_tmpObjectHandle,_tmpObjectFormat,_tmpThumbCompressedSize);
            _result.add(_item);
          }
          // An empty list means no row for that camera has this exact file name.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Looks up rows by exact app file name across all cameras, with no ORDER BY.
  @Override
  public Object findByAppFileName(final String fileName,
      Continuation<? super List<ThetaEntity>> continuation) {
    // Only app_file_name is compared, so rows from different serial numbers with the same app name
    // all match.
    final String _sql = "SELECT * FROM ThetaEntity WHERE app_file_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and app_file_name = NULL matches nothing.
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ThetaEntity>>() {
      @Override
      public List<ThetaEntity> call() throws Exception {
        // The single bound argument is already in place when the cursor opens.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
          final int _cursorIndexOfCameraFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_file_name");
          final int _cursorIndexOfAppFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_file_name");
          final int _cursorIndexOfAppImageThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_image_thumb_file_name");
          final int _cursorIndexOfAppVideoThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_video_thumb_file_name");
          final int _cursorIndexOfCameraThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_thumb_file_name");
          final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfProjectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionType");
          final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "record_time");
          final int _cursorIndexOfTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "transferred");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
          final int _cursorIndexOfThreeDimensionsType = CursorUtil.getColumnIndexOrThrow(_cursor, "three_dimensions_type");
          final int _cursorIndexOfFavoriteCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_camera");
          final int _cursorIndexOfObjectHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "object_handle");
          final int _cursorIndexOfObjectFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "object_format");
          final int _cursorIndexOfThumbCompressedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_Compressed_Size");
          // No ordering is applied, so list order among several matches is not defined.
          final List<ThetaEntity> _result = new ArrayList<ThetaEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ThetaEntity _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpSerialNumber;
            if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
              _tmpSerialNumber = null;
            } else {
              _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            }
            final int _tmpMimeType;
            _tmpMimeType = _cursor.getInt(_cursorIndexOfMimeType);
            final float _tmpFileSize;
            _tmpFileSize = _cursor.getFloat(_cursorIndexOfFileSize);
            final String _tmpDateTime;
            if (_cursor.isNull(_cursorIndexOfDateTime)) {
              _tmpDateTime = null;
            } else {
              _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
            }
            final String _tmpCameraFileName;
            if (_cursor.isNull(_cursorIndexOfCameraFileName)) {
              _tmpCameraFileName = null;
            } else {
              _tmpCameraFileName = _cursor.getString(_cursorIndexOfCameraFileName);
            }
            final String _tmpAppFileName;
            if (_cursor.isNull(_cursorIndexOfAppFileName)) {
              _tmpAppFileName = null;
            } else {
              _tmpAppFileName = _cursor.getString(_cursorIndexOfAppFileName);
            }
            final String _tmpAppImageThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppImageThumbFileName)) {
              _tmpAppImageThumbFileName = null;
            } else {
              _tmpAppImageThumbFileName = _cursor.getString(_cursorIndexOfAppImageThumbFileName);
            }
            final String _tmpAppVideoThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppVideoThumbFileName)) {
              _tmpAppVideoThumbFileName = null;
            } else {
              _tmpAppVideoThumbFileName = _cursor.getString(_cursorIndexOfAppVideoThumbFileName);
            }
            final String _tmpCameraThumbFileName;
            if (_cursor.isNull(_cursorIndexOfCameraThumbFileName)) {
              _tmpCameraThumbFileName = null;
            } else {
              _tmpCameraThumbFileName = _cursor.getString(_cursorIndexOfCameraThumbFileName);
            }
            final String _tmpFileUrl;
            if (_cursor.isNull(_cursorIndexOfFileUrl)) {
              _tmpFileUrl = null;
            } else {
              _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
            }
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final String _tmpProjectionType;
            if (_cursor.isNull(_cursorIndexOfProjectionType)) {
              _tmpProjectionType = null;
            } else {
              _tmpProjectionType = _cursor.getString(_cursorIndexOfProjectionType);
            }
            final Integer _tmpRecordTime;
            if (_cursor.isNull(_cursorIndexOfRecordTime)) {
              _tmpRecordTime = null;
            } else {
              _tmpRecordTime = _cursor.getInt(_cursorIndexOfRecordTime);
            }
            final boolean _tmpTransferred;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTransferred);
            _tmpTransferred = _tmp != 0;
            final boolean _tmpFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp_1 != 0;
            final String _tmpFileUri;
            if (_cursor.isNull(_cursorIndexOfFileUri)) {
              _tmpFileUri = null;
            } else {
              _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
            }
            final String _tmpThreeDimensionsType;
            if (_cursor.isNull(_cursorIndexOfThreeDimensionsType)) {
              _tmpThreeDimensionsType = null;
            } else {
              _tmpThreeDimensionsType = _cursor.getString(_cursorIndexOfThreeDimensionsType);
            }
            final boolean _tmpFavoriteCamera;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFavoriteCamera);
            _tmpFavoriteCamera = _tmp_2 != 0;
            final Integer _tmpObjectHandle;
            if (_cursor.isNull(_cursorIndexOfObjectHandle)) {
              _tmpObjectHandle = null;
            } else {
              _tmpObjectHandle = _cursor.getInt(_cursorIndexOfObjectHandle);
            }
            final Integer _tmpObjectFormat;
            if (_cursor.isNull(_cursorIndexOfObjectFormat)) {
              _tmpObjectFormat = null;
            } else {
              _tmpObjectFormat = _cursor.getInt(_cursorIndexOfObjectFormat);
            }
            final Integer _tmpThumbCompressedSize;
            if (_cursor.isNull(_cursorIndexOfThumbCompressedSize)) {
              _tmpThumbCompressedSize = null;
            } else {
              _tmpThumbCompressedSize = _cursor.getInt(_cursorIndexOfThumbCompressedSize);
            }
            _item = new ThetaEntity(_tmpId,_tmpSerialNumber,_tmpMimeType,_tmpFileSize,_tmpDateTime,_tmpCameraFileName,_tmpAppFileName,_tmpAppImageThumbFileName,_tmpAppVideoThumbFileName,_tmpCameraThumbFileName,_tmpFileUrl,_tmpWidth,_tmpProjectionType,_tmpRecordTime,_tmpTransferred,_tmpFavorite,_tmpFileUri,_tmpThreeDimensionsType,_tmpFavoriteCamera,_tmpObjectHandle,_tmpObjectFormat,_tmpThumbCompressedSize);
            _result.add(_item);
          }
          // Callers get every match; the first element is not a preferred row.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns transferred rows other than the current one whose date_time is equal to or later than
  // the given one, oldest first, for stepping forward from the current item.
  @Override
  public Object findNewerFiles(final long currentId, final String dateTime,
      Continuation<? super List<ThetaEntity>> continuation) {
    // abs(id) IS NOT abs(?) drops the current row regardless of sign: currentId -7 excludes ids 7
    // and -7. A row with NULL id gives abs NULL, and NULL IS NOT 7 is true, so it is not excluded
    // by that test. date_time >= ? compares stored text and keeps equal timestamps. Example:
    // current id 5 at T, rows 3 and 8 also at T and row 6 at a later U give 8, 3, 6.
    final String _sql = "SELECT * FROM ThetaEntity WHERE transferred IS 1 AND abs(id) IS NOT abs(?) AND date_time >= ? " + "ORDER BY date_time ASC, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // currentId is a primitive long, so placeholder 1 is never NULL.
    _statement.bindLong(_argIndex, currentId);
    _argIndex = 2;
    // A null dateTime binds NULL, and date_time >= NULL is never true, so the list is empty.
    if (dateTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dateTime);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ThetaEntity>>() {
      @Override
      public List<ThetaEntity> call() throws Exception {
        // Both arguments are bound before the cursor opens; the id is compared through abs on both
        // sides.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
          final int _cursorIndexOfCameraFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_file_name");
          final int _cursorIndexOfAppFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_file_name");
          final int _cursorIndexOfAppImageThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_image_thumb_file_name");
          final int _cursorIndexOfAppVideoThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_video_thumb_file_name");
          final int _cursorIndexOfCameraThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_thumb_file_name");
          final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfProjectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionType");
          final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "record_time");
          final int _cursorIndexOfTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "transferred");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
          final int _cursorIndexOfThreeDimensionsType = CursorUtil.getColumnIndexOrThrow(_cursor, "three_dimensions_type");
          final int _cursorIndexOfFavoriteCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_camera");
          final int _cursorIndexOfObjectHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "object_handle");
          final int _cursorIndexOfObjectFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "object_format");
          final int _cursorIndexOfThumbCompressedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_Compressed_Size");
          // The list starts at the earliest qualifying date_time and excludes the current row.
          final List<ThetaEntity> _result = new ArrayList<ThetaEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ThetaEntity _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpSerialNumber;
            if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
              _tmpSerialNumber = null;
            } else {
              _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            }
            final int _tmpMimeType;
            _tmpMimeType = _cursor.getInt(_cursorIndexOfMimeType);
            final float _tmpFileSize;
            _tmpFileSize = _cursor.getFloat(_cursorIndexOfFileSize);
            final String _tmpDateTime;
            if (_cursor.isNull(_cursorIndexOfDateTime)) {
              _tmpDateTime = null;
            } else {
              _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
            }
            final String _tmpCameraFileName;
            if (_cursor.isNull(_cursorIndexOfCameraFileName)) {
              _tmpCameraFileName = null;
            } else {
              _tmpCameraFileName = _cursor.getString(_cursorIndexOfCameraFileName);
            }
            final String _tmpAppFileName;
            if (_cursor.isNull(_cursorIndexOfAppFileName)) {
              _tmpAppFileName = null;
            } else {
              _tmpAppFileName = _cursor.getString(_cursorIndexOfAppFileName);
            }
            final String _tmpAppImageThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppImageThumbFileName)) {
              _tmpAppImageThumbFileName = null;
            } else {
              _tmpAppImageThumbFileName = _cursor.getString(_cursorIndexOfAppImageThumbFileName);
            }
            final String _tmpAppVideoThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppVideoThumbFileName)) {
              _tmpAppVideoThumbFileName = null;
            } else {
              _tmpAppVideoThumbFileName = _cursor.getString(_cursorIndexOfAppVideoThumbFileName);
            }
            final String _tmpCameraThumbFileName;
            if (_cursor.isNull(_cursorIndexOfCameraThumbFileName)) {
              _tmpCameraThumbFileName = null;
            } else {
              _tmpCameraThumbFileName = _cursor.getString(_cursorIndexOfCameraThumbFileName);
            }
            final String _tmpFileUrl;
            if (_cursor.isNull(_cursorIndexOfFileUrl)) {
              _tmpFileUrl = null;
            } else {
              _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
            }
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final String _tmpProjectionType;
            if (_cursor.isNull(_cursorIndexOfProjectionType)) {
              _tmpProjectionType = null;
            } else {
              _tmpProjectionType = _cursor.getString(_cursorIndexOfProjectionType);
            }
            final Integer _tmpRecordTime;
            if (_cursor.isNull(_cursorIndexOfRecordTime)) {
              _tmpRecordTime = null;
            } else {
              _tmpRecordTime = _cursor.getInt(_cursorIndexOfRecordTime);
            }
            final boolean _tmpTransferred;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTransferred);
            // Always true here because of the transferred IS 1 filter.
            _tmpTransferred = _tmp != 0;
            final boolean _tmpFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp_1 != 0;
            final String _tmpFileUri;
            if (_cursor.isNull(_cursorIndexOfFileUri)) {
              _tmpFileUri = null;
            } else {
              _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
            }
            final String _tmpThreeDimensionsType;
            if (_cursor.isNull(_cursorIndexOfThreeDimensionsType)) {
              _tmpThreeDimensionsType = null;
            } else {
              _tmpThreeDimensionsType = _cursor.getString(_cursorIndexOfThreeDimensionsType);
            }
            final boolean _tmpFavoriteCamera;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFavoriteCamera);
            _tmpFavoriteCamera = _tmp_2 != 0;
            final Integer _tmpObjectHandle;
            if (_cursor.isNull(_cursorIndexOfObjectHandle)) {
              _tmpObjectHandle = null;
            } else {
              _tmpObjectHandle = _cursor.getInt(_cursorIndexOfObjectHandle);
            }
            final Integer _tmpObjectFormat;
            if (_cursor.isNull(_cursorIndexOfObjectFormat)) {
              _tmpObjectFormat = null;
            } else {
              _tmpObjectFormat = _cursor.getInt(_cursorIndexOfObjectFormat);
            }
            final Integer _tmpThumbCompressedSize;
            if (_cursor.isNull(_cursorIndexOfThumbCompressedSize)) {
              _tmpThumbCompressedSize = null;
            } else {
              _tmpThumbCompressedSize = _cursor.getInt(_cursorIndexOfThumbCompressedSize);
            }
            _item = new ThetaEntity(_tmpId,_tmpSerialNumber,_tmpMimeType,_tmpFileSize,_tmpDateTime,_tmpCameraFileName,_tmpAppFileName,_tmpAppImageThumbFileName,_tmpAppVideoThumbFileName,_tmpCameraThumbFileName,_tmpFileUrl,_tmpWidth,_tmpProjectionType,_tmpRecordTime,_tmpTransferred,_tmpFavorite,_tmpFileUri,_tmpThreeDimensionsType,_tmpFavoriteCamera,_tmpObjectHandle,_tmpObjectFormat,_tmpThumbCompressedSize);
            _result.add(_item);
          }
          // Rows sharing a date_time appear highest id first, as ordered by id DESC.
          return _result;
        } finally {
          // Cursor close and statement release follow the same finally order as every other read.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Mirror of findNewerFiles: transferred rows other than the current one at or before the given
  // date_time, newest first, for stepping backward.
  @Override
  public Object findOlderFiles(final long currentId, final String dateTime,
      Continuation<? super List<ThetaEntity>> continuation) {
    // Same abs-based exclusion and text comparison as findNewerFiles, with <= instead of >=.
    // Example: current id 5 at T, rows 3 and 8 also at T and row 2 at an earlier S give 3, 8, 2,
    // because date_time DESC puts T first and id ASC orders the tie.
    final String _sql = "SELECT * FROM ThetaEntity WHERE transferred IS 1 AND abs(id) IS NOT abs(?) AND date_time <= ? " + "ORDER BY date_time DESC, id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The current id fills placeholder 1 and is matched through abs, so its sign does not affect
    // which row is excluded.
    _statement.bindLong(_argIndex, currentId);
    _argIndex = 2;
    // A null dateTime makes date_time <= NULL never true, giving an empty list.
    if (dateTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dateTime);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ThetaEntity>>() {
      @Override
      public List<ThetaEntity> call() throws Exception {
        // The cursor is opened with both arguments already bound.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
          final int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_time");
          final int _cursorIndexOfCameraFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_file_name");
          final int _cursorIndexOfAppFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_file_name");
          final int _cursorIndexOfAppImageThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_image_thumb_file_name");
          final int _cursorIndexOfAppVideoThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "app_video_thumb_file_name");
          final int _cursorIndexOfCameraThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_thumb_file_name");
          final int _cursorIndexOfFileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "file_url");
          final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
          final int _cursorIndexOfProjectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionType");
          final int _cursorIndexOfRecordTime = CursorUtil.getColumnIndexOrThrow(_cursor, "record_time");
          final int _cursorIndexOfTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "transferred");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "file_uri");
          final int _cursorIndexOfThreeDimensionsType = CursorUtil.getColumnIndexOrThrow(_cursor, "three_dimensions_type");
          final int _cursorIndexOfFavoriteCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite_camera");
          final int _cursorIndexOfObjectHandle = CursorUtil.getColumnIndexOrThrow(_cursor, "object_handle");
          final int _cursorIndexOfObjectFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "object_format");
          final int _cursorIndexOfThumbCompressedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_Compressed_Size");
          // The list starts at the most recent qualifying date_time, equal timestamps included.
          final List<ThetaEntity> _result = new ArrayList<ThetaEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ThetaEntity _item;
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            final String _tmpSerialNumber;
            if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
              _tmpSerialNumber = null;
            } else {
              _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            }
            final int _tmpMimeType;
            _tmpMimeType = _cursor.getInt(_cursorIndexOfMimeType);
            final float _tmpFileSize;
            _tmpFileSize = _cursor.getFloat(_cursorIndexOfFileSize);
            final String _tmpDateTime;
            if (_cursor.isNull(_cursorIndexOfDateTime)) {
              _tmpDateTime = null;
            } else {
              _tmpDateTime = _cursor.getString(_cursorIndexOfDateTime);
            }
            final String _tmpCameraFileName;
            if (_cursor.isNull(_cursorIndexOfCameraFileName)) {
              _tmpCameraFileName = null;
            } else {
              _tmpCameraFileName = _cursor.getString(_cursorIndexOfCameraFileName);
            }
            final String _tmpAppFileName;
            if (_cursor.isNull(_cursorIndexOfAppFileName)) {
              _tmpAppFileName = null;
            } else {
              _tmpAppFileName = _cursor.getString(_cursorIndexOfAppFileName);
            }
            final String _tmpAppImageThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppImageThumbFileName)) {
              _tmpAppImageThumbFileName = null;
            } else {
              _tmpAppImageThumbFileName = _cursor.getString(_cursorIndexOfAppImageThumbFileName);
            }
            final String _tmpAppVideoThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppVideoThumbFileName)) {
              _tmpAppVideoThumbFileName = null;
            } else {
              _tmpAppVideoThumbFileName = _cursor.getString(_cursorIndexOfAppVideoThumbFileName);
            }
            final String _tmpCameraThumbFileName;
            if (_cursor.isNull(_cursorIndexOfCameraThumbFileName)) {
              _tmpCameraThumbFileName = null;
            } else {
              _tmpCameraThumbFileName = _cursor.getString(_cursorIndexOfCameraThumbFileName);
            }
            final String _tmpFileUrl;
            if (_cursor.isNull(_cursorIndexOfFileUrl)) {
              _tmpFileUrl = null;
            } else {
              _tmpFileUrl = _cursor.getString(_cursorIndexOfFileUrl);
            }
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final String _tmpProjectionType;
            if (_cursor.isNull(_cursorIndexOfProjectionType)) {
              _tmpProjectionType = null;
            } else {
              _tmpProjectionType = _cursor.getString(_cursorIndexOfProjectionType);
            }
            final Integer _tmpRecordTime;
            if (_cursor.isNull(_cursorIndexOfRecordTime)) {
              _tmpRecordTime = null;
            } else {
              _tmpRecordTime = _cursor.getInt(_cursorIndexOfRecordTime);
            }
            final boolean _tmpTransferred;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTransferred);
            _tmpTransferred = _tmp != 0;
            final boolean _tmpFavorite;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFavorite);
            _tmpFavorite = _tmp_1 != 0;
            final String _tmpFileUri;
            if (_cursor.isNull(_cursorIndexOfFileUri)) {
              _tmpFileUri = null;
            } else {
              _tmpFileUri = _cursor.getString(_cursorIndexOfFileUri);
            }
            final String _tmpThreeDimensionsType;
            if (_cursor.isNull(_cursorIndexOfThreeDimensionsType)) {
              _tmpThreeDimensionsType = null;
            } else {
              _tmpThreeDimensionsType = _cursor.getString(_cursorIndexOfThreeDimensionsType);
            }
            final boolean _tmpFavoriteCamera;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfFavoriteCamera);
            _tmpFavoriteCamera = _tmp_2 != 0;
            final Integer _tmpObjectHandle;
            if (_cursor.isNull(_cursorIndexOfObjectHandle)) {
              _tmpObjectHandle = null;
            } else {
              _tmpObjectHandle = _cursor.getInt(_cursorIndexOfObjectHandle);
            }
            final Integer _tmpObjectFormat;
            if (_cursor.isNull(_cursorIndexOfObjectFormat)) {
              _tmpObjectFormat = null;
            } else {
              _tmpObjectFormat = _cursor.getInt(_cursorIndexOfObjectFormat);
            }
            final Integer _tmpThumbCompressedSize;
            if (_cursor.isNull(_cursorIndexOfThumbCompressedSize)) {
              _tmpThumbCompressedSize = null;
            } else {
              _tmpThumbCompressedSize = _cursor.getInt(_cursorIndexOfThumbCompressedSize);
            }
            _item = new ThetaEntity(_tmpId,_tmpSerialNumber,_tmpMimeType,_tmpFileSize,_tmpDateTime,_tmpCameraFileName,_tmpAppFileName,_tmpAppImageThumbFileName,_tmpAppVideoThumbFileName,_tmpCameraThumbFileName,_tmpFileUrl,_tmpWidth,_tmpProjectionType,_tmpRecordTime,_tmpTransferred,_tmpFavorite,_tmpFileUri,_tmpThreeDimensionsType,_tmpFavoriteCamera,_tmpObjectHandle,_tmpObjectFormat,_tmpThumbCompressedSize);
            _result.add(_item);
          }
          // Rows sharing the current date_time appear lowest id first, the reverse of their order
          // in findNewerFiles.
          return _result;
        } finally {
          // The statement goes back to the pool only after the cursor is closed.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Every field is mapped directly through the bind and get calls in this class, so the list of
  // required converter classes is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
