/*
 * Persists the family role chosen for a camera in the SelectedFamilyRoleDB table through
 * suspending Room calls. cameraId is the key that delete, update and load match on. Insert, update
 * and delete bind an entity into statements built once in the constructor. Each of them, and
 * clear, runs inside a write transaction via CoroutinesRoom.execute; clear empties the table with
 * a shared statement. FamilyRole is stored as its constant name by two private switch mappers that
 * must stay in step. load returns the row for one cameraId, or null when there is none.
 */
package com.teltavio.lollipop.data.room.dao;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.teltavio.lollipop.data.FamilyRole;
import com.teltavio.lollipop.data.room.entity.SelectedFamilyRoleDbEntity;
import androidx.room.CoroutinesRoom;
import androidx.room.util.DBUtil;

import kotlin.coroutines.Continuation;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;

public final class SelectedFamilyRoleDao_Impl implements SelectedFamilyRoleDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SelectedFamilyRoleDbEntity> __insertionAdapterOfSelectedFamilyRoleDbEntity;

  private final EntityDeletionOrUpdateAdapter<SelectedFamilyRoleDbEntity> __deletionAdapterOfSelectedFamilyRoleDbEntity;

  private final EntityDeletionOrUpdateAdapter<SelectedFamilyRoleDbEntity> __updateAdapterOfSelectedFamilyRoleDbEntity;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public SelectedFamilyRoleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSelectedFamilyRoleDbEntity = new EntityInsertionAdapter<SelectedFamilyRoleDbEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: an insert that conflicts with an existing row's key replaces that row
        // instead of failing, so insert also overwrites a stored selection.
        return "INSERT OR REPLACE INTO `SelectedFamilyRoleDB` (`cameraId`,`familyRole`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SelectedFamilyRoleDbEntity value) {
        // Nulls are bound with bindNull; the same check guards familyRole below, whose text comes
        // from __FamilyRole_enumToString.
        if (value.getCameraId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCameraId());
        }
        if (value.getFamilyRole() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, __FamilyRole_enumToString(value.getFamilyRole()));
        }
      }
    };
    this.__deletionAdapterOfSelectedFamilyRoleDbEntity = new EntityDeletionOrUpdateAdapter<SelectedFamilyRoleDbEntity>(__db) {
      @Override
      public String createQuery() {
        // Only cameraId matters for deletion; the familyRole in the passed entity is ignored.
        return "DELETE FROM `SelectedFamilyRoleDB` WHERE `cameraId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SelectedFamilyRoleDbEntity value) {
        if (value.getCameraId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCameraId());
        }
      }
    };
    this.__updateAdapterOfSelectedFamilyRoleDbEntity = new EntityDeletionOrUpdateAdapter<SelectedFamilyRoleDbEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT fails the statement on a constraint conflict. The third placeholder repeats
        // cameraId as the WHERE key, so an update rewrites only the row already stored for that
        // camera.
        return "UPDATE OR ABORT `SelectedFamilyRoleDB` SET `cameraId` = ?,`familyRole` = ? WHERE `cameraId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SelectedFamilyRoleDbEntity value) {
        if (value.getCameraId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCameraId());
        }
        if (value.getFamilyRole() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, __FamilyRole_enumToString(value.getFamilyRole()));
        }
        if (value.getCameraId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCameraId());
        }
      }
    };
    // A shared DELETE with no WHERE, reused by clear() to remove the stored role of every camera.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SelectedFamilyRoleDB";
        return _query;
      }
    };
  }

  /**
   * Stores each FamilyRole as its exact constant name, e.g. DAD becomes "DAD";
   * __FamilyRole_stringToEnum reverses it. Both switches list the same five constants. A constant
   * added to FamilyRole must be added to both, or writing or reading it throws
   * IllegalArgumentException.
   */
  private String __FamilyRole_enumToString(FamilyRole _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case UNKNOWN: return "UNKNOWN";
        case MOM: return "MOM";
        case DAD: return "DAD";
        case GRANDPA: return "GRANDPA";
        case GRANDMA: return "GRANDMA";
        default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  /**
   * Matching is case-sensitive, so "dad" throws rather than mapping to DAD; null stays null.
   */
  private FamilyRole __FamilyRole_stringToEnum(String _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case "UNKNOWN": return FamilyRole.UNKNOWN;
        case "MOM": return FamilyRole.MOM;
        case "DAD": return FamilyRole.DAD;
        case "GRANDPA": return FamilyRole.GRANDPA;
        case "GRANDMA": return FamilyRole.GRANDMA;
        default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  @Override
  public Object insert(final SelectedFamilyRoleDbEntity user,
      final Continuation<? super Long> continuation) {
    // true runs this in a transaction. The row is committed only if insertAndReturnId finishes;
    // otherwise endTransaction in finally rolls it back.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfSelectedFamilyRoleDbEntity.insertAndReturnId(user);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final SelectedFamilyRoleDbEntity user,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The affected-row count from handle is dropped, so deleting a camera with no stored
          // role completes normally.
          __deletionAdapterOfSelectedFamilyRoleDbEntity.handle(user);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final SelectedFamilyRoleDbEntity user,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An update for a camera that has no row changes nothing and raises no error.
          __updateAdapterOfSelectedFamilyRoleDbEntity.handle(user);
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
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released after endTransaction in finally, so the
        // shared statement returns for reuse even if the delete throws.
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

  @Override
  public Object load(final String cameraId,
      final Continuation<? super SelectedFamilyRoleDbEntity> continuation) {
    // The pooled query is bound here, before the coroutine runs, and released in the finally
    // inside call once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM SelectedFamilyRoleDB WHERE cameraId = ?", 1);
    int _argIndex = 1;
    // A null cameraId binds NULL, which `cameraId = NULL` never matches, so load then yields null.
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false means the read runs without a transaction; the CancellationSignal is handed to
    // CoroutinesRoom.execute.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<SelectedFamilyRoleDbEntity>() {
      @Override
      public SelectedFamilyRoleDbEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfFamilyRole = CursorUtil.getColumnIndexOrThrow(_cursor, "familyRole");
          final SelectedFamilyRoleDbEntity _result;
          // Only the first row is read and any further rows are ignored. With no row the result is
          // null, so callers must handle a camera with no selection.
          if(_cursor.moveToFirst()) {
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            final FamilyRole _tmpFamilyRole;
            // familyRole is read without an isNull check and passed to the mapper, which maps null
            // to null and throws on unrecognized text.
            _tmpFamilyRole = __FamilyRole_stringToEnum(_cursor.getString(_cursorIndexOfFamilyRole));
            _result = new SelectedFamilyRoleDbEntity(_tmpCameraId,_tmpFamilyRole);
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

  /**
   * Empty: this DAO needs no type converters supplied from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
