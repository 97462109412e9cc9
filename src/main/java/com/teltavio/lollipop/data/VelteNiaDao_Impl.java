/*
 * Moves VelteNia objects to and from the VelteNia table through Room. The constructor builds two
 * entity adapters and two shared delete statements once, over the same RoomDatabase, and the write
 * methods reuse them. Each write runs inside a transaction that is ended in a finally block, so an
 * exception rolls it back. insertAll, update, getLatestVelteNia and getSleepLogsWithLimit block
 * the caller's thread. The methods that take a Continuation pass their work to
 * CoroutinesRoom.execute, and the count query returns LiveData. Every read binds its arguments to
 * a pooled RoomSQLiteQuery, walks the cursor and closes it in finally.
 */
package com.teltavio.lollipop.data;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.room.util.StringUtil;

import androidx.lifecycle.LiveData;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;

import androidx.room.CoroutinesRoom;
import androidx.room.util.DBUtil;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import androidx.room.util.CursorUtil;


/**
 * Implements VelteNiaDao over the VelteNia table. Rows are matched on cameraId plus timestamp, as
 * the UPDATE below shows, and every read maps columns by name.
 */
public final class VelteNiaDao_Impl implements VelteNiaDao {
  /**
   * Database shared by every adapter, statement and query below; transactions are begun and ended
   * on it.
   */
  private final RoomDatabase __db;

  /**
   * Adapter for the INSERT OR REPLACE, so an insert that conflicts with a stored row replaces that
   * row instead of failing.
   */
  private final EntityInsertionAdapter<VelteNia> __insertionAdapterOfVelteNia;

  /**
   * Adapter for the UPDATE. Its WHERE clause takes cameraId and timestamp from the object being
   * written, so changing either field in the object aims the update at a different row instead of
   * renaming the stored one.
   */
  private final EntityDeletionOrUpdateAdapter<VelteNia> __updateAdapterOfVelteNia;

