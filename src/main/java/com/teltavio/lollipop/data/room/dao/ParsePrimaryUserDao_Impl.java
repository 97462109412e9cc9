/*
 * Stores ParsePrimaryUserDbEntity rows in the ParsePrimaryUserDB table through Room. Each row
 * holds an objectId key, a role and a ParsePrimaryUser serialized to text. Insert, update and
 * delete each bind an entity's fields into a statement built once in the constructor. Each of
 * them, and clear, runs inside a write transaction through CoroutinesRoom.execute, so callers
 * suspend instead of blocking. The role enum is stored as its constant name by a pair of private
 * switch mappers, and the user object passes through the shared type converter in both directions.
 * loadAll reads the rows with a given role back into entities.
 */
package com.teltavio.lollipop.data.room.dao;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.teltavio.lollipop.data.ParsePrimaryUser;
import com.teltavio.lollipop.data.room.entity.ParsePrimaryUserDbEntity;
import com.teltavio.lollipop.data.room.typeconverters.ParsePrimaryUserTypeConverter;
import androidx.room.CoroutinesRoom;
import androidx.room.util.DBUtil;

import kotlin.coroutines.Continuation;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;

public final class ParsePrimaryUserDao_Impl implements ParsePrimaryUserDao {
  /**
   * One converter instance serves the insert and update bind methods and loadAll, so text written
   * for a ParsePrimaryUser is read back by the reverse method of the same converter.
   */
  private final ParsePrimaryUserTypeConverter __parsePrimaryUserTypeConverter = new ParsePrimaryUserTypeConverter();

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ParsePrimaryUserDbEntity> __insertionAdapterOfParsePrimaryUserDbEntity;

  private final EntityDeletionOrUpdateAdapter<ParsePrimaryUserDbEntity> __deletionAdapterOfParsePrimaryUserDbEntity;

