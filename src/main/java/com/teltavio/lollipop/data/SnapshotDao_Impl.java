/*
 * Maps each SnapshotDao call onto SQL over the Snapshot table through one RoomDatabase. Writes use
 * insertion, update and deletion adapters or shared statements inside a transaction. Blocking
 * reads acquire a pooled query, build Snapshots row by row with readSnapshot, and release the
 * query in querySnapshots or queryLong. Suspend methods go through CoroutinesRoom. LiveData
 * methods re-run on each change to the Snapshot table and keep their query until finalized.
 */
package com.teltavio.lollipop.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements SnapshotDao in the form Room generates, over the Snapshot table that AppDatabase_Impl
 * creates (cameraId, timestamp, expirationDate, url, isLatest): the queries of the interface on
 * that table, columns mapped by name.
 */
public final class SnapshotDao_Impl implements SnapshotDao {
  /**
   * Every adapter, shared statement and query below runs on this database.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE: a Snapshot with the cameraId and timestamp of an existing row replaces that
   * row.
   */
  private final EntityInsertionAdapter<Snapshot> __insertionAdapterOfSnapshot;

  /**
   * Matches rows by cameraId and timestamp only; the other fields are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<Snapshot> __deletionAdapterOfSnapshot;

  /**
   * The key comes from the same Snapshot for both SET and WHERE, so an update never moves a row to
   * another key. A Snapshot with no matching row changes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<Snapshot> __updateAdapterOfSnapshot;

  /**
   * Shared statements are acquired and released on each call instead of being compiled each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSnapshotsBeforeClearHistoryTime;

  public SnapshotDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSnapshot = new EntityInsertionAdapter<Snapshot>(__db) {
      @Override
      public String createQuery() {
        // Five placeholders in bindSnapshot's order: cameraId, timestamp, expirationDate, url,
        // isLatest.
        return "INSERT OR REPLACE INTO `Snapshot` (`cameraId`,`timestamp`,`expirationDate`,`url`,`isLatest`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Snapshot value) {
        bindSnapshot(stmt, value);
      }
    };
    this.__deletionAdapterOfSnapshot = new EntityDeletionOrUpdateAdapter<Snapshot>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Snapshot` WHERE `cameraId` = ? AND `timestamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Snapshot value) {
        stmt.bindString(1, value.getCameraId());
        stmt.bindLong(2, value.getTimestamp());
      }
    };
    this.__updateAdapterOfSnapshot = new EntityDeletionOrUpdateAdapter<Snapshot>(__db) {
      @Override
      public String createQuery() {
        // The five new values take positions 1 to 5 and the WHERE key takes 6 and 7. A constraint
        // failure aborts the statement and throws.
        return "UPDATE OR ABORT `Snapshot` SET `cameraId` = ?,`timestamp` = ?,`expirationDate` = ?,`url` = ?,`isLatest` = ? WHERE `cameraId` = ? AND `timestamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Snapshot value) {
        bindSnapshot(stmt, value);
        stmt.bindString(6, value.getCameraId());
        stmt.bindLong(7, value.getTimestamp());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the snapshots of every camera.
        return "DELETE FROM Snapshot";
      }
    };
    this.__preparedStmtOfDeleteSnapshotsBeforeClearHistoryTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strict: with a cutoff of 1000, a snapshot at 999 is removed and one at 1000 stays.
        return "DELETE FROM Snapshot WHERE cameraId = ? AND timestamp < ?";
      }
    };
  }

  /**
   * Used by both the insert and the update adapter, so a column change must keep this order, the
   * INSERT and the UPDATE positions in step. isLatest is written as 1 or 0.
   */
  private static void bindSnapshot(SupportSQLiteStatement stmt, Snapshot value) {
    stmt.bindString(1, value.getCameraId());
    stmt.bindLong(2, value.getTimestamp());
    stmt.bindLong(3, value.getExpirationDate());
    stmt.bindString(4, value.getUrl());
    stmt.bindLong(5, value.isLatest() ? 1 : 0);
  }

  /** Reads the current row of a SELECT * over Snapshot. */
  private static Snapshot readSnapshot(Cursor _cursor) {
    // Looks the columns up by name on each call and reads only the current row, so the caller must
    // move the cursor. A missing column throws.
    final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
    final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
    final int _cursorIndexOfIsLatest = CursorUtil.getColumnIndexOrThrow(_cursor, "isLatest");
    // isLatest is true for any nonzero stored value.
    return new Snapshot(_cursor.getString(_cursorIndexOfCameraId), _cursor.getLong(_cursorIndexOfTimestamp),
        _cursor.getLong(_cursorIndexOfExpirationDate), _cursor.getString(_cursorIndexOfUrl),
        _cursor.getInt(_cursorIndexOfIsLatest) != 0);
  }