  /**
   * Reusable two-placeholder DELETE. Every acquire() must be paired with a release(), which
   * deleteSleepLogsBeforeClearHistoryTime does in finally.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSleepLogsBeforeClearHistoryTime;

  /**
   * Reusable whole-table DELETE, acquired and released by clear().
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Builds the adapters and statement holders over the given database. The SQL text each one
   * returns from createQuery is compiled by Room when that statement is used.
   */
  public VelteNiaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVelteNia = new EntityInsertionAdapter<VelteNia>(__db) {
      @Override
      public String createQuery() {
        // The six placeholders are filled by bind below in this column order, from 1 for cameraId
        // to 6 for isLatest.
        return "INSERT OR REPLACE INTO `VelteNia` (`cameraId`,`timestamp`,`state`,`pose`,`boundingBox`,`isLatest`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VelteNia value) {
        // Every nullable string gets an explicit bindNull. The same compiled statement is reused
        // for each entity in a list, so a skipped index would keep the value bound for the
        // previous row.
        if (value.getCameraId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCameraId());
        }
        // The timestamp is a primitive long, so it needs no null check.
        stmt.bindLong(2, value.getTimestamp());
        if (value.getState() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getState());
        }
        if (value.getPose() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPose());
        }
        if (value.getBoundingBox() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBoundingBox());
        }
        // The boolean is stored as an integer, true as 1 and false as 0. The readers below turn
        // any non-zero value back into true.
        final int _tmp = value.isLatest() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__updateAdapterOfVelteNia = new EntityDeletionOrUpdateAdapter<VelteNia>(__db) {
      @Override
      public String createQuery() {
        // Indexes 1 to 6 carry the new values and 7 to 8 carry the key in the WHERE clause, so
        // cameraId and timestamp are each bound twice.
        return "UPDATE OR ABORT `VelteNia` SET `cameraId` = ?,`timestamp` = ?,`state` = ?,`pose` = ?,`boundingBox` = ?,`isLatest` = ? WHERE `cameraId` = ? AND `timestamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VelteNia value) {
        if (value.getCameraId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCameraId());
        }
        stmt.bindLong(2, value.getTimestamp());
        if (value.getState() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getState());
        }
        if (value.getPose() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPose());
        }
        if (value.getBoundingBox() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBoundingBox());
        }
        final int _tmp = value.isLatest() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        // This second binding of cameraId feeds the WHERE clause. A null cameraId makes the test
        // cameraId = NULL, which matches no row in SQL, so the update changes nothing.
        if (value.getCameraId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCameraId());
        }
        // Key timestamp for the WHERE clause, taken from the same object as the new value at index
        // 2.
        stmt.bindLong(8, value.getTimestamp());
      }
    };
    this.__preparedStmtOfDeleteSleepLogsBeforeClearHistoryTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes one camera's rows at or before the cutoff. Because the test is <=, a row stamped
        // exactly at the cutoff is removed too: a cutoff of 1000 removes rows at 999 and 1000 and
        // keeps 1001.
        final String _query = "DELETE FROM VelteNia WHERE cameraID = ? AND timestamp <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause this empties the table for every camera.
        final String _query = "DELETE FROM VelteNia";
        return _query;
      }
    };
  }

  /**
   * The whole list goes in one transaction, so a failure on any row rolls back the rows already
   * written.
   */
  @Override
  public void insertAll(final List<VelteNia> sleepLogs) {
    // Blocking DAO calls must not run inside a suspending Room transaction, and this check throws
    // when one does.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVelteNia.insert(sleepLogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the UPDATE once per argument inside the single transaction. An object
   * whose key matches no row is passed over without error, and the count of changed rows is
   * discarded.
   */
  @Override
  public void update(final VelteNia... sleepLogs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfVelteNia.handleMultiple(sleepLogs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The SQL is built on each call because the IN list needs one placeholder per id. For ids a, b
   * and c the text becomes DELETE FROM VelteNia WHERE cameraId IN (?,?,?), and the ids are bound
   * to indexes 1, 2 and 3 in list order.
   */
  @Override
  public Object deleteByCameraIds(final List<String> cameraIds,
      final Continuation<? super Unit> continuation) {
    // The true argument has CoroutinesRoom run the callable as a transaction. The caller suspends
    // until it finishes and then receives Unit through the continuation.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("DELETE FROM VelteNia WHERE cameraId IN (");
        StringUtil.appendPlaceholders(_stringBuilder, cameraIds.size());
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // This statement is compiled fresh and is not pooled. An empty list appends no
        // placeholders and binds nothing.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : cameraIds) {
          // A null id is bound as NULL. An IN test never matches NULL, so that entry deletes
          // nothing.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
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
   * Suspends until every row in the table has been deleted inside one transaction.
   */
  @Override
  public Object clear(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is released in finally after the transaction ends, so it goes back to the
        // shared holder even if the delete throws.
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
   * Removes rows for one camera whose timestamp is at or before clearHistoryAt, inside a
   * transaction run through CoroutinesRoom.
   */
  @Override
  public Object deleteSleepLogsBeforeClearHistoryTime(final String cameraId,
      final long clearHistoryAt, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSleepLogsBeforeClearHistoryTime.acquire();
        int _argIndex = 1;
        // A null cameraId is bound as NULL, which the equality test never matches, so no rows are
        // deleted.
        if (cameraId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, cameraId);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, clearHistoryAt);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteSleepLogsBeforeClearHistoryTime.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Returns the newest row for the camera, or null when the camera has no rows. IN with a single
   * placeholder behaves as an equality test.
   */
  @Override
  public VelteNia getLatestVelteNia(final String cameraId) {
    // Sorting by timestamp in descending order with LIMIT 1 keeps only the row with the highest
    // timestamp.
    final String _sql = "SELECT * FROM VelteNia WHERE cameraId IN (?) ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    __db.assertNotSuspendingTransaction();
    // The false argument means no cancellation signal is used, and the cursor is read on the
    // caller's thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up by name once, before any row is read. A missing column throws
      // instead of reading the wrong one.
      final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfPose = CursorUtil.getColumnIndexOrThrow(_cursor, "pose");
      final int _cursorIndexOfBoundingBox = CursorUtil.getColumnIndexOrThrow(_cursor, "boundingBox");
      final int _cursorIndexOfIsLatest = CursorUtil.getColumnIndexOrThrow(_cursor, "isLatest");
      final VelteNia _result;
      // Only the first row is read, and an empty cursor yields null.
      if(_cursor.moveToFirst()) {
        final String _tmpCameraId;
        if (_cursor.isNull(_cursorIndexOfCameraId)) {
          _tmpCameraId = null;
        } else {
          _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getString(_cursorIndexOfState);
        }
        final String _tmpPose;
        if (_cursor.isNull(_cursorIndexOfPose)) {
          _tmpPose = null;
        } else {
          _tmpPose = _cursor.getString(_cursorIndexOfPose);
        }
        final String _tmpBoundingBox;
        if (_cursor.isNull(_cursorIndexOfBoundingBox)) {
          _tmpBoundingBox = null;
        } else {
          _tmpBoundingBox = _cursor.getString(_cursorIndexOfBoundingBox);
        }
        final boolean _tmpIsLatest;
        final int _tmp;
        // The stored integer becomes true when it is non-zero, the reverse of the 1 and 0 written
        // by the adapters.
        _tmp = _cursor.getInt(_cursorIndexOfIsLatest);
        _tmpIsLatest = _tmp != 0;
        _result = new VelteNia(_tmpCameraId,_tmpTimestamp,_tmpState,_tmpPose,_tmpBoundingBox,_tmpIsLatest);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * BETWEEN includes both ends. With startTime 100 and endTime 200, rows stamped 100, 150 and 200
   * come back as 200, 150, 100. A startTime greater than endTime matches nothing.
   */
  @Override
  public Object getSleepDataInRange(final String cameraId, final long startTime,
      final long endTime, final Continuation<? super List<VelteNia>> continuation) {
    final String _sql = "SELECT * FROM VelteNia WHERE cameraId IN (?) AND timestamp BETWEEN (?) AND (?) ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    // The signal lets CoroutinesRoom cancel the running query if the calling coroutine is
    // cancelled.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // The false argument marks this as plain read work, not a transaction. The arguments are bound
    // before the callable runs.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VelteNia>>() {
      @Override
      public List<VelteNia> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfPose = CursorUtil.getColumnIndexOrThrow(_cursor, "pose");
          final int _cursorIndexOfBoundingBox = CursorUtil.getColumnIndexOrThrow(_cursor, "boundingBox");
          final int _cursorIndexOfIsLatest = CursorUtil.getColumnIndexOrThrow(_cursor, "isLatest");
          // The list is sized to the cursor's row count so it does not grow while it is filled.
          final List<VelteNia> _result = new ArrayList<VelteNia>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VelteNia _item;
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpPose;
            if (_cursor.isNull(_cursorIndexOfPose)) {
              _tmpPose = null;
            } else {
              _tmpPose = _cursor.getString(_cursorIndexOfPose);
            }
            final String _tmpBoundingBox;
            if (_cursor.isNull(_cursorIndexOfBoundingBox)) {
              _tmpBoundingBox = null;
            } else {
              _tmpBoundingBox = _cursor.getString(_cursorIndexOfBoundingBox);
            }
            final boolean _tmpIsLatest;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLatest);
            _tmpIsLatest = _tmp != 0;
            _item = new VelteNia(_tmpCameraId,_tmpTimestamp,_tmpState,_tmpPose,_tmpBoundingBox,_tmpIsLatest);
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

  /**
   * Returns LiveData holding the number of rows for one camera. A null cameraId matches no row and
   * so counts 0.
   */
  @Override
  public LiveData<Integer> getVelteNiaCount(final String cameraId) {
    final String _sql = "SELECT COUNT(cameraId) FROM VelteNia WHERE cameraId IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    // The LiveData reruns the query whenever the VelteNia table changes. The same bound statement
    // is reused for each rerun.
    return __db.getInvalidationTracker().createLiveData(new String[]{"VelteNia"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Each rerun opens a new cursor on the same bound statement and closes it afterwards. The
        // statement stays acquired between reruns.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is released only when this callable is garbage collected, because the
      // LiveData may rerun the query at any time before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Pages through one camera's rows, newest first. For example, a limit of 20 with an offset of 40
   * returns the 41st to 60th newest rows, and an offset past the end returns an empty list.
   */
  @Override
  public List<VelteNia> getSleepLogsWithLimit(final String cameraId, final int limit,
      final int offset) {
    final String _sql = "SELECT * FROM VelteNia WHERE cameraId IN (?) ORDER BY timestamp DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    _argIndex = 2;
    // The int limit and offset are bound as longs, matching the LIMIT and OFFSET placeholders in
    // the SQL order.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    // Blocking call, like getLatestVelteNia, that runs on the caller's thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfPose = CursorUtil.getColumnIndexOrThrow(_cursor, "pose");
      final int _cursorIndexOfBoundingBox = CursorUtil.getColumnIndexOrThrow(_cursor, "boundingBox");
      final int _cursorIndexOfIsLatest = CursorUtil.getColumnIndexOrThrow(_cursor, "isLatest");
      // The list is presized from the cursor count, as in getSleepDataInRange.
      final List<VelteNia> _result = new ArrayList<VelteNia>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VelteNia _item;
        final String _tmpCameraId;
        if (_cursor.isNull(_cursorIndexOfCameraId)) {
          _tmpCameraId = null;
        } else {
          _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final String _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getString(_cursorIndexOfState);
        }
        final String _tmpPose;
        if (_cursor.isNull(_cursorIndexOfPose)) {
          _tmpPose = null;
        } else {
          _tmpPose = _cursor.getString(_cursorIndexOfPose);
        }
        final String _tmpBoundingBox;
        if (_cursor.isNull(_cursorIndexOfBoundingBox)) {
          _tmpBoundingBox = null;
        } else {
          _tmpBoundingBox = _cursor.getString(_cursorIndexOfBoundingBox);
        }
        final boolean _tmpIsLatest;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLatest);
        _tmpIsLatest = _tmp != 0;
        _item = new VelteNia(_tmpCameraId,_tmpTimestamp,_tmpState,_tmpPose,_tmpBoundingBox,_tmpIsLatest);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists the type converters this DAO needs. The list is empty because every column is read and
   * bound with plain string, long and int calls.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
