/*
 * Runs insert, delete, update, delete-all, list and count operations on the RssEntity table
 * through one RoomDatabase. Each write is handed to CoroutinesRoom.execute as a Callable that
 * wraps one statement in its own transaction. Each read walks a cursor under a cancellation
 * signal, so a cancelled coroutine can stop the query. The statement adapters are built once in
 * the constructor and reused on every call, and the shared delete-all statement must be released
 * after each use. Entity fields are bound by fixed positions that must match the column order
 * written in each SQL string.
 */
package com.galvitro.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galvitro.db.entity.RssEntity;

import java.lang.Long;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements RssDao over one RoomDatabase, in the form Room generates.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RssDao_Impl implements RssDao {
  // All statements and transactions of this DAO run against this database.
  private final RoomDatabase __db;

  // Reusable insert statement; in its SQL, nullif(?, 0) binds an id of 0 as NULL rather than 0,
  // while an id of 7 is bound as 7.
  private final EntityInsertionAdapter<RssEntity> __insertionAdapterOfRssEntity;

  private final EntityDeletionOrUpdateAdapter<RssEntity> __deletionAdapterOfRssEntity;

  private final EntityDeletionOrUpdateAdapter<RssEntity> __updateAdapterOfRssEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRss;

  public RssDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRssEntity = new EntityInsertionAdapter<RssEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a conflicting row fail the statement, so insert throws and its
        // transaction rolls back.
        return "INSERT OR ABORT INTO `RssEntity` (`id`,`title`,`published`,`link`,`important`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RssEntity value) {
        // Positions 1 to 5 follow the column list in createQuery; a string getter that returns
        // null is bound as SQL NULL.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getPublished() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPublished());
        }
        if (value.getLink() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLink());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0, the same encoding findAll decodes with != 0.
        _tmp = value.getImportant() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__deletionAdapterOfRssEntity = new EntityDeletionOrUpdateAdapter<RssEntity>(__db) {
      @Override
      public String createQuery() {
        // Deletes by primary key only; the other fields of the entity are ignored, and an id with
        // no matching row deletes nothing.
        return "DELETE FROM `RssEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RssEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfRssEntity = new EntityDeletionOrUpdateAdapter<RssEntity>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row with a matching id, including id itself; if no row
        // matches, nothing changes and nothing is inserted.
        return "UPDATE OR ABORT `RssEntity` SET `id` = ?,`title` = ?,`published` = ?,`link` = ?,`important` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RssEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getPublished() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPublished());
        }
        if (value.getLink() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLink());
        }
        final int _tmp;
        _tmp = value.getImportant() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // Position 6 is the WHERE key, bound to the same id as position 1, so the row keeps its
        // key.
        stmt.bindLong(6, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllRss = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row; kept as a shared statement so repeated calls reuse one compiled
        // statement.
        final String _query = "Delete FROM RssEntity";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final RssEntity rssEntity, Continuation<? super Unit> continuation) {
    // true marks this as transactional work for CoroutinesRoom; the Callable still opens its own
    // transaction around the insert.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRssEntity.insert(rssEntity);
          // Reached only if the insert did not throw; without it, endTransaction rolls the insert
          // back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final RssEntity rssEntity, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity's id and runs the delete; the call returns Unit whatever the
          // affected-row count.
          __deletionAdapterOfRssEntity.handle(rssEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final RssEntity rssEntity, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Same transaction pattern as insert: a failed update leaves the row unchanged.
          __updateAdapterOfRssEntity.handle(rssEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllRss(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released in finally after it ends, so the shared
        // statement is handed back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRss.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllRss.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object findAll(Continuation<? super List<RssEntity>> continuation) {
    // Newest first by published; SQLite sorts NULL lowest, so rows with no published value come
    // last in descending order.
    final String _sql = "SELECT * FROM RssEntity ORDER BY published DESC";
    // No bind arguments; the query object is released in the Callable's finally, after its cursor
    // is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs this as a plain read outside a transaction; the cancellation signal lets a
    // cancelled coroutine interrupt the running query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RssEntity>>() {
      @Override
      public List<RssEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are resolved by name once, before the loop; a missing column throws before any
          // row is mapped.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "published");
          final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
          final int _cursorIndexOfImportant = CursorUtil.getColumnIndexOrThrow(_cursor, "important");
          // Sized from the row count; an empty table yields an empty list, never null.
          final List<RssEntity> _result = new ArrayList<RssEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RssEntity _item;
            final long _tmpId;
            // id is read directly as a long, while title, published and link keep NULL as null.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpPublished;
            if (_cursor.isNull(_cursorIndexOfPublished)) {
              _tmpPublished = null;
            } else {
              _tmpPublished = _cursor.getString(_cursorIndexOfPublished);
            }
            final String _tmpLink;
            if (_cursor.isNull(_cursorIndexOfLink)) {
              _tmpLink = null;
            } else {
              _tmpLink = _cursor.getString(_cursorIndexOfLink);
            }
            final boolean _tmpImportant;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfImportant);
            // Any non-zero integer reads as true, for example 1 or 2, and 0 reads as false.
            _tmpImportant = _tmp != 0;
            _item = new RssEntity(_tmpId,_tmpTitle,_tmpPublished,_tmpLink,_tmpImportant);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object countRss(Continuation<? super Long> continuation) {
    // COUNT(*) returns one row even for an empty table, so with no rows the result is 0, not null.
    final String _sql = "Select COUNT(*) FROM RssEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Long _result;
          // The result stays boxed: a cursor with no first row or a NULL cell yields null.
          if(_cursor.moveToFirst()) {
            final Long _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Empty because no RssEntity column is mapped through a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