  /**
   * Reads every row into a list, which is empty rather than null when nothing matches. It then
   * closes the cursor and returns the query to Room's pool, so the caller must not reuse the
   * statement.
   */
  private List<Snapshot> querySnapshots(final RoomSQLiteQuery _statement) {
    // Throws when called inside a suspending transaction, where this blocking query is not
    // allowed.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<Snapshot> _result = new ArrayList<Snapshot>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readSnapshot(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first column of the first row as a Long, or null if there is no row or its value
   * is NULL.
   */
  private Long queryLong(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // MAX over no rows still yields one row whose value is NULL, so a camera without snapshots
      // gets null here.
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getLong(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Binds cameraId to the first placeholder; callers bind any further arguments from position 2.
   */
  private static RoomSQLiteQuery byCamera(String _sql, int _argCount, String cameraId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    _statement.bindString(1, cameraId);
    return _statement;
  }

  @Override
  public LiveData<List<Snapshot>> getSnapshotsByCameraId(final String cameraId) {
    // No ORDER BY, so the list order is not fixed. The LiveData re-runs the callable on each
    // invalidation of the Snapshot table, reusing this one statement, which is released only when
    // the callable is finalized.
    final RoomSQLiteQuery _statement = byCamera("SELECT * FROM Snapshot WHERE cameraId = ?", 1, cameraId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Snapshot"}, new Callable<List<Snapshot>>() {
      @Override
      public List<Snapshot> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<Snapshot> _result = new ArrayList<Snapshot>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(readSnapshot(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Long getLatestUpdateTime(final String cameraId) {
    // MAX(timestamp) gives the time of the newest snapshot, or null for a camera with none.
    return queryLong(byCamera("SELECT MAX(timestamp) FROM Snapshot WHERE cameraId = ?", 1, cameraId));
  }

  @Override
  public List<Snapshot> getSnapshotsByLimit(final String cameraId, final int limit, final int offset) {
    // Oldest first, unlike the record pages. Limit 10 with offset 0 gives a camera's ten earliest
    // snapshots, and offset 10 gives the next ten.
    final RoomSQLiteQuery _statement = byCamera("SELECT * FROM Snapshot WHERE cameraId = ? ORDER BY timestamp ASC LIMIT ? OFFSET ?", 3, cameraId);
    _statement.bindLong(2, limit);
    _statement.bindLong(3, offset);
    return querySnapshots(_statement);
  }

  @Override
  public Snapshot getLatestSnapshot(final String cameraId) {
    // Returns the newest snapshot by timestamp, ignoring the isLatest column, or null when the
    // camera has no snapshots.
    final List<Snapshot> _result = querySnapshots(byCamera("SELECT * FROM Snapshot WHERE cameraId = ? ORDER BY timestamp DESC LIMIT 1", 1, cameraId));
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public LiveData<Integer> getSnapshotsCount(final String cameraId) {
    // COUNT(*) always gives one row, 0 for a camera with no snapshots. The count is recomputed on
    // each change to Snapshot.
    final RoomSQLiteQuery _statement = byCamera("SELECT COUNT(*) from Snapshot where cameraId = ?", 1, cameraId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"Snapshot"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Snapshot> getExpiredSnapshots(final String cameraId, final long currentTime) {
    // Strict: a snapshot whose expirationDate equals currentTime is not returned. No order is set.
    final RoomSQLiteQuery _statement = byCamera("SELECT * FROM Snapshot WHERE cameraId = ? AND expirationDate < ?", 2, cameraId);
    _statement.bindLong(2, currentTime);
    return querySnapshots(_statement);
  }

  /**
   * All snapshots are inserted in one transaction, so a failure on any element leaves none of them
   * stored.
   */
  @Override
  public void insertAll(final List<Snapshot> snapshots) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSnapshot.insert(snapshots);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Each Snapshot updates the row with its own key, and the batch commits or rolls back as one.
   */
  @Override
  public void update(final Snapshot... snapshot) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSnapshot.handleMultiple(snapshot);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Ascending with LIMIT 1, so this returns the smallest timestamp, that of the earliest snapshot.
   * It returns null for a camera with none.
   */
  @Override
  public Long getLastTimestamp(final String cameraId) {
    return queryLong(byCamera("SELECT timestamp FROM Snapshot WHERE cameraId = ? ORDER BY timestamp ASC LIMIT 1", 1, cameraId));
  }

  /**
   * Deletes by key in one transaction. A Snapshot with no matching row is passed over without
   * error.
   */
  @Override
  public void delete(final Snapshot... snapshot) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSnapshot.handleMultiple(snapshot);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of delete, run in the same single transaction.
   */
  @Override
  public void deleteAll(final List<Snapshot> snapshots) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSnapshot.handleMultiple(snapshots);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The IN list gets one placeholder per id, so two ids give "IN (?,?)". The statement is
   * therefore compiled per call and not pooled, and ids bind in list order from position 1.
   */
  @Override
  public Object deleteByCameraIds(final List<String> cameraIds, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("DELETE FROM Snapshot WHERE cameraId IN (");
        StringUtil.appendPlaceholders(_stringBuilder, cameraIds.size());
        _stringBuilder.append(")");
        final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
        int _argIndex = 1;
        for (String _item : cameraIds) {
          _stmt.bindString(_argIndex, _item);
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object clear(final Continuation<? super Unit> continuation) {
    // CoroutinesRoom runs this as a write inside a transaction. The shared statement is released
    // only after the transaction ends.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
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
    }, continuation);
  }

  /**
   * Limited to one camera; snapshots of other cameras keep their history.
   */
  @Override
  public Object deleteSnapshotsBeforeClearHistoryTime(final String cameraId, final long clearHistoryAt,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSnapshotsBeforeClearHistoryTime.acquire();
        // cameraId binds to position 1 and the cutoff to position 2, before the transaction opens.
        _stmt.bindString(1, cameraId);
        _stmt.bindLong(2, clearHistoryAt);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteSnapshotsBeforeClearHistoryTime.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * No type converters are needed: the columns are Strings, longs and a 0/1 integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
