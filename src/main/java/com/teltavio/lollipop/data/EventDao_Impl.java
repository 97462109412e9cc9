/*
 * Stores and reads Event rows in an Android Room database, mapping each Event's fourteen fields to
 * the columns of the event table and back. The constructor sets up an insert adapter, a
 * delete-by-objectId adapter, an update adapter and four reusable fixed-SQL statements, all tied
 * to the one RoomDatabase. Write methods run those inside a transaction that commits only if
 * setTransactionSuccessful is reached before endTransaction. Read methods either query once on the
 * calling thread, or return a Flow, a LiveData or a paging DataSource.Factory that re-runs its
 * query when the event table changes. Full-row writes and reads store booleans as 1/0 and pass the
 * two JSONArray fields through the shared Converters instance, reversing both on the way out.
 */
package com.teltavio.lollipop.data;

import kotlin.Unit;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.paging.DataSource;

import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import androidx.room.paging.LimitOffsetDataSource;

import androidx.room.util.StringUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;

/**
 * Implements EventDao against a single RoomDatabase. Every adapter and shared statement is created
 * once in the constructor and reused for the life of this object, so calls from different methods
 * share them.
 */
public final class EventDao_Impl implements EventDao {
  /**
   * Database that every adapter, shared statement and pooled query in this class runs against; the
   * beginTransaction and endTransaction pairs in the write methods are made on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole Events with INSERT OR REPLACE; only insertAll uses it.
   */
  private final EntityInsertionAdapter<Event> __insertionAdapterOfEvent;

  /**
   * Deletes by objectId alone, so only that field of each passed Event matters; both delete and
   * deleteAll use it.
   */
  private final EntityDeletionOrUpdateAdapter<Event> __deletionAdapterOfEvent;

  /**
   * Overwrites every column of the row whose objectId matches the Event's; only update uses it.
   */
  private final EntityDeletionOrUpdateAdapter<Event> __updateAdapterOfEvent;

  /**
   * The four SharedSQLiteStatement fields hold fixed SQL that is compiled once and reused. Each
   * caller acquires the statement, binds its arguments, executes it, and releases it in a finally
   * block so the next caller can reuse it even after a failure.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteEventsBeforeClearHistoryTime;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  private final SharedSQLiteStatement __preparedStmtOfMarkAllAsRead;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * One converter instance serves both directions for eventParams and read: JSONArrayToString on
   * every full-row write, stringToJSONArray on every read.
   */
  private final Converters __converters = new Converters();

