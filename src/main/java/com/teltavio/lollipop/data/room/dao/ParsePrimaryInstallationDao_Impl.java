/*
 * Keeps ParsePrimaryInstallation objects in the ParsePrimaryInstallationDb table keyed by dbId,
 * storing each object as a single string column through the type converter field. The constructor
 * builds adapters for a plain insert, a delete by dbId, an update by dbId, an insert-plus-update
 * pair for upsert, and a full-table clear, all bound to the one RoomDatabase. Each write method
 * runs its adapter inside a transaction that the callable opens and closes in finally, dispatched
 * by CoroutinesRoom. load reads at most one row by dbId outside a transaction and gives null when
 * nothing matches.
 */
package com.teltavio.lollipop.data.room.dao;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.teltavio.lollipop.data.ParsePrimaryInstallation;
import com.teltavio.lollipop.data.room.entity.ParsePrimaryInstallationDbEntity;
import com.teltavio.lollipop.data.room.typeconverters.ParsePrimaryInstallationTypeConverter;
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
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ParsePrimaryInstallationDao_Impl implements ParsePrimaryInstallationDao {
  // Database shared by every adapter and statement below and used to open each write's
  // transaction.
  private final RoomDatabase __db;

  // Plain insert: unlike upsert, it does not recover when the dbId already exists.
  private final EntityInsertionAdapter<ParsePrimaryInstallationDbEntity> __insertionAdapterOfParsePrimaryInstallationDbEntity;

  // Deletes by dbId only; the stored installation string plays no part in the match.
  private final EntityDeletionOrUpdateAdapter<ParsePrimaryInstallationDbEntity> __deletionAdapterOfParsePrimaryInstallationDbEntity;

  // Update keyed on dbId; an entity whose dbId has no row updates nothing and raises no error.
  private final EntityDeletionOrUpdateAdapter<ParsePrimaryInstallationDbEntity> __updateAdapterOfParsePrimaryInstallationDbEntity;

  // Single compiled statement reused by clear; acquire and release must be paired.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Tries the insert first and, on a unique-key conflict, runs the update for the same entity.
  private final EntityUpsertionAdapter<ParsePrimaryInstallationDbEntity> __upsertionAdapterOfParsePrimaryInstallationDbEntity;

  // One converter instance used both when binding and when reading, keeping the stored string
  // format consistent.
  private final ParsePrimaryInstallationTypeConverter __parsePrimaryInstallationTypeConverter = new ParsePrimaryInstallationTypeConverter();

  public ParsePrimaryInstallationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfParsePrimaryInstallationDbEntity = new EntityInsertionAdapter<ParsePrimaryInstallationDbEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT is the declared default strategy: insert() on an existing dbId fails. Only
        // upsert() replaces that row, by updating it in place.
        return "INSERT OR ABORT INTO `ParsePrimaryInstallationDb` (`dbId`,`parsePrimaryInstallation`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParsePrimaryInstallationDbEntity value) {
        if (value.getDbId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbId());
        }
        // The whole installation object becomes one string column; a null from the converter is
        // stored as NULL.
        final String _tmp = __parsePrimaryInstallationTypeConverter.fromParsePrimaryInstallationToString(value.getParsePrimaryInstallation());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__deletionAdapterOfParsePrimaryInstallationDbEntity = new EntityDeletionOrUpdateAdapter<ParsePrimaryInstallationDbEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ParsePrimaryInstallationDb` WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParsePrimaryInstallationDbEntity value) {
        // A null dbId binds NULL, which never equals any key in SQL, so the delete removes
        // nothing.
        if (value.getDbId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbId());
        }
      }
    };
    this.__updateAdapterOfParsePrimaryInstallationDbEntity = new EntityDeletionOrUpdateAdapter<ParsePrimaryInstallationDbEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure during the update throw rather than be skipped.
        return "UPDATE OR ABORT `ParsePrimaryInstallationDb` SET `dbId` = ?,`parsePrimaryInstallation` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParsePrimaryInstallationDbEntity value) {
        if (value.getDbId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbId());
        }
        final String _tmp = __parsePrimaryInstallationTypeConverter.fromParsePrimaryInstallationToString(value.getParsePrimaryInstallation());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // Parameter 3 is the WHERE key and repeats the dbId bound to parameter 1, so the row keeps
        // its key and only the installation column changes.
        if (value.getDbId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDbId());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ParsePrimaryInstallationDb";
        return _query;
      }
    };
    this.__upsertionAdapterOfParsePrimaryInstallationDbEntity = new EntityUpsertionAdapter<ParsePrimaryInstallationDbEntity>(new EntityInsertionAdapter<ParsePrimaryInstallationDbEntity>(__db) {
      @Override
      public String createQuery() {
        // With no conflict clause a duplicate dbId raises a constraint error, which the upsertion
        // adapter takes as the cue to run the update below.
        return "INSERT INTO `ParsePrimaryInstallationDb` (`dbId`,`parsePrimaryInstallation`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParsePrimaryInstallationDbEntity value) {
        if (value.getDbId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbId());
        }
        final String _tmp = __parsePrimaryInstallationTypeConverter.fromParsePrimaryInstallationToString(value.getParsePrimaryInstallation());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<ParsePrimaryInstallationDbEntity>(__db) {
      @Override
      public String createQuery() {
        // Same binding as the standalone update adapter: parameter 3 is the WHERE key and repeats
        // parameter 1.
        return "UPDATE `ParsePrimaryInstallationDb` SET `dbId` = ?,`parsePrimaryInstallation` = ? WHERE `dbId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParsePrimaryInstallationDbEntity value) {
        if (value.getDbId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbId());
        }
        final String _tmp = __parsePrimaryInstallationTypeConverter.fromParsePrimaryInstallationToString(value.getParsePrimaryInstallation());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getDbId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDbId());
        }
      }
    });
  }

  @Override
  public Object insert(final ParsePrimaryInstallationDbEntity user,
      Continuation<? super Long> $completion) {
    // insertAndReturnId yields the Long for the new row; a duplicate dbId throws instead, and
    // endTransaction then rolls back.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfParsePrimaryInstallationDbEntity.insertAndReturnId(user);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final ParsePrimaryInstallationDbEntity user,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds only the dbId and executes the delete; the affected-row count is dropped.
          __deletionAdapterOfParsePrimaryInstallationDbEntity.handle(user);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final ParsePrimaryInstallationDbEntity user,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs the UPDATE OR ABORT for the entity's dbId inside the transaction; a missing row
          // is not an error.
          __updateAdapterOfParsePrimaryInstallationDbEntity.handle(user);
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
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is released after endTransaction in finally, so it is returned even
        // when the delete throws.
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
  public Object load(final String dbId,
      Continuation<? super ParsePrimaryInstallationDbEntity> $completion) {
    // Bound on the calling thread before scheduling; the pooled query returns to Room in the
    // callable's finally block.
    final String _sql = "SELECT * FROM ParsePrimaryInstallationDb WHERE dbId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dbId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dbId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ParsePrimaryInstallationDbEntity>() {
      @Override
      public ParsePrimaryInstallationDbEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // getColumnIndexOrThrow fails at once if either expected column is absent from the
          // result.
          final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbId");
          final int _cursorIndexOfParsePrimaryInstallation = CursorUtil.getColumnIndexOrThrow(_cursor, "parsePrimaryInstallation");
          final ParsePrimaryInstallationDbEntity _result;
          // Only the first row is read, and no matching row yields null.
          if(_cursor.moveToFirst()) {
            final String _tmpDbId;
            if (_cursor.isNull(_cursorIndexOfDbId)) {
              _tmpDbId = null;
            } else {
              _tmpDbId = _cursor.getString(_cursorIndexOfDbId);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfParsePrimaryInstallation)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfParsePrimaryInstallation);
            }
            // The converter turns the stored string, which may be null, back into the installation
            // object.
            final ParsePrimaryInstallation _tmpParsePrimaryInstallation = __parsePrimaryInstallationTypeConverter.fromStringToParsePrimaryInstallation(_tmp);
            _result = new ParsePrimaryInstallationDbEntity(_tmpDbId,_tmpParsePrimaryInstallation);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Cursor and pooled query are released whether the mapping succeeds or throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsert(final ParsePrimaryInstallationDbEntity user,
      Continuation<? super Unit> $completion) {
    // upsert keeps no row id, so callers learn only whether it completed or threw.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __upsertionAdapterOfParsePrimaryInstallationDbEntity.upsert(user);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // No converter classes are listed; the installation converter is created directly as a field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
