/*
 * Keeps album records in the AlbumDB table, each keyed by a dbRowId and carrying an AlbumData
 * whose fields are flattened into the same row, with the story-month list stored as one string
 * through StoryMonthDataListConverter. Rows can be deleted one at a time by row id, for one user,
 * or all together. They can be loaded singly by row id or as a list for one user. Upserts pair a
 * plain insert with an update through Room's upsertion adapter, so a conflicting insert becomes an
 * update of the row with the same dbRowId. Each write runs in its own transaction, and each read
 * rebuilds the entity and its AlbumData from cursor columns looked up by name.
 */
package com.teltavio.lollipop.data.room.dao;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomSQLiteQuery;

import com.teltavio.lollipop.data.room.entity.AlbumDbEntity;
import com.teltavio.lollipop.data.room.typeconverters.StoryMonthDataListConverter;
import com.teltavio.lollipop.data.ui.AlbumData;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import kotlin.coroutines.Continuation;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class AlbumDao_Impl implements AlbumDao {
  /**
   * Database shared by every adapter and statement; all transactions begin and end on it.
   */
  private final RoomDatabase __db;

  /**
   * Deletes one album row at a time, matching on dbRowId only; used by delete.
   */
  private final EntityDeletionOrUpdateAdapter<AlbumDbEntity> __deletionAdapterOfAlbumDbEntity;

  /**
   * Reusable compiled delete of every album that belongs to one user.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBy;

  /**
   * Reusable compiled delete of the whole table.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Insert-then-update adapter used by upsert and upsertAll.
   */
  private final EntityUpsertionAdapter<AlbumDbEntity> __upsertionAdapterOfAlbumDbEntity;

  /**
   * One converter instance serves both directions: list to string when binding, string to list
   * when reading.
   */
  private final StoryMonthDataListConverter __storyMonthDataListConverter = new StoryMonthDataListConverter();

  public AlbumDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__deletionAdapterOfAlbumDbEntity = new EntityDeletionOrUpdateAdapter<AlbumDbEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the row id matters for deletion; the other fields of the entity are ignored.
        return "DELETE FROM `AlbumDB` WHERE `dbRowId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final AlbumDbEntity value) {
        // A null row id binds NULL, and WHERE dbRowId = NULL matches no row, so nothing is
        // deleted.
        if (value.getDbRowId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbRowId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllBy = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A null user id binds NULL, which matches no row, so deleteAllBy then deletes nothing.
        final String _query = "DELETE FROM AlbumDB WHERE userObjectId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AlbumDB";
        return _query;
      }
    };
    // Room runs the insert first and, when it fails on a unique-constraint conflict, runs the
    // update adapter for the same entity instead.
    this.__upsertionAdapterOfAlbumDbEntity = new EntityUpsertionAdapter<AlbumDbEntity>(new EntityInsertionAdapter<AlbumDbEntity>(__db) {
      @Override
      public String createQuery() {
        // No OR REPLACE here: a duplicate key must raise the conflict that sends the upsertion
        // adapter to the update path.
        return "INSERT INTO `AlbumDB` (`dbRowId`,`objectId`,`userObjectId`,`babyObjectId`,`storyMonths`,`currentStorageUsedSize`,`utcHourOffset`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final AlbumDbEntity entity) {
        if (entity.getDbRowId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, entity.getDbRowId());
        }
        // AlbumData is not a separate table; its six fields fill columns 2 to 7 of the album's own
        // row.
        final AlbumData albumData = entity.getAlbumData();
        if (albumData != null) {
          if (albumData.getObjectId() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, albumData.getObjectId());
          }
          if (albumData.getUserObjectId() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, albumData.getUserObjectId());
          }
          if (albumData.getBabyObjectId() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, albumData.getBabyObjectId());
          }
          // The story-month list is stored as one string; a null from the converter is bound as
          // NULL.
          final String storyMonthsString = __storyMonthDataListConverter.fromStoryMonthDataListToString(albumData.getStoryMonths());
          if (storyMonthsString == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, storyMonthsString);
          }
          // Storage size and hour offset are bound as long values with no null check.
          stmt.bindLong(6, albumData.getCurrentStorageUsedSize());
          stmt.bindLong(7, albumData.getUtcHourOffset());
        } else {
          // no album data: bind nulls to the album columns
          stmt.bindNull(2); stmt.bindNull(3); stmt.bindNull(4); stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<AlbumDbEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list repeats dbRowId, so slot 1 and the WHERE slot 8 both take the entity's id
        // and the key stays unchanged.
        return "UPDATE `AlbumDB` SET `dbRowId` = ?,`objectId` = ?,`userObjectId` = ?,`babyObjectId` = ?,`storyMonths` = ?,`currentStorageUsedSize` = ?,`utcHourOffset` = ? WHERE `dbRowId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final AlbumDbEntity value) {
        if (value.getDbRowId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbRowId());
        }
        // Same column layout as the insert adapter, so both paths write identical rows for the
        // same entity.
        final AlbumData albumData = value.getAlbumData();
        if (albumData != null) {
          if (albumData.getObjectId() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, albumData.getObjectId());
          }
          if (albumData.getUserObjectId() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, albumData.getUserObjectId());
          }
          if (albumData.getBabyObjectId() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, albumData.getBabyObjectId());
          }
          final String storyMonthsString = __storyMonthDataListConverter.fromStoryMonthDataListToString(albumData.getStoryMonths());
          if (storyMonthsString == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, storyMonthsString);
          }
          stmt.bindLong(6, albumData.getCurrentStorageUsedSize());
          stmt.bindLong(7, albumData.getUtcHourOffset());
        } else {
          // no album data: bind nulls to the album columns
          stmt.bindNull(2); stmt.bindNull(3); stmt.bindNull(4); stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
        // WHERE binds the same id as slot 1; with a null id nothing matches and no row is updated.
        if (value.getDbRowId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDbRowId());
        }
      }
    });
  }

  @Override
  public Object delete(final AlbumDbEntity entity, final Continuation<? super Unit> $completion) {
    // Passing true sends each write to Room's transaction executor because the callable opens a
    // transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        __db.beginTransaction();
        try {
          // handle runs the bound DELETE; the transaction commits only when this returns without
          // throwing.
          __deletionAdapterOfAlbumDbEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllBy(final String userId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // Bound before the transaction starts; the finally block ends the transaction and releases
        // the statement even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBy.acquire();
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, userId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllBy.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // Removes every album of every user; no arguments are bound.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object load(final String dbRowId, final Continuation<? super AlbumDbEntity> $completion) {
    final String _sql = "SELECT * FROM AlbumDB WHERE dbRowId = ? ";
    // The query comes from Room's pool with one argument slot and goes back to it in the finally
    // block after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dbRowId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dbRowId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // Passing false means a read that opens no transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AlbumDbEntity>() {
      @Override
      public AlbumDbEntity call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Columns are looked up by name, so a missing column throws before any row is read.
          final int _cursorIndexOfDbRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbRowId");
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfUserObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "userObjectId");
          final int _cursorIndexOfBabyObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "babyObjectId");
          final int _cursorIndexOfStoryMonths = CursorUtil.getColumnIndexOrThrow(_cursor, "storyMonths");
          final int _cursorIndexOfCurrentStorageUsedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentStorageUsedSize");
          final int _cursorIndexOfUtcHourOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "utcHourOffset");
          final AlbumDbEntity _result;
          // Only the first row is used; further matching rows are ignored, and a missing row makes
          // the result null.
          if (_cursor.moveToFirst()) {
            final String _tmpDbRowId;
            if (_cursor.isNull(_cursorIndexOfDbRowId)) {
              _tmpDbRowId = null;
            } else {
              _tmpDbRowId = _cursor.getString(_cursorIndexOfDbRowId);
            }
            final com.teltavio.lollipop.data.ui.AlbumData _tmpAlbumData;
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            }
            final String _tmpUserObjectId;
            if (_cursor.isNull(_cursorIndexOfUserObjectId)) {
              _tmpUserObjectId = null;
            } else {
              _tmpUserObjectId = _cursor.getString(_cursorIndexOfUserObjectId);
            }
            final String _tmpBabyObjectId;
            if (_cursor.isNull(_cursorIndexOfBabyObjectId)) {
              _tmpBabyObjectId = null;
            } else {
              _tmpBabyObjectId = _cursor.getString(_cursorIndexOfBabyObjectId);
            }
            final java.util.List<com.teltavio.lollipop.data.ui.AlbumData.StoryMonthData> _tmpStoryMonths;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStoryMonths)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStoryMonths);
            }
            // The converter receives null when the column is NULL; whatever it returns is used as
            // the list.
            _tmpStoryMonths = __storyMonthDataListConverter.fromStringToStoryMonthDataList(_tmp);
            final long _tmpCurrentStorageUsedSize;
            _tmpCurrentStorageUsedSize = _cursor.getLong(_cursorIndexOfCurrentStorageUsedSize);
            final long _tmpUtcHourOffset;
            _tmpUtcHourOffset = _cursor.getLong(_cursorIndexOfUtcHourOffset);
            // AlbumData is always built, even when all its columns are NULL, so an entity saved
            // with null albumData reads back with a non-null one.
            _tmpAlbumData = new com.teltavio.lollipop.data.ui.AlbumData(_tmpObjectId,_tmpUserObjectId,_tmpBabyObjectId,_tmpStoryMonths,_tmpCurrentStorageUsedSize,_tmpUtcHourOffset);
            _result = new AlbumDbEntity(_tmpDbRowId,_tmpAlbumData);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object loadAllBy(final String userObjectId,
      final Continuation<? super List<AlbumDbEntity>> $completion) {
    // A null userObjectId binds NULL, which matches no row and yields an empty list.
    final String _sql = "SELECT * FROM AlbumDB WHERE userObjectId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userObjectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userObjectId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AlbumDbEntity>>() {
      @Override
      public List<AlbumDbEntity> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfDbRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbRowId");
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfUserObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "userObjectId");
          final int _cursorIndexOfBabyObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "babyObjectId");
          final int _cursorIndexOfStoryMonths = CursorUtil.getColumnIndexOrThrow(_cursor, "storyMonths");
          final int _cursorIndexOfCurrentStorageUsedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentStorageUsedSize");
          final int _cursorIndexOfUtcHourOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "utcHourOffset");
          // Sized from the row count; when no album matches, the result is an empty list, never
          // null.
          final List<AlbumDbEntity> _result = new ArrayList<AlbumDbEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AlbumDbEntity _item;
            final String _tmpDbRowId;
            if (_cursor.isNull(_cursorIndexOfDbRowId)) {
              _tmpDbRowId = null;
            } else {
              _tmpDbRowId = _cursor.getString(_cursorIndexOfDbRowId);
            }
            final com.teltavio.lollipop.data.ui.AlbumData _tmpAlbumData;
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            }
            final String _tmpUserObjectId;
            if (_cursor.isNull(_cursorIndexOfUserObjectId)) {
              _tmpUserObjectId = null;
            } else {
              _tmpUserObjectId = _cursor.getString(_cursorIndexOfUserObjectId);
            }
            final String _tmpBabyObjectId;
            if (_cursor.isNull(_cursorIndexOfBabyObjectId)) {
              _tmpBabyObjectId = null;
            } else {
              _tmpBabyObjectId = _cursor.getString(_cursorIndexOfBabyObjectId);
            }
            final java.util.List<com.teltavio.lollipop.data.ui.AlbumData.StoryMonthData> _tmpStoryMonths;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfStoryMonths)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfStoryMonths);
            }
            _tmpStoryMonths = __storyMonthDataListConverter.fromStringToStoryMonthDataList(_tmp);
            final long _tmpCurrentStorageUsedSize;
            _tmpCurrentStorageUsedSize = _cursor.getLong(_cursorIndexOfCurrentStorageUsedSize);
            final long _tmpUtcHourOffset;
            _tmpUtcHourOffset = _cursor.getLong(_cursorIndexOfUtcHourOffset);
            _tmpAlbumData = new com.teltavio.lollipop.data.ui.AlbumData(_tmpObjectId,_tmpUserObjectId,_tmpBabyObjectId,_tmpStoryMonths,_tmpCurrentStorageUsedSize,_tmpUtcHourOffset);
            // Each row yields its own entity with a freshly built AlbumData, as in load.
            _item = new AlbumDbEntity(_tmpDbRowId,_tmpAlbumData);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsert(final AlbumDbEntity entity, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() {
        __db.beginTransaction();
        try {
          // Insert and any update fallback both run inside this one transaction, so it commits
          // only when the whole upsert returns without throwing.
          final Long _result = __upsertionAdapterOfAlbumDbEntity.upsertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsertAll(final List<AlbumDbEntity> entityList,
      final Continuation<? super List<Long>> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() {
        __db.beginTransaction();
        try {
          // Results follow the order of entityList; the whole list shares one transaction, so an
          // exception other than the handled conflict rolls back every entity.
          final List<Long> _result = __upsertionAdapterOfAlbumDbEntity.upsertAndReturnIdsList(entityList);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * The story-month converter is created inside this DAO, so none has to be supplied by the
   * database.
   */
  public static List<java.lang.Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
