/*
 * Maps each RecordDao call onto SQL over the record table through one RoomDatabase. Writes go
 * through prebuilt insertion, update and deletion adapters or shared statements, each inside a
 * transaction. Blocking reads bind a query acquired from Room's pool, turn the cursor into Records
 * with readRecords, then release the query. Suspend methods run through CoroutinesRoom, and
 * LiveData methods re-run their query on each change to the record table, holding it until the
 * callable is finalized.
 */
package com.teltavio.lollipop.data;

import android.database.Cursor;
import android.os.CancellationSignal;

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
 * Implements RecordDao over the Record table (key cameraId plus timestamp), in the form Room
 * generates: the SQL of each query of the interface, columns mapped by name.
 */
public final class RecordDao_Impl implements RecordDao {
  /**
   * Every statement and query below runs on this database; the adapters and shared statements are
   * tied to it when they are constructed.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole Records with INSERT OR REPLACE, so a Record whose cameraId and timestamp match an
   * existing row replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<Record> __insertionAdapterOfRecord;

  /**
   * Matches rows by the Record's cameraId and timestamp only; the other fields of the Record
   * passed in play no part.
   */
  private final EntityDeletionOrUpdateAdapter<Record> __deletionAdapterOfRecord;

  /**
   * SET and WHERE both take the key from the same Record, so an update never changes a row's key.
   * A Record with no matching row updates nothing, without an error.
   */
  private final EntityDeletionOrUpdateAdapter<Record> __updateAdapterOfRecord;

