/*
 * Gives coroutine access to the photo table. deleteAll clears the table in a transaction through
 * one shared delete statement. findTransferred reads every row, highest id first, into V2Entity
 * objects. Both run through CoroutinesRoom.execute on the same RoomDatabase, and the read carries
 * a cancellation signal and releases its query after closing the cursor. Every column except id is
 * nullable, so each is read with an isNull check and kept as null rather than given a default.
 */
package com.galvitro.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galvitro.db.entity.V2Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements V2Dao over the table "photo" of V2Database, in the form Room generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class V2Dao_Impl implements V2Dao {
  // V2Database_Impl creates this DAO once and passes itself in as this database.
  private final RoomDatabase __db;

  // Reusable DELETE statement; each call acquires it and must release it before a later call can
  // reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public V2Dao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM photo";
        return _query;
      }
    };
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    // true marks this as write work for CoroutinesRoom; the delete still runs inside the explicit
    // transaction below.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before beginTransaction and released after endTransaction, so
        // it is handed back even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          // Without this call, endTransaction rolls the delete back and the rows stay.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object findTransferred(Continuation<? super List<V2Entity>> continuation) {
    // No WHERE clause, so every row in photo is returned, ordered from the highest id down.
    final String _sql = "SELECT * FROM photo order by id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // Read outside a transaction; cancelling the coroutine fires the signal, which can stop the
    // running query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<V2Entity>>() {
      @Override
      public List<V2Entity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // All 13 indices are looked up by name once; a column missing from the result throws
          // before any row is mapped.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfImageFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "imageFilePath");
          final int _cursorIndexOfAppThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "appThumbFileName");
          final int _cursorIndexOfCameraThumbFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraThumbFileName");
          final int _cursorIndexOfObjectFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "objectFormat");
          final int _cursorIndexOfObjectCompressedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "objectCompressedSize");
          final int _cursorIndexOfCaptureDate = CursorUtil.getColumnIndexOrThrow(_cursor, "captureDate");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfVideoFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFileName");
          final int _cursorIndexOfVideoPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "videoPlayTime");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
          final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
          final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
          // Sized from the cursor count; an empty table gives an empty list.
          final List<V2Entity> _result = new ArrayList<V2Entity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final V2Entity _item;
            final int _tmpId;
            // id is NOT NULL in the table, so it is read directly as an int with no null check.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpImageFilePath;
            if (_cursor.isNull(_cursorIndexOfImageFilePath)) {
              _tmpImageFilePath = null;
            } else {
              _tmpImageFilePath = _cursor.getString(_cursorIndexOfImageFilePath);
            }
            final String _tmpAppThumbFileName;
            if (_cursor.isNull(_cursorIndexOfAppThumbFileName)) {
              _tmpAppThumbFileName = null;
            } else {
              _tmpAppThumbFileName = _cursor.getString(_cursorIndexOfAppThumbFileName);
            }
            final String _tmpCameraThumbFileName;
            if (_cursor.isNull(_cursorIndexOfCameraThumbFileName)) {
              _tmpCameraThumbFileName = null;
            } else {
              _tmpCameraThumbFileName = _cursor.getString(_cursorIndexOfCameraThumbFileName);
            }
            final String _tmpObjectFormat;
            if (_cursor.isNull(_cursorIndexOfObjectFormat)) {
              _tmpObjectFormat = null;
            } else {
              _tmpObjectFormat = _cursor.getString(_cursorIndexOfObjectFormat);
            }
            // Integer columns stay boxed so NULL maps to null instead of 0; a stored 2048 reads as
            // 2048, and a NULL cell reads as null.
            final Integer _tmpObjectCompressedSize;
            if (_cursor.isNull(_cursorIndexOfObjectCompressedSize)) {
              _tmpObjectCompressedSize = null;
            } else {
              _tmpObjectCompressedSize = _cursor.getInt(_cursorIndexOfObjectCompressedSize);
            }
            final String _tmpCaptureDate;
            if (_cursor.isNull(_cursorIndexOfCaptureDate)) {
              _tmpCaptureDate = null;
            } else {
              _tmpCaptureDate = _cursor.getString(_cursorIndexOfCaptureDate);
            }
            final String _tmpFileName;
            if (_cursor.isNull(_cursorIndexOfFileName)) {
              _tmpFileName = null;
            } else {
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            }
            final String _tmpVideoFileName;
            if (_cursor.isNull(_cursorIndexOfVideoFileName)) {
              _tmpVideoFileName = null;
            } else {
              _tmpVideoFileName = _cursor.getString(_cursorIndexOfVideoFileName);
            }
            final Integer _tmpVideoPlayTime;
            if (_cursor.isNull(_cursorIndexOfVideoPlayTime)) {
              _tmpVideoPlayTime = null;
            } else {
              _tmpVideoPlayTime = _cursor.getInt(_cursorIndexOfVideoPlayTime);
            }
            final String _tmpSerialNumber;
            if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
              _tmpSerialNumber = null;
            } else {
              _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            }
            final Boolean _tmpFavorite;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfFavorite)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfFavorite);
            }
            // Three states are kept: NULL stays null, 0 gives false, and any other value, such as
            // 1 or 5, gives true.
            _tmpFavorite = _tmp == null ? null : _tmp != 0;
            final String _tmpModelName;
            if (_cursor.isNull(_cursorIndexOfModelName)) {
              _tmpModelName = null;
            } else {
              _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
            }
            // Arguments are passed in the same order as the columns of the photo table.
            _item = new V2Entity(_tmpId,_tmpImageFilePath,_tmpAppThumbFileName,_tmpCameraThumbFileName,_tmpObjectFormat,_tmpObjectCompressedSize,_tmpCaptureDate,_tmpFileName,_tmpVideoFileName,_tmpVideoPlayTime,_tmpSerialNumber,_tmpFavorite,_tmpModelName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query object is released, on both the normal and the
          // throwing path.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Empty because no photo column needs a type converter; V2Database_Impl registers this list
  // under V2Dao.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