  /**
   * Only SQL text and binding rules are set up here; nothing runs against the database until one
   * of the methods below is called.
   */
  public EventDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEvent = new EntityInsertionAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // Fourteen column names map to fourteen placeholders in the order bind fills them, so
        // adding a column means changing this list, the number of ? marks and bind together. OR
        // REPLACE means that when the new row would violate a unique or primary key, SQLite
        // deletes the conflicting row and inserts this one instead of failing.
        return "INSERT OR REPLACE INTO `Event` (`objectId`,`cameraId`,`type`,`eventTime`,`createTime`,`updateTime`,`expirationDate`,`deleteFlag`,`uploadFlag`,`imageUrl`,`videoUrl`,`eventParams`,`read`,`isQueued`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        // Nullable strings must go through bindNull. Positions 1 (objectId), 2 (cameraId), 10
        // (imageUrl) and 11 (videoUrl) match their places in the column list above.
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
        if (value.getCameraId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCameraId());
        }
        // Numeric fields are bound as they are. The int type is widened to long for bindLong, and
        // the later `type & ?` filters depend on the exact value stored here.
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getEventTime());
        stmt.bindLong(5, value.getCreateTime());
        stmt.bindLong(6, value.getUpdateTime());
        stmt.bindLong(7, value.getExpirationDate());
        final int _tmp;
        // Booleans are stored as 1 or 0. Every reader in this class treats any nonzero value as
        // true.
        _tmp = value.getDeleteFlag() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getUploadFlag());
        if (value.getImageUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageUrl());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getVideoUrl());
        }
        final String _tmp_1;
        // The JSONArray is turned into text by the converter. If the converter returns null, the
        // column gets SQL NULL, and the read side later passes that null back into
        // stringToJSONArray.
        _tmp_1 = __converters.JSONArrayToString(value.getEventParams());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __converters.JSONArrayToString(value.getRead());
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_2);
        }
        // isQueued uses the same 1/0 encoding as deleteFlag at position 8.
        final int _tmp_3;
        _tmp_3 = value.isQueued() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
      }
    };
    this.__deletionAdapterOfEvent = new EntityDeletionOrUpdateAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // Only objectId identifies the row. A null objectId binds NULL, and because objectId =
        // NULL is never true in SQL, such an Event deletes nothing.
        return "DELETE FROM `Event` WHERE `objectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
      }
    };
    this.__updateAdapterOfEvent = new EntityDeletionOrUpdateAdapter<Event>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation undo this statement and raise an error. objectId
        // appears twice, as a SET value at position 1 and in the WHERE clause at position 15, so
        // the key is written back to itself. An Event with no matching row changes nothing and
        // raises no error.
        return "UPDATE OR ABORT `Event` SET `objectId` = ?,`cameraId` = ?,`type` = ?,`eventTime` = ?,`createTime` = ?,`updateTime` = ?,`expirationDate` = ?,`deleteFlag` = ?,`uploadFlag` = ?,`imageUrl` = ?,`videoUrl` = ?,`eventParams` = ?,`read` = ?,`isQueued` = ? WHERE `objectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event value) {
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
        if (value.getCameraId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCameraId());
        }
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getEventTime());
        stmt.bindLong(5, value.getCreateTime());
        stmt.bindLong(6, value.getUpdateTime());
        stmt.bindLong(7, value.getExpirationDate());
        final int _tmp;
        _tmp = value.getDeleteFlag() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getUploadFlag());
        if (value.getImageUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageUrl());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getVideoUrl());
        }
        final String _tmp_1;
        _tmp_1 = __converters.JSONArrayToString(value.getEventParams());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __converters.JSONArrayToString(value.getRead());
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_2);
        }
        final int _tmp_3;
        _tmp_3 = value.isQueued() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        // Position 15 fills the WHERE clause and selects the row to overwrite by the Event's own
        // objectId. A null here matches no row.
        if (value.getObjectId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getObjectId());
        }
      }
    };
    // Removes one camera's events whose eventTime is at or before a cutoff. SQLite matches column
    // names case-insensitively, so cameraID here refers to the cameraId column.
    this.__preparedStmtOfDeleteEventsBeforeClearHistoryTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM event WHERE cameraID = ? AND eventTime <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Strictly less than: an event whose expirationDate equals the passed time is kept.
        // getExpiredEvent uses the same condition, so for the same arguments it lists exactly the
        // rows this statement would remove.
        final String _query = "DELETE FROM event WHERE cameraId = ? AND expirationDate < ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAllAsRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row of every camera gets the same read value.
        final String _query = "UPDATE event SET read = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every event of every camera in a single statement.
        final String _query = "DELETE FROM Event";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<Event> events) {
    // Room throws here if the call comes from inside a suspending transaction. The blocking
    // methods in this class have to be called outside one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert runs the shared statement once per Event, all inside this transaction. If any
      // insert throws, setTransactionSuccessful is skipped and endTransaction rolls back every row
      // of the batch. An empty list commits an empty transaction.
      __insertionAdapterOfEvent.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally commits only when the success mark was set; on any exception it
      // rolls back and the exception still propagates.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Event... events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per Event. Events whose objectId matches no row are
      // passed over without error.
      __deletionAdapterOfEvent.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Event... events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each Event rewrites only the row with its objectId. If one update aborts on a constraint,
      // the exception skips setTransactionSuccessful, so earlier updates from the same call are
      // rolled back too.
      __updateAdapterOfEvent.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object deleteAll(final List<Event> events,
      Continuation<? super Unit> $completion) {
    // Deletes by objectId like delete(), but runs through CoroutinesRoom with the continuation and returns
    // Unit. The Callable holds its own transaction, so either the whole list is removed or none of
    // it is.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfEvent.handleMultiple(events);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(Continuation<? super Unit> $completion) {
    // The true argument makes CoroutinesRoom run the callable on Room's transaction dispatcher.
    // The suspending caller resumes with Unit once the delete commits.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction opens. The finally block below releases
        // it after the transaction ends, so it is returned even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
          // Deletes every row regardless of camera; the number of affected rows is not reported
          // back.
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
  public Flow<Event> getEventFlow(String objectId) {
    // Matches on objectId, which the delete and update statements also use as the row key, so at
    // most the first matching row is turned into an Event.
    final String _sql = "SELECT * FROM event WHERE objectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (objectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objectId);
    }
    // The Flow re-runs call() after each change Room records on the event table and emits the
    // current row or null each time. Every re-run reuses this one bound _statement, which is why
    // it is released only in finalize and not after each query.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"event"}, new Callable<Event>() {
      @Override
      public Event call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column indices are looked up by name, so the mapping does not depend on the column
          // order of SELECT *. A column missing from the result makes getColumnIndexOrThrow throw.
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
          final int _cursorIndexOfDeleteFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteFlag");
          final int _cursorIndexOfUploadFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadFlag");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
          final int _cursorIndexOfEventParams = CursorUtil.getColumnIndexOrThrow(_cursor, "eventParams");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
          final int _cursorIndexOfIsQueued = CursorUtil.getColumnIndexOrThrow(_cursor, "isQueued");
          final Event _result;
          // Only the first row is read. With no match the emitted value is null, and a null
          // objectId argument always ends up here because objectId = NULL matches nothing.
          if (_cursor.moveToFirst()) {
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            }
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final long _tmpEventTime;
            _tmpEventTime = _cursor.getLong(_cursorIndexOfEventTime);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final long _tmpExpirationDate;
            _tmpExpirationDate = _cursor.getLong(_cursorIndexOfExpirationDate);
            final boolean _tmpDeleteFlag;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleteFlag);
            // Any nonzero stored value reads as true, matching the 1/0 written by the insert and
            // update adapters.
            _tmpDeleteFlag = _tmp != 0;
            final int _tmpUploadFlag;
            _tmpUploadFlag = _cursor.getInt(_cursorIndexOfUploadFlag);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final String _tmpVideoUrl;
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null;
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            }
            final JSONArray _tmpEventParams;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfEventParams)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfEventParams);
            }
            // A NULL column reaches the converter as null, and whatever the converter returns for
            // null becomes the Event's eventParams.
            _tmpEventParams = __converters.stringToJSONArray(_tmp_1);
            final JSONArray _tmpRead;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfRead)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfRead);
            }
            _tmpRead = __converters.stringToJSONArray(_tmp_2);
            final boolean _tmpIsQueued;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsQueued);
            _tmpIsQueued = _tmp_3 != 0;
            // Arguments follow the column order of the INSERT list: objectId, cameraId, type, the
            // four times, deleteFlag, uploadFlag, the two URLs, eventParams, read, isQueued.
            _result = new Event(_tmpObjectId,_tmpCameraId,_tmpType,_tmpEventTime,_tmpCreateTime,_tmpUpdateTime,_tmpExpirationDate,_tmpDeleteFlag,_tmpUploadFlag,_tmpImageUrl,_tmpVideoUrl,_tmpEventParams,_tmpRead,_tmpIsQueued);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when a column lookup or conversion
          // throws.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Runs when the Callable is garbage collected, so the pooled query goes back to Room only
        // once the Flow can no longer re-run it.
        _statement.release();
      }
    });
  }

  @Override
  public DataSource.Factory<Integer, Event> getEvents(List<String> cameraIds, int type) {
    // Builds the SQL text at call time because the number of IN placeholders depends on how many
    // camera ids are passed.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("SELECT * FROM event WHERE cameraId IN (");
    final int _inputSize = cameraIds.size();
    // One placeholder per camera id, then the type mask as the last argument.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND type & ");
    _stringBuilder.append("?");
    // `type & ? > 0` is read as `(type & ?) > 0`, because SQLite binds & tighter than >. With mask
    // 6, a type-2 row gives 2 & 6 = 2 and is kept, a type-1 row gives 1 & 6 = 0 and is dropped,
    // and a mask of 0 keeps nothing. Rows with deleteFlag 1 are excluded, and the newest eventTime
    // comes first.
    _stringBuilder.append(" > 0 AND deleteFlag = 0 ORDER BY eventTime DESC");
    final String _sql = _stringBuilder.toString();
    // Example: cameraIds [a, b] gives IN (?,?), so _argCount is 3, with a at 1, b at 2 and the
    // mask at 3. An empty list gives IN (), which SQLite accepts and which matches no row.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : cameraIds) {
      // A null id binds NULL, which IN never matches. It takes a placeholder but adds no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The loop has already left _argIndex at 1 + size. Setting it explicitly ties the mask to the
    // last placeholder whatever the loop did.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, type);
    // Each create() builds a new LimitOffsetDataSource over the same bound statement. Every data
    // source made by this factory therefore pages through the camera ids and mask fixed at this
    // call.
    return new DataSource.Factory<Integer, Event>() {
      @Override
      public LimitOffsetDataSource<Event> create() {
        // The data source runs the query with LIMIT and OFFSET for each page it is asked for, and
        // watches the event table so that a change invalidates it and the paging side asks the
        // factory for a new one.
        return new LimitOffsetDataSource<Event>(__db, _statement, false, true, new String[]{"event"}) {
          @Override
          public List<Event> convertRows(Cursor _cursor) {
            final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
            final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
            final int _cursorIndexOfDeleteFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteFlag");
            final int _cursorIndexOfUploadFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadFlag");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
            final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
            final int _cursorIndexOfEventParams = CursorUtil.getColumnIndexOrThrow(_cursor, "eventParams");
            final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
            final int _cursorIndexOfIsQueued = CursorUtil.getColumnIndexOrThrow(_cursor, "isQueued");
            // Sized from the page cursor's row count so the list does not grow while it fills.
            final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Event _item;
              final String _tmpObjectId;
              if (_cursor.isNull(_cursorIndexOfObjectId)) {
                _tmpObjectId = null;
              } else {
                _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
              }
              final String _tmpCameraId;
              if (_cursor.isNull(_cursorIndexOfCameraId)) {
                _tmpCameraId = null;
              } else {
                _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
              }
              final int _tmpType;
              _tmpType = _cursor.getInt(_cursorIndexOfType);
              final long _tmpEventTime;
              _tmpEventTime = _cursor.getLong(_cursorIndexOfEventTime);
              final long _tmpCreateTime;
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
              final long _tmpUpdateTime;
              _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
              final long _tmpExpirationDate;
              _tmpExpirationDate = _cursor.getLong(_cursorIndexOfExpirationDate);
              final boolean _tmpDeleteFlag;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfDeleteFlag);
              _tmpDeleteFlag = _tmp != 0;
              final int _tmpUploadFlag;
              _tmpUploadFlag = _cursor.getInt(_cursorIndexOfUploadFlag);
              final String _tmpImageUrl;
              if (_cursor.isNull(_cursorIndexOfImageUrl)) {
                _tmpImageUrl = null;
              } else {
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
              }
              final String _tmpVideoUrl;
              if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
                _tmpVideoUrl = null;
              } else {
                _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
              }
              final JSONArray _tmpEventParams;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfEventParams)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfEventParams);
              }
              _tmpEventParams = __converters.stringToJSONArray(_tmp_1);
              final JSONArray _tmpRead;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfRead)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfRead);
              }
              _tmpRead = __converters.stringToJSONArray(_tmp_2);
              final boolean _tmpIsQueued;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsQueued);
              _tmpIsQueued = _tmp_3 != 0;
              _item = new Event(_tmpObjectId,_tmpCameraId,_tmpType,_tmpEventTime,_tmpCreateTime,_tmpUpdateTime,_tmpExpirationDate,_tmpDeleteFlag,_tmpUploadFlag,_tmpImageUrl,_tmpVideoUrl,_tmpEventParams,_tmpRead,_tmpIsQueued);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public LiveData<List<Event>> getEventsByCameraId(String cameraId) {
    // IN (?) with a single argument selects the same rows as cameraId = ?. Rows with deleteFlag
    // set are left out, the newest eventTime comes first, and a null cameraId yields an empty
    // list.
    final String _sql = "SELECT * FROM event WHERE cameraId IN (?) AND deleteFlag = 0 ORDER BY eventTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    // The LiveData recomputes the full list after changes to the event table while it has active
    // observers. Each recompute reuses this one bound statement, which is released only in
    // finalize.
    return __db.getInvalidationTracker().createLiveData(new String[]{"event"}, new Callable<List<Event>>() {
      @Override
      public List<Event> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
          final int _cursorIndexOfDeleteFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteFlag");
          final int _cursorIndexOfUploadFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadFlag");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
          final int _cursorIndexOfEventParams = CursorUtil.getColumnIndexOrThrow(_cursor, "eventParams");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
          final int _cursorIndexOfIsQueued = CursorUtil.getColumnIndexOrThrow(_cursor, "isQueued");
          // The whole result is loaded into memory at once, unlike the page-by-page getEvents.
          final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Event _item;
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            }
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final long _tmpEventTime;
            _tmpEventTime = _cursor.getLong(_cursorIndexOfEventTime);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final long _tmpExpirationDate;
            _tmpExpirationDate = _cursor.getLong(_cursorIndexOfExpirationDate);
            final boolean _tmpDeleteFlag;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleteFlag);
            _tmpDeleteFlag = _tmp != 0;
            final int _tmpUploadFlag;
            _tmpUploadFlag = _cursor.getInt(_cursorIndexOfUploadFlag);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final String _tmpVideoUrl;
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null;
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            }
            final JSONArray _tmpEventParams;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfEventParams)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfEventParams);
            }
            _tmpEventParams = __converters.stringToJSONArray(_tmp_1);
            final JSONArray _tmpRead;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfRead)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfRead);
            }
            _tmpRead = __converters.stringToJSONArray(_tmp_2);
            final boolean _tmpIsQueued;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsQueued);
            _tmpIsQueued = _tmp_3 != 0;
            _item = new Event(_tmpObjectId,_tmpCameraId,_tmpType,_tmpEventTime,_tmpCreateTime,_tmpUpdateTime,_tmpExpirationDate,_tmpDeleteFlag,_tmpUploadFlag,_tmpImageUrl,_tmpVideoUrl,_tmpEventParams,_tmpRead,_tmpIsQueued);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Returns the pooled query only when the LiveData's Callable is collected, since any later
        // recompute still needs it.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<Event>> getFilterEvents(String cameraId, int type) {
    // Unlike the other list queries, this one orders by oldest eventTime first. The mask works as
    // in getEvents: cameraId c with type 4 returns c's non-deleted rows whose type shares a set
    // bit with 4, for example types 4, 5 and 12, but not 3.
    final String _sql = "SELECT * FROM event WHERE cameraId = ? AND type & ? > 0 AND deleteFlag = 0 ORDER BY eventTime ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    _argIndex = 2;
    // The mask is bound as a long at position 2, after the camera id at position 1, following the
    // order of the ? marks in the SQL.
    _statement.bindLong(_argIndex, type);
    return __db.getInvalidationTracker().createLiveData(new String[]{"event"}, new Callable<List<Event>>() {
      @Override
      public List<Event> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
          final int _cursorIndexOfDeleteFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteFlag");
          final int _cursorIndexOfUploadFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadFlag");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
          final int _cursorIndexOfEventParams = CursorUtil.getColumnIndexOrThrow(_cursor, "eventParams");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
          final int _cursorIndexOfIsQueued = CursorUtil.getColumnIndexOrThrow(_cursor, "isQueued");
          // Rebuilt in full on every recompute; observers get a new list each time, not a changed
          // one.
          final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Event _item;
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            }
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final long _tmpEventTime;
            _tmpEventTime = _cursor.getLong(_cursorIndexOfEventTime);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            final long _tmpExpirationDate;
            _tmpExpirationDate = _cursor.getLong(_cursorIndexOfExpirationDate);
            final boolean _tmpDeleteFlag;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleteFlag);
            _tmpDeleteFlag = _tmp != 0;
            final int _tmpUploadFlag;
            _tmpUploadFlag = _cursor.getInt(_cursorIndexOfUploadFlag);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final String _tmpVideoUrl;
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null;
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            }
            final JSONArray _tmpEventParams;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfEventParams)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfEventParams);
            }
            _tmpEventParams = __converters.stringToJSONArray(_tmp_1);
            final JSONArray _tmpRead;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfRead)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfRead);
            }
            _tmpRead = __converters.stringToJSONArray(_tmp_2);
            final boolean _tmpIsQueued;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsQueued);
            _tmpIsQueued = _tmp_3 != 0;
            _item = new Event(_tmpObjectId,_tmpCameraId,_tmpType,_tmpEventTime,_tmpCreateTime,_tmpUpdateTime,_tmpExpirationDate,_tmpDeleteFlag,_tmpUploadFlag,_tmpImageUrl,_tmpVideoUrl,_tmpEventParams,_tmpRead,_tmpIsQueued);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Long getLastUpdateTime(String cameraId) {
    // MAX over no matching rows still returns one row holding NULL, so moveToFirst succeeds and
    // the isNull check makes the result null. Rows with deleteFlag set are included in the
    // maximum.
    final String _sql = "SELECT MAX(updateTime) FROM event WHERE cameraId IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread and blocks it until the cursor is returned.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final Long _result;
      if (_cursor.moveToFirst()) {
        final Long _tmp;
        // Column 0 is the only result column, MAX(updateTime). Reading it as a boxed Long keeps
        // the difference between no value (null) and a real 0.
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
      // Closing the cursor and releasing the pooled query both happen in finally; the statement
      // must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long getLatestUpdateTime(String cameraId) {
    // Gives the same answer as getLastUpdateTime, because = ? and IN (?) with one value select the
    // same rows.
    final String _sql = "SELECT MAX(updateTime) FROM event WHERE cameraId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final Long _result;
      if (_cursor.moveToFirst()) {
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

  @Override
  public Event getLatestEvent(String cameraId) {
    // Chooses by updateTime, not eventTime, and does not filter on deleteFlag, so a soft-deleted
    // event can be returned. When several rows share the top updateTime, SQL does not fix which
    // one LIMIT 1 keeps.
    final String _sql = "SELECT * FROM event WHERE cameraId = ? ORDER BY updateTime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
      final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
      final int _cursorIndexOfDeleteFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteFlag");
      final int _cursorIndexOfUploadFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadFlag");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfEventParams = CursorUtil.getColumnIndexOrThrow(_cursor, "eventParams");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfIsQueued = CursorUtil.getColumnIndexOrThrow(_cursor, "isQueued");
      final Event _result;
      // Null when the camera has no rows or cameraId is null; otherwise the single row LIMIT 1
      // allows.
      if (_cursor.moveToFirst()) {
        final String _tmpObjectId;
        if (_cursor.isNull(_cursorIndexOfObjectId)) {
          _tmpObjectId = null;
        } else {
          _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
        }
        final String _tmpCameraId;
        if (_cursor.isNull(_cursorIndexOfCameraId)) {
          _tmpCameraId = null;
        } else {
          _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final long _tmpEventTime;
        _tmpEventTime = _cursor.getLong(_cursorIndexOfEventTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final long _tmpExpirationDate;
        _tmpExpirationDate = _cursor.getLong(_cursorIndexOfExpirationDate);
        final boolean _tmpDeleteFlag;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDeleteFlag);
        _tmpDeleteFlag = _tmp != 0;
        final int _tmpUploadFlag;
        _tmpUploadFlag = _cursor.getInt(_cursorIndexOfUploadFlag);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        final String _tmpVideoUrl;
        if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
          _tmpVideoUrl = null;
        } else {
          _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        }
        final JSONArray _tmpEventParams;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEventParams)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfEventParams);
        }
        _tmpEventParams = __converters.stringToJSONArray(_tmp_1);
        final JSONArray _tmpRead;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRead)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfRead);
        }
        _tmpRead = __converters.stringToJSONArray(_tmp_2);
        final boolean _tmpIsQueued;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsQueued);
        _tmpIsQueued = _tmp_3 != 0;
        _result = new Event(_tmpObjectId,_tmpCameraId,_tmpType,_tmpEventTime,_tmpCreateTime,_tmpUpdateTime,_tmpExpirationDate,_tmpDeleteFlag,_tmpUploadFlag,_tmpImageUrl,_tmpVideoUrl,_tmpEventParams,_tmpRead,_tmpIsQueued);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query goes back to Room only after the cursor built from it is closed.
      _statement.release();
    }
  }

  @Override
  public List<Event> getEventsByLimit(String cameraId, int limit, int offset) {
    // Example: limit 20 with offset 40 returns the 41st to 60th non-deleted events, newest first.
    // An offset past the end gives an empty list, and in SQLite a negative limit means no upper
    // bound.
    final String _sql = "SELECT * FROM event WHERE cameraId IN (?) AND deleteFlag = 0 ORDER BY eventTime DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    // Limit and offset are bound as longs at positions 2 and 3, after the camera id, following the
    // order of the ? marks.
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
      final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
      final int _cursorIndexOfDeleteFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteFlag");
      final int _cursorIndexOfUploadFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadFlag");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfEventParams = CursorUtil.getColumnIndexOrThrow(_cursor, "eventParams");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfIsQueued = CursorUtil.getColumnIndexOrThrow(_cursor, "isQueued");
      // The whole requested page is materialized before the cursor is closed, so the returned list
      // stays usable after the statement is released.
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Event _item;
        final String _tmpObjectId;
        if (_cursor.isNull(_cursorIndexOfObjectId)) {
          _tmpObjectId = null;
        } else {
          _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
        }
        final String _tmpCameraId;
        if (_cursor.isNull(_cursorIndexOfCameraId)) {
          _tmpCameraId = null;
        } else {
          _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final long _tmpEventTime;
        _tmpEventTime = _cursor.getLong(_cursorIndexOfEventTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final long _tmpExpirationDate;
        _tmpExpirationDate = _cursor.getLong(_cursorIndexOfExpirationDate);
        final boolean _tmpDeleteFlag;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDeleteFlag);
        _tmpDeleteFlag = _tmp != 0;
        final int _tmpUploadFlag;
        _tmpUploadFlag = _cursor.getInt(_cursorIndexOfUploadFlag);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        final String _tmpVideoUrl;
        if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
          _tmpVideoUrl = null;
        } else {
          _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        }
        final JSONArray _tmpEventParams;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEventParams)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfEventParams);
        }
        _tmpEventParams = __converters.stringToJSONArray(_tmp_1);
        final JSONArray _tmpRead;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRead)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfRead);
        }
        _tmpRead = __converters.stringToJSONArray(_tmp_2);
        final boolean _tmpIsQueued;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsQueued);
        _tmpIsQueued = _tmp_3 != 0;
        _item = new Event(_tmpObjectId,_tmpCameraId,_tmpType,_tmpEventTime,_tmpCreateTime,_tmpUpdateTime,_tmpExpirationDate,_tmpDeleteFlag,_tmpUploadFlag,_tmpImageUrl,_tmpVideoUrl,_tmpEventParams,_tmpRead,_tmpIsQueued);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Event> getExpiredEvent(String cameraId, long currentTime) {
    // Includes soft-deleted rows. An event whose expirationDate equals currentTime is not
    // returned, matching the strict < of the deleteExpired statement.
    final String _sql = "SELECT * FROM event WHERE cameraId IN (?) AND expirationDate < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    _argIndex = 2;
    // currentTime must use the same unit and epoch as the stored expirationDate values, because
    // the comparison is a plain numeric one.
    _statement.bindLong(_argIndex, currentTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
      final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfEventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDate");
      final int _cursorIndexOfDeleteFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "deleteFlag");
      final int _cursorIndexOfUploadFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadFlag");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "videoUrl");
      final int _cursorIndexOfEventParams = CursorUtil.getColumnIndexOrThrow(_cursor, "eventParams");
      final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
      final int _cursorIndexOfIsQueued = CursorUtil.getColumnIndexOrThrow(_cursor, "isQueued");
      final List<Event> _result = new ArrayList<Event>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Event _item;
        final String _tmpObjectId;
        if (_cursor.isNull(_cursorIndexOfObjectId)) {
          _tmpObjectId = null;
        } else {
          _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
        }
        final String _tmpCameraId;
        if (_cursor.isNull(_cursorIndexOfCameraId)) {
          _tmpCameraId = null;
        } else {
          _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final long _tmpEventTime;
        _tmpEventTime = _cursor.getLong(_cursorIndexOfEventTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final long _tmpExpirationDate;
        _tmpExpirationDate = _cursor.getLong(_cursorIndexOfExpirationDate);
        final boolean _tmpDeleteFlag;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDeleteFlag);
        _tmpDeleteFlag = _tmp != 0;
        final int _tmpUploadFlag;
        _tmpUploadFlag = _cursor.getInt(_cursorIndexOfUploadFlag);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        final String _tmpVideoUrl;
        if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
          _tmpVideoUrl = null;
        } else {
          _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        }
        final JSONArray _tmpEventParams;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEventParams)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfEventParams);
        }
        _tmpEventParams = __converters.stringToJSONArray(_tmp_1);
        final JSONArray _tmpRead;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRead)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfRead);
        }
        _tmpRead = __converters.stringToJSONArray(_tmp_2);
        final boolean _tmpIsQueued;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsQueued);
        _tmpIsQueued = _tmp_3 != 0;
        _item = new Event(_tmpObjectId,_tmpCameraId,_tmpType,_tmpEventTime,_tmpCreateTime,_tmpUpdateTime,_tmpExpirationDate,_tmpDeleteFlag,_tmpUploadFlag,_tmpImageUrl,_tmpVideoUrl,_tmpEventParams,_tmpRead,_tmpIsQueued);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Integer> getEventsCount(String cameraId) {
    // COUNT(cameraId) counts non-null cameraId values and gives 0 when nothing matches, so an
    // unknown or null camera yields 0 rather than null. Rows with deleteFlag set are counted.
    final String _sql = "SELECT COUNT(cameraId) FROM event WHERE cameraId IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    // The count is recomputed after changes to the event table while the LiveData has observers;
    // the bound statement is released only in finalize.
    return __db.getInvalidationTracker().createLiveData(new String[]{"event"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              // getInt reads the single COUNT column; the isNull branch above guards column 0 in
              // the same way as the MAX queries.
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

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Object deleteByCameraIds(final List<String> cameraIds,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Built inside call() because the placeholder count depends on the list size, so a shared
        // fixed statement cannot be used. For example [a, b, c] becomes DELETE FROM event WHERE
        // cameraId IN (?,?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("DELETE FROM event WHERE cameraId IN (");
        final int _inputSize = cameraIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled and bound before the transaction begins; only the execution runs inside it. An
        // empty list gives IN (), which deletes nothing.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : cameraIds) {
          if (_item == null) {
            // A null id binds NULL, which IN never matches, so it removes no rows.
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        __db.beginTransaction();
        try {
          // Removes every row for the listed cameras, including rows whose deleteFlag is already
          // set.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteEventsBeforeClearHistoryTime(final String cameraId, final long clearHistoryAt,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Example: with clearHistoryAt 1000, this camera's events with eventTime 1000 or earlier
        // are removed and those at 1001 or later are kept. Other cameras are untouched.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEventsBeforeClearHistoryTime.acquire();
        int _argIndex = 1;
        if (cameraId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, cameraId);
        }
        _argIndex = 2;
        // clearHistoryAt is bound as a long at position 2 and compared directly with eventTime, so
        // it must use the same time unit.
        _stmt.bindLong(_argIndex, clearHistoryAt);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released after endTransaction, so the shared statement is free again even when the
          // delete throws.
          __preparedStmtOfDeleteEventsBeforeClearHistoryTime.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteExpired(final String cameraId, final long currentTime,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Binds the same two arguments, in the same order, as the statement getExpiredEvent runs,
        // so the rows that query reports are the ones removed here.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
        int _argIndex = 1;
        if (cameraId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, cameraId);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, currentTime);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released in finally, so the next deleteExpired call can reuse the compiled statement
          // even after a failure.
          __preparedStmtOfDeleteExpired.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object markAllAsRead(final String read, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The read text is stored exactly as given in every row. Later reads pass it to
        // stringToJSONArray, so it has to be text that converter can turn into the JSONArray that
        // readers expect.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllAsRead.acquire();
        int _argIndex = 1;
        if (read == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, read);
        }
        __db.beginTransaction();
        try {
          // Affects every row in the table, whatever its camera or deleteFlag.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfMarkAllAsRead.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Returns an empty list because this class builds its own Converters in __converters instead of
   * receiving one from the database.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