  /**
   * Shared statements are acquired, run and released on each call rather than rebuilt from the SQL
   * each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Takes two parameters, cameraId then the cutoff timestamp, bound on each acquire.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRecordsBeforeClearHistoryTime;

  /**
   * Builds the write adapters and shared statements once. Read queries are built per call because
   * their arguments differ.
   */
  public RecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecord = new EntityInsertionAdapter<Record>(__db) {
      @Override
      public String createQuery() {
        // Six placeholders in the column order that bindRecord fills: 1 is cameraId and 6 is
        // isLatest.
        return "INSERT OR REPLACE INTO `Record` (`cameraId`,`timestamp`,`duration`,`expirationDate`,`url`,`isLatest`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        bindRecord(stmt, value);
      }
    };
    this.__deletionAdapterOfRecord = new EntityDeletionOrUpdateAdapter<Record>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Record` WHERE `cameraId` = ? AND `timestamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        stmt.bindString(1, value.getCameraId());
        stmt.bindLong(2, value.getTimestamp());
      }
    };
    this.__updateAdapterOfRecord = new EntityDeletionOrUpdateAdapter<Record>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint failure throw out of the adapter, which rolls back
        // the whole batch in write.
        return "UPDATE OR ABORT `Record` SET `cameraId` = ?,`timestamp` = ?,`duration` = ?,`expirationDate` = ?,`url` = ?,`isLatest` = ? WHERE `cameraId` = ? AND `timestamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        bindRecord(stmt, value);
        // The WHERE key follows the six SET values, so it takes positions 7 and 8, again from this
        // Record.
        stmt.bindString(7, value.getCameraId());
        stmt.bindLong(8, value.getTimestamp());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Empties the table for every camera, not just one.
        return "DELETE FROM record";
      }
    };
    this.__preparedStmtOfDeleteRecordsBeforeClearHistoryTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strict less-than: with a cutoff of 1000, a record at 999 is deleted and one at 1000 is
        // kept.
        return "DELETE FROM record WHERE cameraId = ? AND timestamp < ?";
      }
    };
  }

  /**
   * Shared by the insert and update adapters so both bind the same positions, with isLatest stored
   * as 1 or 0. A change to the column list must keep the INSERT SQL, the UPDATE SQL and these
   * positions in step.
   */
  private static void bindRecord(SupportSQLiteStatement stmt, Record value) {
    stmt.bindString(1, value.getCameraId());
    stmt.bindLong(2, value.getTimestamp());
    stmt.bindLong(3, value.getDuration());
    stmt.bindLong(4, value.getExpirationDate());
    stmt.bindString(5, value.getUrl());
    stmt.bindLong(6, value.isLatest() ? 1 : 0);
  }

  /** Reads all rows of a SELECT * over record, then closes the cursor. */
  private static List<Record> readRecords(Cursor _cursor) {
    // Column indices are resolved by name once, so the SELECT may list columns in any order. A
    // missing column throws before any row is read.
    try {
      final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIsLatest = CursorUtil.getColumnIndexOrThrow(_cursor, "isLatest");
      final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
      // An empty result leaves the loop at once, so the method returns an empty list, never null.
      while (_cursor.moveToNext()) {
        // isLatest reads back as true for any nonzero stored value.
        _result.add(new Record(_cursor.getString(_cursorIndexOfCameraId), _cursor.getLong(_cursorIndexOfTimestamp),
            _cursor.getLong(_cursorIndexOfDuration), _cursor.getLong(_cursorIndexOfExpirationDate),
            _cursor.getString(_cursorIndexOfUrl), _cursor.getInt(_cursorIndexOfIsLatest) != 0));
      }
      return _result;
    } finally {
      // The cursor is closed on every path, including when a column lookup throws.
      _cursor.close();
    }
  }

  /**
   * Runs a one-shot query and always returns it to Room's pool afterwards, so the caller must not
   * use the statement again.
   */
  private List<Record> queryRecords(final RoomSQLiteQuery _statement) {
    // Rejects a blocking call made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    try {
      return readRecords(DBUtil.query(__db, _statement, false));
    } finally {
      _statement.release();
    }
  }

  /**
   * Acquires a pooled query with _argCount placeholders and binds cameraId to the first. Callers
   * bind any further arguments from position 2 on, so cameraId must be the first placeholder in
   * _sql.
   */
  private static RoomSQLiteQuery byCamera(String _sql, int _argCount, String cameraId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    _statement.bindString(1, cameraId);
    return _statement;
  }

  /**
   * Applies one adapter to every record in a single transaction. If any row throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back all of them.
   */
  private void write(EntityDeletionOrUpdateAdapter<Record> adapter, Record[] records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      adapter.handleMultiple(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<Record> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Each Record updates the row with its own key, and the batch commits or rolls back as one.
   */
  @Override
  public void update(final Record... record) {
    write(__updateAdapterOfRecord, record);
  }

  @Override
  public void delete(final Record... record) {
    write(__deletionAdapterOfRecord, record);
  }

  @Override
  public void deleteAll(final List<Record> records) {
    // Copies the list into an array so it can share write with delete.
    write(__deletionAdapterOfRecord, records.toArray(new Record[0]));
  }

  /**
   * Uses the same transaction pattern as insertAll, for a vararg array.
   */
  @Override
  public void insert(final Record... records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecord.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns records newest first. The LiveData re-runs the callable whenever the record table is
   * invalidated, so the one bound statement is reused on every run. It is released only when the
   * callable is finalized, not after each query.
   */
  @Override
  public LiveData<List<Record>> getRecordsByCameraId(final String cameraId) {
    final RoomSQLiteQuery _statement = byCamera("SELECT * FROM record WHERE cameraId = ? ORDER BY timestamp DESC", 1, cameraId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"record"}, new Callable<List<Record>>() {
      @Override
      public List<Record> call() throws Exception {
        return readRecords(DBUtil.query(__db, _statement, false));
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Record> getRecordsByLimit(final String cameraId, final int limit, final int offset) {
    // cameraId takes position 1, limit position 2 and offset position 3. With limit 20 and offset
    // 40, the page holds that camera's 41st to 60th newest records.
    final RoomSQLiteQuery _statement = byCamera("SELECT * FROM record WHERE cameraId = ? ORDER BY timestamp DESC LIMIT ? OFFSET ?", 3, cameraId);
    _statement.bindLong(2, limit);
    _statement.bindLong(3, offset);
    return queryRecords(_statement);
  }

  @Override
  public Object clear(final Continuation<? super Unit> continuation) {
    // CoroutinesRoom.execute runs the callable for this suspend call, with true marking it as a
    // write done in a transaction.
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
          // The shared statement goes back to the pool only after the transaction ends, on success
          // or failure.
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Only the given camera's rows are deleted; records of other cameras keep their history.
   */
  @Override
  public Object deleteRecordsBeforeClearHistoryTime(final String cameraId, final long clearHistoryAt,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecordsBeforeClearHistoryTime.acquire();
        // Arguments are bound before the transaction opens, cameraId first and then the cutoff,
        // matching the SQL.
        _stmt.bindString(1, cameraId);
        _stmt.bindLong(2, clearHistoryAt);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteRecordsBeforeClearHistoryTime.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Both bounds are exclusive: from 100 and to 200 return timestamps 101 through 199 only. The SQL
   * has no ORDER BY, so the list order is not fixed.
   */
  @Override
  public Object getRecordsInRange(final String cameraId, final long from, final long to,
      final Continuation<? super List<Record>> continuation) {
    // Built directly rather than through byCamera because cameraId is the third placeholder here,
    // not the first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM record WHERE timestamp > ? AND timestamp < ? AND cameraId = ?", 3);
    _statement.bindLong(1, from);
    _statement.bindLong(2, to);
    _statement.bindString(3, cameraId);
    // Passed to CoroutinesRoom so that cancelling the calling coroutine can cancel the running
    // query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Record>>() {
      @Override
      public List<Record> call() throws Exception {
        try {
          return readRecords(DBUtil.query(__db, _statement, false));
        } finally {
          // Released inside the callable because this query runs only once, unlike the LiveData
          // queries.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * count(*) always yields one row, 0 for a camera with no records, so an empty table gives 0
   * rather than null. The LiveData recounts on every change to record.
   */
  @Override
  public LiveData<Integer> getRecordsCount(final String cameraId) {
    final RoomSQLiteQuery _statement = byCamera("SELECT count(*) FROM record WHERE cameraId = ?", 1, cameraId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"record"}, new Callable<Integer>() {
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

  /**
   * Picks rows flagged isLatest and returns null when none is flagged. If several rows are
   * flagged, the first the cursor returns is taken, since the SQL sets no order.
   */
  @Override
  public Record getLatestRecord(final String cameraId) {
    final List<Record> _result = queryRecords(byCamera("SELECT * FROM record where isLatest=1 and cameraId = ?", 1, cameraId));
    return _result.isEmpty() ? null : _result.get(0);
  }

  /**
   * Returns the newest record by timestamp, whatever its isLatest flag, or null when the camera
   * has no records.
   */
  @Override
  public Record getLastRecord(final String cameraId) {
    final List<Record> _result = queryRecords(byCamera("SELECT * FROM record where cameraId = ? ORDER BY timestamp DESC LIMIT 1", 1, cameraId));
    return _result.isEmpty() ? null : _result.get(0);
  }

  /**
   * Reads the single timestamp column itself instead of building Records. It returns null when the
   * camera has no records.
   */
  @Override
  public Long getLatestUpdateTime(final String cameraId) {
    final RoomSQLiteQuery _statement = byCamera("SELECT timestamp FROM record where cameraId = ? order by timestamp desc limit 1", 1, cameraId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getLong(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The bound is inclusive: a record whose expirationDate equals currentTime counts as expired.
   * Results come oldest first.
   */
  @Override
  public List<Record> getExpiredRecord(final String cameraId, final long currentTime) {
    final RoomSQLiteQuery _statement = byCamera("SELECT * FROM record  where cameraId = ? and expirationDate<=? order by timestamp", 2, cameraId);
    _statement.bindLong(2, currentTime);
    return queryRecords(_statement);
  }

  /**
   * The SQL is built per call with one placeholder per id, so three ids give "in (?,?,?)". Because
   * of that it cannot use a shared statement, and ids are bound in list order from position 1.
   */
  @Override
  public Object deleteByCameraIds(final List<String> cameraIds, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("delete from record where cameraId in (");
        StringUtil.appendPlaceholders(_stringBuilder, cameraIds.size());
        _stringBuilder.append(")");
        // Compiled fresh for this placeholder count and never pooled.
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

  /**
   * Runs the same query as getLastRecord, but the result stays a list of zero or one Record.
   */
  @Override
  public List<Record> getTimestampRecord(final String cameraId) {
    return queryRecords(byCamera("SELECT * FROM record WHERE cameraId = ? ORDER BY timestamp DESC LIMIT 1", 1, cameraId));
  }

  /**
   * No type converters are needed: every column is a String, a long or a 0/1 integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
