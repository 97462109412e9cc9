/*
 * Stores and reads feature-lab records in the FeatureLabDB table through Room, running every
 * operation as a suspending call via CoroutinesRoom. The constructor prepares reusable statements
 * on the one RoomDatabase passed in: a delete by dbRowId, a delete by userObjectId, a full-table
 * clear, and an insert-plus-update pair for upsert. Write methods open and close their own
 * transaction inside the callable, while loadBy reads a single row without one. The nested
 * FeatureLabData is flattened into the objectId, userObjectId and featureMap columns on write and
 * rebuilt from them on read, with the map stored as text by the converter field.
 */
package com.teltavio.lollipop.data.room.dao;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.teltavio.lollipop.data.room.entity.FeatureLabDbEntity;
import com.teltavio.lollipop.data.room.typeconverters.FeatureDetailMapTypeConverter;
import com.teltavio.lollipop.data.ui.FeatureLabData;
import androidx.room.util.DBUtil;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;

import kotlin.coroutines.Continuation;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FeatureLabDao_Impl implements FeatureLabDao {
  // Database that every adapter and statement below is bound to, and the source of the
  // transactions each write method opens.
  private final RoomDatabase __db;

  // Deletes by primary key only; fields of the entity other than dbRowId are ignored.
  private final EntityDeletionOrUpdateAdapter<FeatureLabDbEntity> __deletionAdapterOfFeatureLabDbEntity;

  // One compiled statement reused across calls, so each acquire must be paired with a release
  // before another caller can use it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBy;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Room's upsertion adapter tries the insert statement first and runs the update statement when
  // the insert fails on a unique-key conflict.
  private final EntityUpsertionAdapter<FeatureLabDbEntity> __upsertionAdapterOfFeatureLabDbEntity;

  // One converter instance serves the insert and update binds and loadBy, so the string format
  // written is the one read back.
  private final FeatureDetailMapTypeConverter __featureDetailMapTypeConverter = new FeatureDetailMapTypeConverter();

  public FeatureLabDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__deletionAdapterOfFeatureLabDbEntity = new EntityDeletionOrUpdateAdapter<FeatureLabDbEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FeatureLabDB` WHERE `dbRowId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeatureLabDbEntity value) {
        // A null dbRowId binds NULL, and because NULL = NULL is never true in SQL the delete then
        // matches no row.
        if (value.getDbRowId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbRowId());
        }
      }
    };
    this.__preparedStmtOfDeleteBy = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FeatureLabDB WHERE userObjectId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FeatureLabDB";
        return _query;
      }
    };
    this.__upsertionAdapterOfFeatureLabDbEntity = new EntityUpsertionAdapter<FeatureLabDbEntity>(new EntityInsertionAdapter<FeatureLabDbEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT INTO `FeatureLabDB` (`dbRowId`,`objectId`,`userObjectId`,`featureMap`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeatureLabDbEntity value) {
        if (value.getDbRowId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbRowId());
        }
        // The embedded FeatureLabData fills parameters 2 to 4; when it is null all three are still
        // bound as NULL, so every slot in the four-column insert gets a value.
        final FeatureLabData _result = value.getFeatureLabData();
        if (_result != null) {
          if (_result.getObjectId() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _result.getObjectId());
          }
          if (_result.getUserObjectId() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _result.getUserObjectId());
          }
          // The feature map is stored as one text column; a null from the converter becomes a NULL
          // column.
          final String _tmp = __featureDetailMapTypeConverter.fromFeatureDetailMapToString(_result.getFeatureMap());
          if (_tmp == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmp);
          }
        } else {
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<FeatureLabDbEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE `FeatureLabDB` SET `dbRowId` = ?,`objectId` = ?,`userObjectId` = ?,`featureMap` = ? WHERE `dbRowId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeatureLabDbEntity value) {
        if (value.getDbRowId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbRowId());
        }
        final FeatureLabData _result = value.getFeatureLabData();
        if (_result != null) {
          if (_result.getObjectId() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _result.getObjectId());
          }
          if (_result.getUserObjectId() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _result.getUserObjectId());
          }
          final String _tmp = __featureDetailMapTypeConverter.fromFeatureDetailMapToString(_result.getFeatureMap());
          if (_tmp == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmp);
          }
        } else {
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
        }
        // Parameter 5 is the WHERE key and gets the same dbRowId as parameter 1, so an update
        // rewrites the other columns but never moves a row to a new key.
        if (value.getDbRowId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDbRowId());
        }
      }
    });
  }

  @Override
  public Object delete(final FeatureLabDbEntity feature, Continuation<? super Unit> $completion) {
    // The true flag runs the callable as a write in a transaction; handle binds the entity's
    // dbRowId and executes the delete, and its affected-row count is dropped.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If handle throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the delete back.
        __db.beginTransaction();
        try {
          __deletionAdapterOfFeatureLabDbEntity.handle(feature);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteBy(final String userObjectId, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is released in finally, after the transaction ends, so it is
        // returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBy.acquire();
        int _argIndex = 1;
        // A null userObjectId binds NULL, which matches no row, so nothing is deleted.
        if (userObjectId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, userObjectId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteBy.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Same acquire, transaction and release order as deleteBy, with no parameter to bind.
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
  public Object loadBy(final String userObjectId,
      Continuation<? super FeatureLabDbEntity> $completion) {
    // The query is bound on the calling thread before the callable is scheduled; the pooled query
    // object goes back to Room in the callable's finally block.
    final String _sql = "SELECT * FROM FeatureLabDB WHERE userObjectId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userObjectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userObjectId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<FeatureLabDbEntity>() {
      @Override
      public FeatureLabDbEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // getColumnIndexOrThrow fails at once if the result lacks a column this mapping expects,
          // instead of reading from a wrong index.
          final int _cursorIndexOfDbRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbRowId");
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfUserObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "userObjectId");
          final int _cursorIndexOfFeatureMap = CursorUtil.getColumnIndexOrThrow(_cursor, "featureMap");
          final FeatureLabDbEntity _result;
          // Only the first row is read; when several rows share the userObjectId, which one comes
          // first is not fixed since the query has no ORDER BY, and no matching row gives null.
          if(_cursor.moveToFirst()) {
            final String _tmpDbRowId;
            if (_cursor.isNull(_cursorIndexOfDbRowId)) {
              _tmpDbRowId = null;
            } else {
              _tmpDbRowId = _cursor.getString(_cursorIndexOfDbRowId);
            }
            final FeatureLabData _tmpFeatureLabData;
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
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfFeatureMap)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfFeatureMap);
            }
            final Map<String, FeatureLabData.FeatureDetail> _tmpFeatureMap = __featureDetailMapTypeConverter.fromStringToFeatureDetailMap(_tmp);
            // FeatureLabData is built from the three columns whenever a row exists, even when all
            // of them are NULL, so a row written with a null FeatureLabData comes back with a
            // non-null one.
            _tmpFeatureLabData = new FeatureLabData(_tmpObjectId,_tmpUserObjectId,_tmpFeatureMap);
            _result = new FeatureLabDbEntity(_tmpDbRowId,_tmpFeatureLabData);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Cursor and pooled query are both released whether the mapping succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsert(final FeatureLabDbEntity newFeatureLab,
      Continuation<? super Long> $completion) {
    // Inserts or updates one entity inside a transaction and returns the Long that
    // upsertAndReturnId reports for it.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __upsertionAdapterOfFeatureLabDbEntity.upsertAndReturnId(newFeatureLab);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // No converter classes are listed here; the map converter is created directly as a field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