  private final EntityDeletionOrUpdateAdapter<ParsePrimaryUserDbEntity> __updateAdapterOfParsePrimaryUserDbEntity;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ParsePrimaryUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE means an insert that conflicts with an existing row's key or unique constraint
    // replaces that row instead of failing. The three placeholders are bound in column order:
    // objectId, role, parsePrimaryUser.
    this.__insertionAdapterOfParsePrimaryUserDbEntity = new EntityInsertionAdapter<ParsePrimaryUserDbEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ParsePrimaryUserDB` (`objectId`,`role`,`parsePrimaryUser`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParsePrimaryUserDbEntity value) {
        // Each nullable field is checked first and bound with bindNull, because Android's
        // bindString does not accept a null value.
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
        if (value.getRole() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, __Role_enumToString(value.getRole()));
        }
        // The converter's result decides between NULL and text, so if the converter returns null,
        // NULL is stored.
        final String _tmp = __parsePrimaryUserTypeConverter.fromParsePrimaryUserToString(value.getParsePrimaryUser());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    // Deletion matches on objectId only; the entity's role and user fields are ignored. A null
    // objectId binds NULL, and since `= NULL` is never true in SQL, nothing is deleted.
    this.__deletionAdapterOfParsePrimaryUserDbEntity = new EntityDeletionOrUpdateAdapter<ParsePrimaryUserDbEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ParsePrimaryUserDB` WHERE `objectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParsePrimaryUserDbEntity value) {
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
      }
    };
    // OR ABORT makes a constraint conflict fail this statement. The WHERE placeholder repeats
    // objectId, so an update rewrites only the row whose key equals the entity's own objectId.
    this.__updateAdapterOfParsePrimaryUserDbEntity = new EntityDeletionOrUpdateAdapter<ParsePrimaryUserDbEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ParsePrimaryUserDB` SET `objectId` = ?,`role` = ?,`parsePrimaryUser` = ? WHERE `objectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ParsePrimaryUserDbEntity value) {
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
        if (value.getRole() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, __Role_enumToString(value.getRole()));
        }
        final String _tmp = __parsePrimaryUserTypeConverter.fromParsePrimaryUserToString(value.getParsePrimaryUser());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // Parameter 4 is the WHERE key, bound again from the same getter as parameter 1.
        if (value.getObjectId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getObjectId());
        }
      }
    };
    // Prepared once and reused by clear(); it has no WHERE, so it removes every row whatever its
    // role.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ParsePrimaryUserDB";
        return _query;
      }
    };
  }

  /**
   * Maps each Role constant to its own name for the role column; __Role_stringToEnum is its exact
   * inverse, so both switches must list the same constants. A Role constant missing here reaches
   * default and throws IllegalArgumentException, failing the whole write or query.
   */
  private String __Role_enumToString(ParsePrimaryUser.Role _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case Unknown: return "Unknown";
        case Main: return "Main";
        default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }
  }

  /**
   * Turns stored text back into a Role. Null stays null, and any text other than the two known
   * names throws, which makes the whole loadAll call fail.
   */
  private ParsePrimaryUser.Role __Role_stringToEnum(String _value) {
    if (_value == null) {
      return null;
    } else {
      switch (_value) {
        case "Unknown": return ParsePrimaryUser.Role.Unknown;
        case "Main": return ParsePrimaryUser.Role.Main;
        default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }

  @Override
  public Object insert(final ParsePrimaryUserDbEntity user,
      final Continuation<? super Long> continuation) {
    // true makes this a transactional write. The begin, setTransactionSuccessful and end sequence
    // commits only if insertAndReturnId returns without throwing; otherwise endTransaction rolls
    // back.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfParsePrimaryUserDbEntity.insertAndReturnId(user);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final ParsePrimaryUserDbEntity user, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity and runs the DELETE. Its affected-row count is dropped, so
          // deleting an entity with no matching row completes normally.
          __deletionAdapterOfParsePrimaryUserDbEntity.handle(user);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final ParsePrimaryUserDbEntity user, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An entity whose objectId matches no row updates nothing and raises no error.
          __updateAdapterOfParsePrimaryUserDbEntity.handle(user);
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
        // The shared statement is acquired before the transaction and released in finally after
        // endTransaction, so it returns for reuse whether the delete succeeds or throws.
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
  public Object loadAll(final ParsePrimaryUser.Role role,
      final Continuation<? super List<ParsePrimaryUserDbEntity>> continuation) {
    // The pooled query has one bind slot for the role. It is bound here, before the coroutine
    // runs, and released in the finally inside call once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ParsePrimaryUserDB WHERE role = ?", 1);
    int _argIndex = 1;
    // A null role binds NULL, and because `role = NULL` is never true in SQL, the result is then
    // an empty list.
    if (role == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, __Role_enumToString(role));
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false means the read runs without a transaction; the CancellationSignal is handed to
    // CoroutinesRoom.execute.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ParsePrimaryUserDbEntity>>() {
      @Override
      public List<ParsePrimaryUserDbEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column indexes are looked up by name once, before the loop; a missing column throws.
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
          final int _cursorIndexOfParsePrimaryUser = CursorUtil.getColumnIndexOrThrow(_cursor, "parsePrimaryUser");
          // Sized from the cursor's row count. With no matching rows the loop never runs and an
          // empty list is returned, not null.
          final List<ParsePrimaryUserDbEntity> _result = new ArrayList<ParsePrimaryUserDbEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ParsePrimaryUserDbEntity _item;
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            }
            final ParsePrimaryUser.Role _tmpRole;
            // The role text has no isNull check here; it goes straight to __Role_stringToEnum,
            // which maps null to null and throws on unknown names.
            _tmpRole = __Role_stringToEnum(_cursor.getString(_cursorIndexOfRole));
            final ParsePrimaryUser _tmpParsePrimaryUser;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfParsePrimaryUser)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfParsePrimaryUser);
            }
            // The converter gets null for a NULL column and decides what that becomes.
            _tmpParsePrimaryUser = __parsePrimaryUserTypeConverter.fromStringToParsePrimaryUser(_tmp);
            _item = new ParsePrimaryUserDbEntity(_tmpObjectId,_tmpRole,_tmpParsePrimaryUser);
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
   * Empty list: no converter has to be supplied to this DAO from outside, since it creates the one
   * it uses in its own field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
