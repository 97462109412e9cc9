/*
 * Persists per-camera video summary schedules and reads them back, either once as a list or as a
 * stream that re-runs when the table changes. The constructor builds one insertion adapter and two
 * reusable delete statements on the same RoomDatabase, and every method depends on these. Writes
 * wrap their statement in a transaction that commits only after the statement succeeds. Reads bind
 * the camera id into a pooled query and map each cursor row back into a schedule with a camera
 * pointer.
 */
package com.teltavio.lollipop.data;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Stores VideoSummarySchedule rows in video_summary_schedule, tied to a camera through
 * camera_objectId. Each method passes its work to CoroutinesRoom with the completion argument
 * and returns the result as Object.
 */
public final class VideoSummaryScheduleDao_Impl implements VideoSummaryScheduleDao {
  /**
   * Database shared by the adapter and both statements; every transaction below begins and ends on
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the insert once and binds each schedule's six fields to it; insertAll is its only
   * user.
   */
  private final EntityInsertionAdapter<VideoSummarySchedule> __insertionAdapterOfVideoSummarySchedule;

  /**
   * Reusable compiled delete keyed by camera id; each use pairs acquire with release so the
   * compiled statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Reusable compiled delete of the whole table, acquired and released by clear.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public VideoSummaryScheduleDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoSummarySchedule = new EntityInsertionAdapter<VideoSummarySchedule>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a schedule that conflicts with an existing row's key replaces that row
        // instead of failing, so the same list can be inserted again without an error.
        return "INSERT OR REPLACE INTO `video_summary_schedule` (`objectId`,`enable`,`startUTCHour`,`endUTCHour`,`duration`,`camera_objectId`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt,
          final VideoSummarySchedule value) {
        // A null id is bound as SQL NULL rather than passed to bindString.
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
        // The boolean is stored as 1 or 0; the readers below turn any non-zero value back into
        // true.
        stmt.bindLong(2, value.getEnable() ? 1L : 0L);
        stmt.bindLong(3, value.getStartUTCHour());
        stmt.bindLong(4, value.getEndUTCHour());
        stmt.bindLong(5, value.getDuration());
        // A null camera pointer and a pointer with a null id both store NULL in column 6; the
        // readers always rebuild a Pointer, so either case reads back as a Pointer holding null,
        // never as a null Pointer.
        final VideoSummarySchedule.Pointer _tmp = value.getCamera();
        if (_tmp != null) {
          if (_tmp.getObjectId() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmp.getObjectId());
          }
        } else {
          stmt.bindNull(6);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_summary_schedule WHERE camera_objectId IN (?)";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM video_summary_schedule";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<VideoSummarySchedule> list,
      final Continuation<? super Unit> $completion) {
    // Passing true sends the work to Room's transaction executor, because the callable opens a
    // write transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The whole list is inserted in one transaction; if any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row of the list.
        __db.beginTransaction();
        try {
          __insertionAdapterOfVideoSummarySchedule.insert(list);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final String cameraId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // A null id makes the condition IN (NULL), which in SQL matches no row, so a null cameraId
        // deletes nothing.
        if (cameraId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, cameraId);
        }
        // The statement is bound before the transaction starts; the finally block ends the
        // transaction and releases the statement even when the delete throws.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // Removes the schedules of every camera at once; unlike delete it binds no arguments.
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
  public Object getSchedules(final String cameraObjectId,
      final Continuation<? super List<VideoSummarySchedule>> $completion) {
    // IN with a single bound value behaves like equality; a null cameraObjectId binds NULL and
    // returns an empty list.
    final String _sql = "SELECT * FROM video_summary_schedule WHERE camera_objectId IN (?)";
    // The query comes from Room's pool with one argument slot and goes back to it in the finally
    // block after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cameraObjectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraObjectId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // Passing false means a plain read that opens no transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VideoSummarySchedule>>() {
      @Override
      public List<VideoSummarySchedule> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Columns are looked up by name, so their order in the table does not matter; a missing
          // column throws before any row is read.
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
          final int _cursorIndexOfStartUTCHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startUTCHour");
          final int _cursorIndexOfEndUTCHour = CursorUtil.getColumnIndexOrThrow(_cursor, "endUTCHour");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_objectId");
          // Sized from the row count; when nothing matches, the result is an empty list, never
          // null.
          final List<VideoSummarySchedule> _result = new ArrayList<VideoSummarySchedule>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final VideoSummarySchedule _item;
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            }
            final boolean _tmpEnable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnable);
            // Any non-zero stored value reads as true, matching the 1 or 0 written by the insert
            // adapter.
            _tmpEnable = _tmp != 0;
            final int _tmpStartUTCHour;
            _tmpStartUTCHour = _cursor.getInt(_cursorIndexOfStartUTCHour);
            final int _tmpEndUTCHour;
            _tmpEndUTCHour = _cursor.getInt(_cursorIndexOfEndUTCHour);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final VideoSummarySchedule.Pointer _tmpCamera;
            final String _tmpObjectId_1;
            if (_cursor.isNull(_cursorIndexOfCamera)) {
              _tmpObjectId_1 = null;
            } else {
              _tmpObjectId_1 = _cursor.getString(_cursorIndexOfCamera);
            }
            // A Pointer is built for every row, even when camera_objectId is NULL.
            _tmpCamera = new VideoSummarySchedule.Pointer(_tmpObjectId_1);
            // Constructor order differs from column order: id, camera, enable, start hour, end
            // hour, duration.
            _item = new VideoSummarySchedule(_tmpObjectId,_tmpCamera,_tmpEnable,_tmpStartUTCHour,_tmpEndUTCHour,_tmpDuration);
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
  public Flow<List<VideoSummarySchedule>> getSchedulesFlow(final String cameraObjectId) {
    final String _sql = "SELECT * FROM video_summary_schedule WHERE camera_objectId IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cameraObjectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraObjectId);
    }
    // createFlow re-runs the callable each time video_summary_schedule is invalidated and emits
    // the new list; the statement is bound once and reused across runs, so it cannot be released
    // after each query.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"video_summary_schedule"}, new Callable<List<VideoSummarySchedule>>() {
      @Override
      public List<VideoSummarySchedule> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
          final int _cursorIndexOfStartUTCHour = CursorUtil.getColumnIndexOrThrow(_cursor, "startUTCHour");
          final int _cursorIndexOfEndUTCHour = CursorUtil.getColumnIndexOrThrow(_cursor, "endUTCHour");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfCamera = CursorUtil.getColumnIndexOrThrow(_cursor, "camera_objectId");
          final List<VideoSummarySchedule> _result = new ArrayList<VideoSummarySchedule>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final VideoSummarySchedule _item;
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            }
            final boolean _tmpEnable;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnable);
            _tmpEnable = _tmp != 0;
            final int _tmpStartUTCHour;
            _tmpStartUTCHour = _cursor.getInt(_cursorIndexOfStartUTCHour);
            final int _tmpEndUTCHour;
            _tmpEndUTCHour = _cursor.getInt(_cursorIndexOfEndUTCHour);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final VideoSummarySchedule.Pointer _tmpCamera;
            final String _tmpObjectId_1;
            if (_cursor.isNull(_cursorIndexOfCamera)) {
              _tmpObjectId_1 = null;
            } else {
              _tmpObjectId_1 = _cursor.getString(_cursorIndexOfCamera);
            }
            _tmpCamera = new VideoSummarySchedule.Pointer(_tmpObjectId_1);
            _item = new VideoSummarySchedule(_tmpObjectId,_tmpCamera,_tmpEnable,_tmpStartUTCHour,_tmpEndUTCHour,_tmpDuration);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement must outlive it for later emissions.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The pooled statement is released only when the callable itself is finalized, after the
        // flow no longer needs it.
        _statement.release();
      }
    });
  }

  /**
   * The DAO asks the database for no type converters.
   */
  public static List<java.lang.Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
