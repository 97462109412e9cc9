/*
 * Stores, reads and removes inspiring-phrase rows in the `UserInspiringPhraseDb` table, each keyed
 * by a string `dbRowId`. The constructor builds one insert adapter, one delete adapter, one update
 * adapter and one shared clear statement, all bound to the same `RoomDatabase`. Writes run through
 * `CoroutinesRoom.execute` inside an explicit begin/commit/end transaction. Reads bind their
 * arguments to a pooled `RoomSQLiteQuery`, run it, and map each cursor row into a
 * `UserInspiringPhrase` wrapped in a `UserInspiringPhraseDbEntity`, then close the cursor and
 * release the query in `finally`. `FamilyRole` is stored as text through a pair of converters, and
 * any text they do not recognise throws `IllegalArgumentException`.
 */
package com.teltavio.lollipop.data.room.dao;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.teltavio.lollipop.data.FamilyRole;
import com.teltavio.lollipop.data.UserInspiringPhrase;
import com.teltavio.lollipop.data.room.entity.UserInspiringPhraseDbEntity;
import androidx.room.util.DBUtil;
import androidx.room.CoroutinesRoom;

import kotlin.coroutines.Continuation;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserInspiringPhraseDao_Impl implements UserInspiringPhraseDao {
  // The one database handle used by every adapter, shared statement and query below, so all reads
  // and writes go to the same connection pool and transaction scope.
  private final RoomDatabase __db;
  
  // Binds an entity into all eight columns, with `dbRowId` at position 1 and the seven phrase
  // fields at positions 2 to 8, matching the column list in its `INSERT` text.
  private final EntityInsertionAdapter<UserInspiringPhraseDbEntity> __insertionAdapterOfUserInspiringPhraseDbEntity;
  
  // Binds only `dbRowId`, so a delete matches a row by that key alone and ignores the phrase
  // fields of the entity passed in.
  private final EntityDeletionOrUpdateAdapter<UserInspiringPhraseDbEntity> __deletionAdapterOfUserInspiringPhraseDbEntity;
  
  // Binds all eight columns for `SET` and binds `dbRowId` a second time at position 9 for the
  // `WHERE` clause.
  private final EntityDeletionOrUpdateAdapter<UserInspiringPhraseDbEntity> __updateAdapterOfUserInspiringPhraseDbEntity;
  
  // A reusable statement for deleting every row; it is acquired and released around each `clear`
  // call instead of being recompiled.
  private final SharedSQLiteStatement __preparedStmtOfClear;
  
  public UserInspiringPhraseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserInspiringPhraseDbEntity = new EntityInsertionAdapter<UserInspiringPhraseDbEntity>(__db) {
      @Override
      public String createQuery() {
        // With `INSERT OR REPLACE`, a row that conflicts on a key or unique constraint is replaced
        // instead of failing the insert.
        return "INSERT OR REPLACE INTO `UserInspiringPhraseDb` (`dbRowId`,`phraseId`,`familyRole`,`babyDaysLower`,`babyDaysUpper`,`serverUpdateAtSeconds`,`phraseEnglish`,`phraseTraditionalChinese`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInspiringPhraseDbEntity value) {
        // A null key is bound as SQL `NULL` rather than skipped, so positions 2 to 8 keep their
        // places.
        if (value.getDbRowId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbRowId());
        }
        // The nested phrase object is flattened into columns 2 to 8, so the table has no column
        // for the phrase object itself.
        final UserInspiringPhrase _tmpUserInspiringPhrase = value.getUserInspiringPhrase();
        if (_tmpUserInspiringPhrase != null) {
          if (_tmpUserInspiringPhrase.getPhraseId() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _tmpUserInspiringPhrase.getPhraseId());
          }
          if (_tmpUserInspiringPhrase.getFamilyRole() == null) {
            stmt.bindNull(3);
          } else {
            // The role is stored as text, not as an ordinal, so reordering the `FamilyRole`
            // constants does not change stored data; renaming or adding one needs matching cases
            // in both converters.
            stmt.bindString(3, __FamilyRole_enumToString(_tmpUserInspiringPhrase.getFamilyRole()));
          }
          stmt.bindLong(4, _tmpUserInspiringPhrase.getBabyDaysLower());
          stmt.bindLong(5, _tmpUserInspiringPhrase.getBabyDaysUpper());
          stmt.bindLong(6, _tmpUserInspiringPhrase.getServerUpdateAtSeconds());
          if (_tmpUserInspiringPhrase.getPhraseEnglish() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpUserInspiringPhrase.getPhraseEnglish());
          }
          if (_tmpUserInspiringPhrase.getPhraseTraditionalChinese() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpUserInspiringPhrase.getPhraseTraditionalChinese());
          }
        } else {
          // When the entity carries no phrase, every phrase column is written as `NULL` and the
          // row holds only its key.
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
        }
      }
    };
    this.__deletionAdapterOfUserInspiringPhraseDbEntity = new EntityDeletionOrUpdateAdapter<UserInspiringPhraseDbEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserInspiringPhraseDb` WHERE `dbRowId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInspiringPhraseDbEntity value) {
        if (value.getDbRowId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbRowId());
        }
      }
    };
    this.__updateAdapterOfUserInspiringPhraseDbEntity = new EntityDeletionOrUpdateAdapter<UserInspiringPhraseDbEntity>(__db) {
      @Override
      public String createQuery() {
        // `dbRowId` appears in both `SET` and `WHERE` with the same bound value, so an update
        // never moves a row to a new key. For example, an entity with key `a` binds `a` at
        // positions 1 and 9.
        return "UPDATE OR REPLACE `UserInspiringPhraseDb` SET `dbRowId` = ?,`phraseId` = ?,`familyRole` = ?,`babyDaysLower` = ?,`babyDaysUpper` = ?,`serverUpdateAtSeconds` = ?,`phraseEnglish` = ?,`phraseTraditionalChinese` = ? WHERE `dbRowId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInspiringPhraseDbEntity value) {
        if (value.getDbRowId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbRowId());
        }
        final UserInspiringPhrase _tmpUserInspiringPhrase = value.getUserInspiringPhrase();
        if (_tmpUserInspiringPhrase != null) {
          if (_tmpUserInspiringPhrase.getPhraseId() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _tmpUserInspiringPhrase.getPhraseId());
          }
          if (_tmpUserInspiringPhrase.getFamilyRole() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, __FamilyRole_enumToString(_tmpUserInspiringPhrase.getFamilyRole()));
          }
          stmt.bindLong(4, _tmpUserInspiringPhrase.getBabyDaysLower());
          stmt.bindLong(5, _tmpUserInspiringPhrase.getBabyDaysUpper());
          stmt.bindLong(6, _tmpUserInspiringPhrase.getServerUpdateAtSeconds());
          if (_tmpUserInspiringPhrase.getPhraseEnglish() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpUserInspiringPhrase.getPhraseEnglish());
          }
          if (_tmpUserInspiringPhrase.getPhraseTraditionalChinese() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpUserInspiringPhrase.getPhraseTraditionalChinese());
          }
        } else {
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
        }
        // This binds position 9 for the `WHERE` match; it must stay in step with position 1, or
        // the update would target a different row.
        if (value.getDbRowId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDbRowId());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no `WHERE` clause here, so this removes every row in the table.
        final String _query = "DELETE FROM UserInspiringPhraseDb";
        return _query;
      }
    };
  }

  // Maps each `FamilyRole` constant to text equal to its name, which is the exact form
  // `__FamilyRole_stringToEnum` expects. A constant with no case here throws when it is bound,
  // which aborts the write before anything is stored.
  private String __FamilyRole_enumToString(FamilyRole _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case UNKNOWN:
        return "UNKNOWN";
        case MOM:
        return "MOM";
        case DAD:
        return "DAD";
        case GRANDPA:
        return "GRANDPA";
        case GRANDMA:
        return "GRANDMA";
        default:
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  // Reverses `__FamilyRole_enumToString`. A null column value gives a null role. The match is
  // exact and case-sensitive, so `mom` or any unlisted text throws and fails the whole read.
  private FamilyRole __FamilyRole_stringToEnum(String _value) {
    if (_value == null) {
      return null;
    } else {switch(_value) {
      case "UNKNOWN": {
        return FamilyRole.UNKNOWN;
      }
        case "MOM": {
        return FamilyRole.MOM;
      }
        case "DAD": {
        return FamilyRole.DAD;
      }
        case "GRANDPA": {
        return FamilyRole.GRANDPA;
      }
        case "GRANDMA": {
        return FamilyRole.GRANDMA;
      }
        default: {
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
      }
    }
  }

  @Override
  public Object load(final String dbRowId, Continuation<? super UserInspiringPhraseDbEntity> continuation) {
    // A single-row lookup by key. If `dbRowId` is null it is bound as `NULL`, and `dbRowId = NULL`
    // is never true in SQL, so that call returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserInspiringPhraseDb WHERE dbRowId = ? ", 1);
    int _argIndex = 1;
    if (dbRowId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dbRowId);
    }
    // The signal is handed to `CoroutinesRoom.execute` so the running query can be cancelled along
    // with the calling coroutine. The `false` argument means the read does not run inside a
    // transaction.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserInspiringPhraseDbEntity>() {
      @Override
      public UserInspiringPhraseDbEntity call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once, before any row is read, so the column
          // order that `SELECT *` returns does not matter. A missing column throws here instead of
          // producing wrong values.
          final int _cursorIndexOfDbRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbRowId");
          final int _columnIndexOfPhraseId = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseId");
          final int _columnIndexOfFamilyRole = CursorUtil.getColumnIndexOrThrow(_cursor, "familyRole");
          final int _columnIndexOfBabyDaysLower = CursorUtil.getColumnIndexOrThrow(_cursor, "babyDaysLower");
          final int _columnIndexOfBabyDaysUpper = CursorUtil.getColumnIndexOrThrow(_cursor, "babyDaysUpper");
          final int _columnIndexOfServerUpdateAtSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "serverUpdateAtSeconds");
          final int _columnIndexOfPhraseEnglish = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseEnglish");
          final int _columnIndexOfPhraseTraditionalChinese = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseTraditionalChinese");
          final UserInspiringPhraseDbEntity _result;
          // Only the first matching row is used. Zero rows gives a null result rather than an
          // exception.
          if(_cursor.moveToFirst()) {
            final String _tmpDbRowId;
            if (_cursor.isNull(_cursorIndexOfDbRowId)) {
              _tmpDbRowId = null;
            } else {
              _tmpDbRowId = _cursor.getString(_cursorIndexOfDbRowId);
            }
            final UserInspiringPhrase _tmpUserInspiringPhrase;
            final String _tmpPhraseId;
            if (_cursor.isNull(_columnIndexOfPhraseId)) {
              _tmpPhraseId = null;
            } else {
              _tmpPhraseId = _cursor.getString(_columnIndexOfPhraseId);
            }
            final FamilyRole _tmpFamilyRole;
            // The raw string goes straight to the converter, so a null role column reads back as a
            // null role, while unknown text throws.
            _tmpFamilyRole = __FamilyRole_stringToEnum(_cursor.getString(_columnIndexOfFamilyRole));
            final int _tmpBabyDaysLower;
            _tmpBabyDaysLower = _cursor.getInt(_columnIndexOfBabyDaysLower);
            final int _tmpBabyDaysUpper;
            _tmpBabyDaysUpper = _cursor.getInt(_columnIndexOfBabyDaysUpper);
            final long _tmpServerUpdateAtSeconds;
            _tmpServerUpdateAtSeconds = _cursor.getLong(_columnIndexOfServerUpdateAtSeconds);
            final String _tmpPhraseEnglish;
            if (_cursor.isNull(_columnIndexOfPhraseEnglish)) {
              _tmpPhraseEnglish = null;
            } else {
              _tmpPhraseEnglish = _cursor.getString(_columnIndexOfPhraseEnglish);
            }
            final String _tmpPhraseTraditionalChinese;
            if (_cursor.isNull(_columnIndexOfPhraseTraditionalChinese)) {
              _tmpPhraseTraditionalChinese = null;
            } else {
              _tmpPhraseTraditionalChinese = _cursor.getString(_columnIndexOfPhraseTraditionalChinese);
            }
            // A phrase object is always built, even for a row written from a null phrase. Such a
            // row reads back as a phrase with null string fields, not as a null phrase.
            _tmpUserInspiringPhrase = new UserInspiringPhrase(_tmpPhraseId,_tmpFamilyRole,_tmpBabyDaysLower,_tmpBabyDaysUpper,_tmpServerUpdateAtSeconds,_tmpPhraseEnglish,_tmpPhraseTraditionalChinese);
            _result = new UserInspiringPhraseDbEntity(_tmpDbRowId,_tmpUserInspiringPhrase);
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

  @Override
  public Object loadAll(Continuation<? super List<UserInspiringPhraseDbEntity>> continuation) {
    // There is no `ORDER BY`, so the order of the returned list is whatever SQLite yields and
    // callers should not rely on it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserInspiringPhraseDb ", 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserInspiringPhraseDbEntity>>() {
      @Override
      public List<UserInspiringPhraseDbEntity> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfDbRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbRowId");
          final int _columnIndexOfPhraseId = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseId");
          final int _columnIndexOfFamilyRole = CursorUtil.getColumnIndexOrThrow(_cursor, "familyRole");
          final int _columnIndexOfBabyDaysLower = CursorUtil.getColumnIndexOrThrow(_cursor, "babyDaysLower");
          final int _columnIndexOfBabyDaysUpper = CursorUtil.getColumnIndexOrThrow(_cursor, "babyDaysUpper");
          final int _columnIndexOfServerUpdateAtSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "serverUpdateAtSeconds");
          final int _columnIndexOfPhraseEnglish = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseEnglish");
          final int _columnIndexOfPhraseTraditionalChinese = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseTraditionalChinese");
          // The list is presized to the row count. An empty table gives an empty list, never null.
          final List<UserInspiringPhraseDbEntity> _result = new ArrayList<UserInspiringPhraseDbEntity>(_cursor.getCount());
          // Each row is mapped the same way as in `load`. A bad role string in any single row
          // throws and discards the whole list.
          while(_cursor.moveToNext()) {
            final UserInspiringPhraseDbEntity _item;
            final String _tmpDbRowId;
            if (_cursor.isNull(_cursorIndexOfDbRowId)) {
              _tmpDbRowId = null;
            } else {
              _tmpDbRowId = _cursor.getString(_cursorIndexOfDbRowId);
            }
            final UserInspiringPhrase _tmpUserInspiringPhrase;
            final String _tmpPhraseId;
            if (_cursor.isNull(_columnIndexOfPhraseId)) {
              _tmpPhraseId = null;
            } else {
              _tmpPhraseId = _cursor.getString(_columnIndexOfPhraseId);
            }
            final FamilyRole _tmpFamilyRole;
            _tmpFamilyRole = __FamilyRole_stringToEnum(_cursor.getString(_columnIndexOfFamilyRole));
            final int _tmpBabyDaysLower;
            _tmpBabyDaysLower = _cursor.getInt(_columnIndexOfBabyDaysLower);
            final int _tmpBabyDaysUpper;
            _tmpBabyDaysUpper = _cursor.getInt(_columnIndexOfBabyDaysUpper);
            final long _tmpServerUpdateAtSeconds;
            _tmpServerUpdateAtSeconds = _cursor.getLong(_columnIndexOfServerUpdateAtSeconds);
            final String _tmpPhraseEnglish;
            if (_cursor.isNull(_columnIndexOfPhraseEnglish)) {
              _tmpPhraseEnglish = null;
            } else {
              _tmpPhraseEnglish = _cursor.getString(_columnIndexOfPhraseEnglish);
            }
            final String _tmpPhraseTraditionalChinese;
            if (_cursor.isNull(_columnIndexOfPhraseTraditionalChinese)) {
              _tmpPhraseTraditionalChinese = null;
            } else {
              _tmpPhraseTraditionalChinese = _cursor.getString(_columnIndexOfPhraseTraditionalChinese);
            }
            _tmpUserInspiringPhrase = new UserInspiringPhrase(_tmpPhraseId,_tmpFamilyRole,_tmpBabyDaysLower,_tmpBabyDaysUpper,_tmpServerUpdateAtSeconds,_tmpPhraseEnglish,_tmpPhraseTraditionalChinese);
            _item = new UserInspiringPhraseDbEntity(_tmpDbRowId,_tmpUserInspiringPhrase);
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

  @Override
  public Object loadAllBy(final FamilyRole familyRole, final int babyDays,
      Continuation<? super List<UserInspiringPhraseDbEntity>> continuation) {
    // This selects rows whose half-open range covers `babyDays`: `babyDaysLower <= babyDays <
    // babyDaysUpper`. For example, a row with lower 0 and upper 30 matches 0 and 29 but not 30. A
    // null `familyRole` binds `NULL`, which matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserInspiringPhraseDb WHERE familyRole = ? AND babyDaysLower <= ? AND babyDaysUpper > ? ", 3);
    int _argIndex = 1;
    if (familyRole == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, __FamilyRole_enumToString(familyRole));
    }
    // The same `babyDays` value fills both range placeholders, at position 2 for the lower bound
    // and position 3 for the upper bound.
    _argIndex = 2;
    _statement.bindLong(_argIndex, babyDays);
    _argIndex = 3;
    _statement.bindLong(_argIndex, babyDays);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserInspiringPhraseDbEntity>>() {
      @Override
      public List<UserInspiringPhraseDbEntity> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfDbRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbRowId");
          final int _columnIndexOfPhraseId = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseId");
          final int _columnIndexOfFamilyRole = CursorUtil.getColumnIndexOrThrow(_cursor, "familyRole");
          final int _columnIndexOfBabyDaysLower = CursorUtil.getColumnIndexOrThrow(_cursor, "babyDaysLower");
          final int _columnIndexOfBabyDaysUpper = CursorUtil.getColumnIndexOrThrow(_cursor, "babyDaysUpper");
          final int _columnIndexOfServerUpdateAtSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "serverUpdateAtSeconds");
          final int _columnIndexOfPhraseEnglish = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseEnglish");
          final int _columnIndexOfPhraseTraditionalChinese = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseTraditionalChinese");
          // The loop below repeats the per-row mapping of `loadAll`. Results that are valid for
          // the same day but have different roles are never mixed, because the role filter runs in
          // SQL.
          final List<UserInspiringPhraseDbEntity> _result = new ArrayList<UserInspiringPhraseDbEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserInspiringPhraseDbEntity _item;
            final String _tmpDbRowId;
            if (_cursor.isNull(_cursorIndexOfDbRowId)) {
              _tmpDbRowId = null;
            } else {
              _tmpDbRowId = _cursor.getString(_cursorIndexOfDbRowId);
            }
            final UserInspiringPhrase _tmpUserInspiringPhrase;
            final String _tmpPhraseId;
            if (_cursor.isNull(_columnIndexOfPhraseId)) {
              _tmpPhraseId = null;
            } else {
              _tmpPhraseId = _cursor.getString(_columnIndexOfPhraseId);
            }
            final FamilyRole _tmpFamilyRole;
            _tmpFamilyRole = __FamilyRole_stringToEnum(_cursor.getString(_columnIndexOfFamilyRole));
            final int _tmpBabyDaysLower;
            _tmpBabyDaysLower = _cursor.getInt(_columnIndexOfBabyDaysLower);
            final int _tmpBabyDaysUpper;
            _tmpBabyDaysUpper = _cursor.getInt(_columnIndexOfBabyDaysUpper);
            final long _tmpServerUpdateAtSeconds;
            _tmpServerUpdateAtSeconds = _cursor.getLong(_columnIndexOfServerUpdateAtSeconds);
            final String _tmpPhraseEnglish;
            if (_cursor.isNull(_columnIndexOfPhraseEnglish)) {
              _tmpPhraseEnglish = null;
            } else {
              _tmpPhraseEnglish = _cursor.getString(_columnIndexOfPhraseEnglish);
            }
            final String _tmpPhraseTraditionalChinese;
            if (_cursor.isNull(_columnIndexOfPhraseTraditionalChinese)) {
              _tmpPhraseTraditionalChinese = null;
            } else {
              _tmpPhraseTraditionalChinese = _cursor.getString(_columnIndexOfPhraseTraditionalChinese);
            }
            _tmpUserInspiringPhrase = new UserInspiringPhrase(_tmpPhraseId,_tmpFamilyRole,_tmpBabyDaysLower,_tmpBabyDaysUpper,_tmpServerUpdateAtSeconds,_tmpPhraseEnglish,_tmpPhraseTraditionalChinese);
            _item = new UserInspiringPhraseDbEntity(_tmpDbRowId,_tmpUserInspiringPhrase);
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

  // This DAO's columns are all plain text or numbers handled by the private converters, so no
  // external type converters are declared.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object clear(Continuation<? super Unit> continuation) {
    // The `true` argument runs this work on Room's transaction executor. Inside it the shared
    // statement is acquired first and is always handed back in `finally`, even when the delete
    // throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
          // The count of deleted rows is discarded, so clearing an already empty table completes
          // normally.
          _stmt.executeUpdateDelete();
          // The transaction commits only when this runs before `endTransaction`. If the delete
          // throws, it is skipped and `endTransaction` rolls the change back.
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
  public Object delete(final UserInspiringPhraseDbEntity entity,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        __db.beginTransaction();
        try {
          // The count of affected rows from `handle` is ignored, so deleting an entity whose key
          // matches no row finishes without error.
          __deletionAdapterOfUserInspiringPhraseDbEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final UserInspiringPhraseDbEntity entity,
      Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() {
        __db.beginTransaction();
        try {
          // The returned value is SQLite's internal row id of the written row, not the string
          // `dbRowId`. Room's insertion adapter returns -1 when no row was inserted.
          long _result = __insertionAdapterOfUserInspiringPhraseDbEntity.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertAll(final List<UserInspiringPhraseDbEntity> entityList,
      Continuation<? super List<Long>> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() {
        __db.beginTransaction();
        try {
          // All inserts share one transaction, so a failure partway through rolls back the earlier
          // ones. The ids come back in the same order as `entityList`.
          List<Long> _result = __insertionAdapterOfUserInspiringPhraseDbEntity.insertAndReturnIdsList(entityList);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final UserInspiringPhraseDbEntity entity,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        __db.beginTransaction();
        try {
          // Because the update uses `OR REPLACE`, a conflict with another row's unique column
          // replaces that row instead of failing. An entity whose key matches no row changes
          // nothing.
          __updateAdapterOfUserInspiringPhraseDbEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }
}
