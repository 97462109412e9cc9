/*
 * Keeps MelvaVex rows for each camera in a local table and serves them to coroutine callers.
 * Callers insert lists that replace conflicting rows, and watch one camera's rows that are not
 * marked deleted through a Flow that queries again when the table changes. They can also ask for
 * the largest updatedAt for a camera and type, and delete rows by camera or all at once. createdAt
 * and updatedAt are text here, so sorting and MAX compare them as strings and not as numbers. Each
 * write runs in a database transaction that rolls back if the statement throws.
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

import androidx.room.util.StringUtil;

/**
 * Data access for the MelvaVex table. The insert adapter and the clear statement are built once
 * per instance and reused. Queries and the id-list delete are prepared on every call.
 */
public final class MelvaVexDao_Impl implements MelvaVexDao {
  private final RoomDatabase database;

  /**
   * INSERT OR REPLACE means a row whose key conflicts with an incoming one is replaced, including
   * its deleted flag.
   */
  private final EntityInsertionAdapter<MelvaVex> insertionAdapter;

  private final SharedSQLiteStatement clearStatement;

  public MelvaVexDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<MelvaVex>(database) {
      @Override
      public String createQuery() {
        // The ten placeholders map in order to bind indexes 1 to 10 below, so the column list, the
        // placeholder count and bind must change together.
        return "INSERT OR REPLACE INTO `MelvaVex` (`type`,`objectId`,`createdAt`,`updatedAt`,`cameraId`,`name`,`photo_url`,`preview_url`,`video_url`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MelvaVex value) {
        if (value.getType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getType());
        }
        if (value.getObjectId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getObjectId());
        }
        // Timestamps are nullable strings in this entity, so a missing createdAt or updatedAt is
        // stored as NULL.
        if (value.getCreatedAt() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUpdatedAt());
        }
        if (value.getCameraId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCameraId());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getPhoto_url() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPhoto_url());
        }
        if (value.getPreview_url() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPreview_url());
        }
        if (value.getVideo_url() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVideo_url());
        }
        final int _tmp;
        // deleted is stored as 1 or 0. Because getMelvaVexFlow filters on deleted = 0, a row
        // inserted with deleted true stays in the table but never shows in the flow.
        _tmp = value.getDeleted() ? 1 : 0;
        stmt.bindLong(10, _tmp);
      }
    };
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MelvaVex";
        return _query;
      }
    };
  }

  @Override
  public Flow<List<MelvaVex>> getMelvaVexFlow(String cameraId) {
    // IN with one bound value works as equality, and a null cameraId never matches, so the flow
    // then emits empty lists. createdAt is text, so DESC sorts lexically: "9" sorts above "10".
    final String _sql = "SELECT * FROM melvavex WHERE cameraId IN (?) AND deleted = 0 ORDER BY createdAt DESC";
    final RoomSQLiteQuery _query = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cameraId == null) {
      _query.bindNull(_argIndex);
    } else {
      _query.bindString(_argIndex, cameraId);
    }
    // The callable runs again on each change Room reports for the named table, reusing the query
    // bound above.
    return CoroutinesRoom.createFlow(database, false, new String[]{"melvavex"}, new Callable<List<MelvaVex>>() {
      @Override
      public List<MelvaVex> call() {
        // The same bound query serves every run, so it is released in finalize and not in finally.
        final Cursor _cursor = DBUtil.query(database, _query, false);
        try {
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhoto_url = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_url");
          final int _cursorIndexOfPreview_url = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_url");
          final int _cursorIndexOfVideo_url = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          // No matching rows give an empty list, not null.
          final List<MelvaVex> _result = new ArrayList<MelvaVex>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MelvaVex _item;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            final String _tmpUpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmpUpdatedAt = null;
            } else {
              _tmpUpdatedAt = _cursor.getString(_cursorIndexOfUpdatedAt);
            }
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpPhoto_url;
            if (_cursor.isNull(_cursorIndexOfPhoto_url)) {
              _tmpPhoto_url = null;
            } else {
              _tmpPhoto_url = _cursor.getString(_cursorIndexOfPhoto_url);
            }
            final String _tmpPreview_url;
            if (_cursor.isNull(_cursorIndexOfPreview_url)) {
              _tmpPreview_url = null;
            } else {
              _tmpPreview_url = _cursor.getString(_cursorIndexOfPreview_url);
            }
            final String _tmpVideo_url;
            if (_cursor.isNull(_cursorIndexOfVideo_url)) {
              _tmpVideo_url = null;
            } else {
              _tmpVideo_url = _cursor.getString(_cursorIndexOfVideo_url);
            }
            final boolean _tmpDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            // Only rows that pass the deleted = 0 filter reach this line, so they read back as
            // false here.
            _tmpDeleted = _tmp != 0;
            _item = new MelvaVex(_tmpType,_tmpObjectId,_tmpCreatedAt,_tmpUpdatedAt,_tmpCameraId,_tmpName,_tmpPhoto_url,_tmpPreview_url,_tmpVideo_url,_tmpDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _query.release();
      }
    });
  }

  @Override
  public Object getLatestUpdatedAt(String cameraId, String type, Continuation<? super String> $completion) {
    // MAX on text compares strings, so a stored "9" beats "10". When no row matches the camera and
    // type, including when either argument is null, the single result row holds NULL and the
    // method returns null.
    final String _sql = "SELECT MAX(updatedAt) FROM melvavex WHERE cameraId = ? AND type = ?";
    final RoomSQLiteQuery _query = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (cameraId == null) {
      _query.bindNull(_argIndex);
    } else {
      _query.bindString(_argIndex, cameraId);
    }
    // The second placeholder is type, bound at index 2 after cameraId at index 1.
    _argIndex = 2;
    if (type == null) {
      _query.bindNull(_argIndex);
    } else {
      _query.bindString(_argIndex, type);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<String>() {
      @Override
      public String call() {
        final Cursor _cursor = DBUtil.query(database, _query, false);
        try {
          final String _result;
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This is a one-shot read, so the pooled query is returned right after the cursor
          // closes.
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
        // The statement is borrowed before the transaction and handed back in finally after
        // endTransaction, so a failing delete still returns it.
        final SupportSQLiteStatement _stmt = clearStatement.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          // If the delete throws, this line is skipped and endTransaction rolls the change back.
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
        // The placeholder list is sized to the input: two ids give DELETE FROM melvavex WHERE
        // cameraId IN (?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("DELETE FROM melvavex WHERE cameraId IN (");
        final int _inputSize = cameraIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : cameraIds) {
          // A null id is bound as NULL, which no cameraId equals under IN, so that entry deletes
          // nothing.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex++;
        }
        // Binding is done before the transaction opens, and only the execution itself is inside
        // it.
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
  public Object insertAll(List<MelvaVex> list, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        database.beginTransaction();
        try {
          // Every item is inserted in one transaction, so a failure partway through skips
          // setTransactionSuccessful and keeps none of the list.
          insertionAdapter.insert(list);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }
}
