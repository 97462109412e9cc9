/*
 * Stores inbox messages in a local SQLite table through Room and reads them back. Each write goes
 * through CoroutinesRoom.execute and runs its statement, or a whole batch of inserts, inside a
 * database transaction. getInbox instead returns a Flow that runs its query again whenever the
 * Inbox table is invalidated. Statements with fixed SQL are built once in the constructor and
 * borrowed per call, while the camera-id delete builds its SQL on each call. One Converters
 * instance turns the two localisation-argument JSON arrays into text on the way in and back into
 * JSONArray on the way out. The insert column list, the bind positions and the cursor reads must
 * stay in the same order.
 */
package com.teltavio.lollipop.data;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.util.DBUtil;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

import org.json.JSONArray;

import androidx.room.util.StringUtil;

public final class InboxDao_Impl implements InboxDao {
  private final RoomDatabase database;

  /**
   * Writes whole Inbox objects with INSERT OR REPLACE, so an incoming row whose key conflicts with
   * a stored one replaces it instead of failing.
   */
  private final EntityInsertionAdapter<Inbox> insertionAdapter;

  /**
   * Shared by both directions: bind turns titleLocArgs and bodyLocArgs into text, and getInbox
   * turns the stored text back into JSONArray.
   */
  private final Converters converters = new Converters();

  /**
   * Borrowed with acquire and returned with release in updateAllAsRead; each acquire must be
   * paired with a release so the prepared statement can be handed out again.
   */
  private final SharedSQLiteStatement updateAllAsReadStatement;

  /**
   * deleteExpired binds its cutoff into this statement's single placeholder before each run, so no
   * value from an earlier call is used.
   */
  private final SharedSQLiteStatement deleteExpiredStatement;

  private final SharedSQLiteStatement clearStatement;

  public InboxDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Inbox>(database) {
      @Override
      public String createQuery() {
        // The sixteen placeholders map in order to bind indexes 1 to 16 below, so adding a column
        // means changing the column list, the placeholder count and bind together.
        return "INSERT OR REPLACE INTO `Inbox` (`objectId`,`createdAt`,`updatedAt`,`userId`,`action`,`cameraId`,`videoSummaryId`,`title`,`titleLocKey`,`titleLocArgs`,`body`,`bodyLocKey`,`bodyLocArgs`,`read`,`link`,`readLocal`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Inbox value) {
        // Text fields that are absent are bound with bindNull, so a missing value is stored as SQL
        // NULL.
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
        // createdAt and updatedAt are primitive longs, so they are bound without a null check and
        // can never be stored as NULL from here.
        stmt.bindLong(2, value.getCreatedAt());
        stmt.bindLong(3, value.getUpdatedAt());
        if (value.getUserId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserId());
        }
        if (value.getAction() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAction());
        }
        if (value.getCameraId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCameraId());
        }
        if (value.getVideoSummaryId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVideoSummaryId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTitle());
        }
        if (value.getTitleLocKey() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTitleLocKey());
        }
        final String _tmp;
        // The array is stored as the converter's text form, and if the converter returns null the
        // column gets NULL.
        _tmp = converters.JSONArrayToString(value.getTitleLocArgs());
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp);
        }
        if (value.getBody() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getBody());
        }
        if (value.getBodyLocKey() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getBodyLocKey());
        }
        final String _tmp_1;
        _tmp_1 = converters.JSONArrayToString(value.getBodyLocArgs());
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_1);
        }
        final int _tmp_2;
        // Booleans are stored as 1 or 0, and getInbox reads any nonzero value back as true.
        _tmp_2 = value.getRead() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        if (value.getLink() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getLink());
        }
        final int _tmp_3;
        // readLocal is written from the incoming object, so replacing a row can reset a local read
        // mark set earlier by updateAllAsRead back to 0.
        _tmp_3 = value.getReadLocal() ? 1 : 0;
        stmt.bindLong(16, _tmp_3);
      }
    };
    this.updateAllAsReadStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Only readLocal changes, and the read column keeps the value it was inserted with. With
        // no WHERE clause, every row in the table is marked.
        final String _query = "UPDATE inbox SET readLocal = 1";
        return _query;
      }
    };
    this.deleteExpiredStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The comparison is strict: with a cutoff of 1000, a row created at 999 is deleted and a
        // row created at 1000 is kept.
        final String _query = "DELETE FROM inbox WHERE createdAt < ?";
        return _query;
      }
    };
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Inbox";
        return _query;
      }
    };
  }

  @Override
  public Flow<List<Inbox>> getInbox() {
    // Rows come back newest first by createdAt, and rows with the same createdAt come back in no
    // guaranteed order.
    final String _sql = "SELECT * FROM Inbox ORDER BY createdAt DESC";
    final RoomSQLiteQuery _query = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells Room which table's changes trigger a new run of the callable, so
    // each committed write in this class makes the flow emit a fresh list. The false flag means
    // the read runs without a transaction.
    return CoroutinesRoom.createFlow(database, false, new String[]{"Inbox"}, new Callable<List<Inbox>>() {
      @Override
      public List<Inbox> call() {
        // The same bound query is reused on every run of the flow, which is why it is not released
        // here.
        final Cursor _cursor = DBUtil.query(database, _query, false);
        try {
          // Column indexes are looked up by name on each run, so SELECT * still works if the
          // column order changes, but a missing column throws.
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfVideoSummaryId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoSummaryId");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTitleLocKey = CursorUtil.getColumnIndexOrThrow(_cursor, "titleLocKey");
          final int _cursorIndexOfTitleLocArgs = CursorUtil.getColumnIndexOrThrow(_cursor, "titleLocArgs");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfBodyLocKey = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyLocKey");
          final int _cursorIndexOfBodyLocArgs = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyLocArgs");
          final int _cursorIndexOfRead = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
          final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
          final int _cursorIndexOfReadLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "readLocal");
          // The list is pre-sized from the row count, and an empty table gives an empty list, not
          // null.
          final List<Inbox> _result = new ArrayList<Inbox>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Inbox _item;
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpAction;
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _tmpAction = null;
            } else {
              _tmpAction = _cursor.getString(_cursorIndexOfAction);
            }
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            final String _tmpVideoSummaryId;
            if (_cursor.isNull(_cursorIndexOfVideoSummaryId)) {
              _tmpVideoSummaryId = null;
            } else {
              _tmpVideoSummaryId = _cursor.getString(_cursorIndexOfVideoSummaryId);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpTitleLocKey;
            if (_cursor.isNull(_cursorIndexOfTitleLocKey)) {
              _tmpTitleLocKey = null;
            } else {
              _tmpTitleLocKey = _cursor.getString(_cursorIndexOfTitleLocKey);
            }
            final JSONArray _tmpTitleLocArgs;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTitleLocArgs)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTitleLocArgs);
            }
            // Stored NULL and stored text both pass through the converter, so what a missing array
            // becomes is decided by Converters.
            _tmpTitleLocArgs = converters.stringToJSONArray(_tmp);
            final String _tmpBody;
            if (_cursor.isNull(_cursorIndexOfBody)) {
              _tmpBody = null;
            } else {
              _tmpBody = _cursor.getString(_cursorIndexOfBody);
            }
            final String _tmpBodyLocKey;
            if (_cursor.isNull(_cursorIndexOfBodyLocKey)) {
              _tmpBodyLocKey = null;
            } else {
              _tmpBodyLocKey = _cursor.getString(_cursorIndexOfBodyLocKey);
            }
            final JSONArray _tmpBodyLocArgs;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfBodyLocArgs)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfBodyLocArgs);
            }
            _tmpBodyLocArgs = converters.stringToJSONArray(_tmp_1);
            final boolean _tmpRead;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRead);
            _tmpRead = _tmp_2 != 0;
            final String _tmpLink;
            if (_cursor.isNull(_cursorIndexOfLink)) {
              _tmpLink = null;
            } else {
              _tmpLink = _cursor.getString(_cursorIndexOfLink);
            }
            final boolean _tmpReadLocal;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfReadLocal);
            _tmpReadLocal = _tmp_3 != 0;
            // The arguments must follow the order of the Inbox constructor, which here matches the
            // insert column order.
            _item = new Inbox(_tmpObjectId,_tmpCreatedAt,_tmpUpdatedAt,_tmpUserId,_tmpAction,_tmpCameraId,_tmpVideoSummaryId,_tmpTitle,_tmpTitleLocKey,_tmpTitleLocArgs,_tmpBody,_tmpBodyLocKey,_tmpBodyLocArgs,_tmpRead,_tmpLink,_tmpReadLocal);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The query is released only when the callable is finalized, because the flow may call
        // call() many times with the same bound query.
        _query.release();
      }
    });
  }

  @Override
  public Object getLatestUpdatedAt(Continuation<? super Long> $completion) {
    // MAX over an empty table still returns one row holding NULL, which comes back as a null Long
    // and not as 0.
    final String _sql = "SELECT MAX(updatedAt) FROM inbox";
    final RoomSQLiteQuery _query = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Long>() {
      @Override
      public Long call() {
        final Cursor _cursor = DBUtil.query(database, _query, false);
        try {
          final Long _result;
          // A cursor with no rows also gives null, so callers see null both for an empty table and
          // for no result.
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
          // This is a one-shot read, so the pooled query is returned as soon as the cursor is
          // closed.
          _query.release();
        }
      }
    }, $completion);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object clear(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The statement is borrowed before the transaction opens and is released in finally after
        // the transaction ends, even if the delete throws.
        final SupportSQLiteStatement _stmt = clearStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          // If executeUpdateDelete throws, this line is skipped and endTransaction rolls the
          // delete back.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          clearStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByCameraIds(List<String> cameraIds,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The IN list is sized to the input: three ids give DELETE FROM inbox WHERE cameraId IN
        // (?,?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("DELETE FROM inbox WHERE cameraId IN (");
        final int _inputSize = cameraIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : cameraIds) {
          // A null id is bound as NULL, and cameraId IN (NULL) is never true, so that entry
          // matches no row.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        // Binding happens before the transaction opens, so only the execution itself is inside it.
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteExpired(long timestamp, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final SupportSQLiteStatement _stmt = deleteExpiredStatement.acquire();
        int _argIndex = 1;
        // The cutoff is compared with the stored createdAt, so it must use the same unit as the
        // createdAt values written by insertAll.
        _stmt.bindLong(_argIndex, timestamp);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteExpiredStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(List<Inbox> inboxList, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          // The whole list is inserted in one transaction: if any row fails, the exception skips
          // setTransactionSuccessful and none of the list is kept.
          insertionAdapter.insert(inboxList);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateAllAsRead(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // This follows the same borrow, transaction and release order as clear, and a failed
        // update is rolled back.
        final SupportSQLiteStatement _stmt = updateAllAsReadStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          updateAllAsReadStatement.release(_stmt);
        }
      }
    }, $completion);
  }
}
