/*
 * Stores and reads saved-phrase records in the SQLite table UserSavedPhraseDb through the Room
 * library, exposing each operation as a suspending call that resolves through a Continuation.
 * Writes flatten an entity's row id and its nested UserSavedPhrase into eight positional
 * parameters. Reads rebuild that nested object column by column from a cursor. Family roles are
 * kept as their upper-case constant names by two private converters, and every bind or read of
 * that column goes through them. Each public call hands a Callable to CoroutinesRoom.execute, and
 * every write wraps its statement in an explicit transaction that commits only when the statement
 * returns normally.
 */
package com.teltavio.lollipop.data.room.dao;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import app.camera.dialog.AppUtils;

import com.teltavio.lollipop.data.FamilyRole;
import com.teltavio.lollipop.data.UserSavedPhrase;
import com.teltavio.lollipop.data.room.entity.UserSavedPhraseDbEntity;
import androidx.room.util.DBUtil;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class UserSavedPhraseDao_Impl implements UserSavedPhraseDao {
  /**
   * Database handle shared by every adapter and prepared statement built in the constructor; all
   * queries and transactions below run against it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a full row with INSERT OR REPLACE, so an insert that hits a uniqueness conflict removes
   * the conflicting row and writes the new one instead of failing; used by insert and insertAll.
   */
  private final EntityInsertionAdapter<UserSavedPhraseDbEntity> __insertionAdapterOfUserSavedPhraseDbEntity;

  /**
   * Deletes by dbRowId alone; no other field of the entity is read when binding.
   */
  private final EntityDeletionOrUpdateAdapter<UserSavedPhraseDbEntity> __deletionAdapterOfUserSavedPhraseDbEntity;

  /**
   * Rewrites every column of the row whose dbRowId matches the entity's; the OR REPLACE clause
   * lets a row that conflicts with the new values be removed rather than failing the update.
   */
  private final EntityDeletionOrUpdateAdapter<UserSavedPhraseDbEntity> __updateAdapterOfUserSavedPhraseDbEntity;

  /**
   * Reusable statement for deleteAllBy; a caller acquires it, binds the camera id, runs it, and
   * releases it so the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBy;

  /**
   * Reusable statement for clear; it has no parameters to bind.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Pairs a plain INSERT, which has no conflict clause, with a plain UPDATE, so a conflicting
   * insert fails and the update half can take over.
   */
  private final EntityUpsertionAdapter<UserSavedPhraseDbEntity> __upsertionAdapterOfUserSavedPhraseDbEntity;

  /**
   * Stores the database and builds the adapters and statements; no SQL is run here.
   */
  public UserSavedPhraseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserSavedPhraseDbEntity = new EntityInsertionAdapter<UserSavedPhraseDbEntity>(__db) {
      @Override
      public String createQuery() {
        // Parameter positions 1 to 8 follow this column order, and the bind method below must fill
        // them in the same order.
        return "INSERT OR REPLACE INTO `UserSavedPhraseDb` (`dbRowId`,`cameraId`,`userId`,`phraseId`,`familyRole`,`isLike`,`serverSavedAtSeconds`,`pendingSavedAtSeconds`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, final UserSavedPhraseDbEntity entity) {
        if (entity.getDbRowId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDbRowId());
        }
        // The nested phrase supplies columns 2 to 8, while the row id comes from the outer entity.
        final UserSavedPhrase _userSavedPhrase = entity.getUserSavedPhrase();
        if (_userSavedPhrase != null) {
          if (_userSavedPhrase.getCameraId() == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, _userSavedPhrase.getCameraId());
          }
          if (_userSavedPhrase.getUserId() == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, _userSavedPhrase.getUserId());
          }
          if (_userSavedPhrase.getPhraseId() == null) {
            statement.bindNull(4);
          } else {
            statement.bindString(4, _userSavedPhrase.getPhraseId());
          }
          if (_userSavedPhrase.getFamilyRole() == null) {
            statement.bindNull(5);
          } else {
            // Stores the role by name; for example, FamilyRole.MOM is written as the text "MOM",
            // and reads map the same text back.
            statement.bindString(5, __FamilyRole_enumToString(_userSavedPhrase.getFamilyRole()));
          }
          // SQLite has no boolean type, so true is stored as 1 and false as 0; reads treat any
          // non-zero value as true.
          final int _tmp = _userSavedPhrase.isLike() ? 1 : 0;
          statement.bindLong(6, _tmp);
          // serverSavedAtSeconds is a primitive long and is always bound as a number, while
          // pendingSavedAtSeconds is a nullable Long whose absence is stored as NULL.
          statement.bindLong(7, _userSavedPhrase.getServerSavedAtSeconds());
          if (_userSavedPhrase.getPendingSavedAtSeconds() == null) {
            statement.bindNull(8);
          } else {
            statement.bindLong(8, _userSavedPhrase.getPendingSavedAtSeconds());
          }
        } else {
          // With no nested phrase, only the id carries a value, and columns 2 to 8 are all NULL,
          // including isLike and serverSavedAtSeconds.
          statement.bindNull(2);
          statement.bindNull(3);
          statement.bindNull(4);
          statement.bindNull(5);
          statement.bindNull(6);
          statement.bindNull(7);
          statement.bindNull(8);
        }
      }
    };
    this.__deletionAdapterOfUserSavedPhraseDbEntity = new EntityDeletionOrUpdateAdapter<UserSavedPhraseDbEntity>(__db) {
      @Override
      public String createQuery() {
        // With a null dbRowId the comparison "= NULL" is never true in SQL, so nothing is deleted.
        return "DELETE FROM `UserSavedPhraseDb` WHERE `dbRowId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, final UserSavedPhraseDbEntity entity) {
        if (entity.getDbRowId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDbRowId());
        }
      }
    };
    this.__updateAdapterOfUserSavedPhraseDbEntity = new EntityDeletionOrUpdateAdapter<UserSavedPhraseDbEntity>(__db) {
      @Override
      public String createQuery() {
        // Nine parameters: eight for the SET list in column order, and a ninth for the WHERE
        // clause.
        return "UPDATE OR REPLACE `UserSavedPhraseDb` SET `dbRowId` = ?,`cameraId` = ?,`userId` = ?,`phraseId` = ?,`familyRole` = ?,`isLike` = ?,`serverSavedAtSeconds` = ?,`pendingSavedAtSeconds` = ? WHERE `dbRowId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, final UserSavedPhraseDbEntity entity) {
        if (entity.getDbRowId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDbRowId());
        }
        final UserSavedPhrase _userSavedPhrase = entity.getUserSavedPhrase();
        if (_userSavedPhrase != null) {
          if (_userSavedPhrase.getCameraId() == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, _userSavedPhrase.getCameraId());
          }
          if (_userSavedPhrase.getUserId() == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, _userSavedPhrase.getUserId());
          }
          if (_userSavedPhrase.getPhraseId() == null) {
            statement.bindNull(4);
          } else {
            statement.bindString(4, _userSavedPhrase.getPhraseId());
          }
          if (_userSavedPhrase.getFamilyRole() == null) {
            statement.bindNull(5);
          } else {
            statement.bindString(5, __FamilyRole_enumToString(_userSavedPhrase.getFamilyRole()));
          }
          final int _tmp = _userSavedPhrase.isLike() ? 1 : 0;
          statement.bindLong(6, _tmp);
          statement.bindLong(7, _userSavedPhrase.getServerSavedAtSeconds());
          if (_userSavedPhrase.getPendingSavedAtSeconds() == null) {
            statement.bindNull(8);
          } else {
            statement.bindLong(8, _userSavedPhrase.getPendingSavedAtSeconds());
          }
        } else {
          statement.bindNull(2);
          statement.bindNull(3);
          statement.bindNull(4);
          statement.bindNull(5);
          statement.bindNull(6);
          statement.bindNull(7);
          statement.bindNull(8);
        }
        // Position 9 repeats the id bound at position 1, so an update never moves a row to a
        // different id. For example, an entity with id "a" runs SET dbRowId = "a" ... WHERE
        // dbRowId = "a".
        if (entity.getDbRowId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDbRowId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllBy = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches every row for one camera; the statement is reused across calls and rebound each
        // time.
        final String _query = "DELETE FROM UserSavedPhraseDb WHERE cameraId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row in the table.
        final String _query = "DELETE FROM UserSavedPhraseDb";
        return _query;
      }
    };
    this.__upsertionAdapterOfUserSavedPhraseDbEntity = new EntityUpsertionAdapter<UserSavedPhraseDbEntity>(new EntityInsertionAdapter<UserSavedPhraseDbEntity>(__db) {
      @Override
      public String createQuery() {
        // Insert half of the upsert: the same eight-column layout as the standalone insert, but
        // without OR REPLACE, so a key conflict raises an error instead of deleting the old row.
        return "INSERT INTO `UserSavedPhraseDb` (`dbRowId`,`cameraId`,`userId`,`phraseId`,`familyRole`,`isLike`,`serverSavedAtSeconds`,`pendingSavedAtSeconds`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, final UserSavedPhraseDbEntity entity) {
        if (entity.getDbRowId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDbRowId());
        }
        final UserSavedPhrase _userSavedPhrase = entity.getUserSavedPhrase();
        if (_userSavedPhrase != null) {
          if (_userSavedPhrase.getCameraId() == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, _userSavedPhrase.getCameraId());
          }
          if (_userSavedPhrase.getUserId() == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, _userSavedPhrase.getUserId());
          }
          if (_userSavedPhrase.getPhraseId() == null) {
            statement.bindNull(4);
          } else {
            statement.bindString(4, _userSavedPhrase.getPhraseId());
          }
          if (_userSavedPhrase.getFamilyRole() == null) {
            statement.bindNull(5);
          } else {
            statement.bindString(5, __FamilyRole_enumToString(_userSavedPhrase.getFamilyRole()));
          }
          final int _tmp = _userSavedPhrase.isLike() ? 1 : 0;
          statement.bindLong(6, _tmp);
          statement.bindLong(7, _userSavedPhrase.getServerSavedAtSeconds());
          if (_userSavedPhrase.getPendingSavedAtSeconds() == null) {
            statement.bindNull(8);
          } else {
            statement.bindLong(8, _userSavedPhrase.getPendingSavedAtSeconds());
          }
        } else {
          statement.bindNull(2);
          statement.bindNull(3);
          statement.bindNull(4);
          statement.bindNull(5);
          statement.bindNull(6);
          statement.bindNull(7);
          statement.bindNull(8);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<UserSavedPhraseDbEntity>(__db) {
      // Update half of the upsert: the same nine-parameter layout as the standalone update, but
      // without OR REPLACE.
      @Override
      public String createQuery() {
        return "UPDATE `UserSavedPhraseDb` SET `dbRowId` = ?,`cameraId` = ?,`userId` = ?,`phraseId` = ?,`familyRole` = ?,`isLike` = ?,`serverSavedAtSeconds` = ?,`pendingSavedAtSeconds` = ? WHERE `dbRowId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, final UserSavedPhraseDbEntity entity) {
        if (entity.getDbRowId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDbRowId());
        }
        final UserSavedPhrase _userSavedPhrase = entity.getUserSavedPhrase();
        if (_userSavedPhrase != null) {
          if (_userSavedPhrase.getCameraId() == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, _userSavedPhrase.getCameraId());
          }
          if (_userSavedPhrase.getUserId() == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, _userSavedPhrase.getUserId());
          }
          if (_userSavedPhrase.getPhraseId() == null) {
            statement.bindNull(4);
          } else {
            statement.bindString(4, _userSavedPhrase.getPhraseId());
          }
          if (_userSavedPhrase.getFamilyRole() == null) {
            statement.bindNull(5);
          } else {
            statement.bindString(5, __FamilyRole_enumToString(_userSavedPhrase.getFamilyRole()));
          }
          final int _tmp = _userSavedPhrase.isLike() ? 1 : 0;
          statement.bindLong(6, _tmp);
          statement.bindLong(7, _userSavedPhrase.getServerSavedAtSeconds());
          if (_userSavedPhrase.getPendingSavedAtSeconds() == null) {
            statement.bindNull(8);
          } else {
            statement.bindLong(8, _userSavedPhrase.getPendingSavedAtSeconds());
          }
        } else {
          statement.bindNull(2);
          statement.bindNull(3);
          statement.bindNull(4);
          statement.bindNull(5);
          statement.bindNull(6);
          statement.bindNull(7);
          statement.bindNull(8);
        }
        if (entity.getDbRowId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDbRowId());
        }
      }
    });
  }

  /**
   * Maps each listed role to its constant name and null to null. A FamilyRole constant not listed
   * here throws IllegalArgumentException, so adding a role needs a case here and in the reverse
   * converter.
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
   * Inverse of the converter above, and the match is case-sensitive. A stored "mom", or any text
   * not listed, throws IllegalArgumentException and fails the whole read, including list reads.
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
        default: throw new IllegalArgumentException(AppUtils.concat("Can't convert value to enum, unknown value: ", _value));
      }
    }
  }

  @Override
  public Object load(final String dbRowId, Continuation<? super UserSavedPhraseDbEntity> $completion) {
    // Takes a pooled query with room for one argument; it is released only after the cursor has
    // been consumed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserSavedPhraseDb WHERE dbRowId = ? ", 1);
    if (dbRowId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, dbRowId);
    }
    // Lets Room cancel the running SQLite query if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false: the read runs without a transaction; the callable runs when Room executes it, not in
    // the caller's frame.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<UserSavedPhraseDbEntity>() {
      @Override
      public UserSavedPhraseDbEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once, before any row is read, and a missing
          // column throws at once.
          final int _cursorIndexOfDbRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbRowId");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfPhraseId = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseId");
          final int _cursorIndexOfFamilyRole = CursorUtil.getColumnIndexOrThrow(_cursor, "familyRole");
          final int _cursorIndexOfIsLike = CursorUtil.getColumnIndexOrThrow(_cursor, "isLike");
          final int _cursorIndexOfServerSavedAtSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "serverSavedAtSeconds");
          final int _cursorIndexOfPendingSavedAtSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingSavedAtSeconds");
          final UserSavedPhraseDbEntity _result;
          // Only the first matching row is read, so any further rows with the same id are ignored;
          // an empty result yields null.
          if(_cursor.moveToFirst()) {
            final String _tmpDbRowId;
            if (_cursor.isNull(_cursorIndexOfDbRowId)) {
              _tmpDbRowId = null;
            } else {
              _tmpDbRowId = _cursor.getString(_cursorIndexOfDbRowId);
            }
            final UserSavedPhrase _tmpUserSavedPhrase;
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpPhraseId;
            if (_cursor.isNull(_cursorIndexOfPhraseId)) {
              _tmpPhraseId = null;
            } else {
              _tmpPhraseId = _cursor.getString(_cursorIndexOfPhraseId);
            }
            final FamilyRole _tmpFamilyRole;
            // This column has no isNull check of its own; the converter turns a null string into a
            // null role.
            _tmpFamilyRole = __FamilyRole_stringToEnum(_cursor.getString(_cursorIndexOfFamilyRole));
            final boolean _tmpIsLike;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLike);
            _tmpIsLike = _tmp != 0;
            final long _tmpServerSavedAtSeconds;
            _tmpServerSavedAtSeconds = _cursor.getLong(_cursorIndexOfServerSavedAtSeconds);
            final Long _tmpPendingSavedAtSeconds;
            if (_cursor.isNull(_cursorIndexOfPendingSavedAtSeconds)) {
              _tmpPendingSavedAtSeconds = null;
            } else {
              _tmpPendingSavedAtSeconds = _cursor.getLong(_cursorIndexOfPendingSavedAtSeconds);
            }
            // The nested phrase is always constructed, even when all its columns are NULL, so a
            // loaded entity never carries a null UserSavedPhrase, unlike the write path, which
            // accepts one.
            _tmpUserSavedPhrase = new UserSavedPhrase(_tmpCameraId,_tmpUserId,_tmpPhraseId,_tmpFamilyRole,_tmpIsLike,_tmpServerSavedAtSeconds,_tmpPendingSavedAtSeconds);
            _result = new UserSavedPhraseDbEntity(_tmpDbRowId,_tmpUserSavedPhrase);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query is released even when a conversion throws;
          // the query must not be used afterwards.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object loadAllBy(final String cameraId, Continuation<? super List<UserSavedPhraseDbEntity>> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserSavedPhraseDb WHERE cameraId = ? ", 1);
    if (cameraId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, cameraId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserSavedPhraseDbEntity>>() {
      @Override
      public List<UserSavedPhraseDbEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfDbRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbRowId");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfPhraseId = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseId");
          final int _cursorIndexOfFamilyRole = CursorUtil.getColumnIndexOrThrow(_cursor, "familyRole");
          final int _cursorIndexOfIsLike = CursorUtil.getColumnIndexOrThrow(_cursor, "isLike");
          final int _cursorIndexOfServerSavedAtSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "serverSavedAtSeconds");
          final int _cursorIndexOfPendingSavedAtSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingSavedAtSeconds");
          // Sized to the row count up front so the list does not grow while it is filled.
          final List<UserSavedPhraseDbEntity> _result = new ArrayList<UserSavedPhraseDbEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row exactly once,
          // including the first.
          while(_cursor.moveToNext()) {
            final UserSavedPhraseDbEntity _item;
            final String _tmpDbRowId;
            if (_cursor.isNull(_cursorIndexOfDbRowId)) {
              _tmpDbRowId = null;
            } else {
              _tmpDbRowId = _cursor.getString(_cursorIndexOfDbRowId);
            }
            final UserSavedPhrase _tmpUserSavedPhrase;
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpPhraseId;
            if (_cursor.isNull(_cursorIndexOfPhraseId)) {
              _tmpPhraseId = null;
            } else {
              _tmpPhraseId = _cursor.getString(_cursorIndexOfPhraseId);
            }
            final FamilyRole _tmpFamilyRole;
            _tmpFamilyRole = __FamilyRole_stringToEnum(_cursor.getString(_cursorIndexOfFamilyRole));
            final boolean _tmpIsLike;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLike);
            _tmpIsLike = _tmp != 0;
            final long _tmpServerSavedAtSeconds;
            _tmpServerSavedAtSeconds = _cursor.getLong(_cursorIndexOfServerSavedAtSeconds);
            final Long _tmpPendingSavedAtSeconds;
            if (_cursor.isNull(_cursorIndexOfPendingSavedAtSeconds)) {
              _tmpPendingSavedAtSeconds = null;
            } else {
              _tmpPendingSavedAtSeconds = _cursor.getLong(_cursorIndexOfPendingSavedAtSeconds);
            }
            _tmpUserSavedPhrase = new UserSavedPhrase(_tmpCameraId,_tmpUserId,_tmpPhraseId,_tmpFamilyRole,_tmpIsLike,_tmpServerSavedAtSeconds,_tmpPendingSavedAtSeconds);
            _item = new UserSavedPhraseDbEntity(_tmpDbRowId,_tmpUserSavedPhrase);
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
  public Object loadAllBy(final String cameraId, final String userId, final FamilyRole role,
      Continuation<? super List<UserSavedPhraseDbEntity>> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserSavedPhraseDb WHERE cameraId = ? AND userId = ? AND familyRole = ?", 3);
    if (cameraId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, cameraId);
    }
    if (userId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, userId);
    }
    if (role == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, __FamilyRole_enumToString(role));
    }
    // Same cancellation and cursor handling as the single-filter overload; only the WHERE clause
    // and bindings differ.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<UserSavedPhraseDbEntity>>() {
      @Override
      public List<UserSavedPhraseDbEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfDbRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbRowId");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfPhraseId = CursorUtil.getColumnIndexOrThrow(_cursor, "phraseId");
          final int _cursorIndexOfFamilyRole = CursorUtil.getColumnIndexOrThrow(_cursor, "familyRole");
          final int _cursorIndexOfIsLike = CursorUtil.getColumnIndexOrThrow(_cursor, "isLike");
          final int _cursorIndexOfServerSavedAtSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "serverSavedAtSeconds");
          final int _cursorIndexOfPendingSavedAtSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingSavedAtSeconds");
          final List<UserSavedPhraseDbEntity> _result = new ArrayList<UserSavedPhraseDbEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final UserSavedPhraseDbEntity _item;
            final String _tmpDbRowId;
            if (_cursor.isNull(_cursorIndexOfDbRowId)) {
              _tmpDbRowId = null;
            } else {
              _tmpDbRowId = _cursor.getString(_cursorIndexOfDbRowId);
            }
            final UserSavedPhrase _tmpUserSavedPhrase;
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpPhraseId;
            if (_cursor.isNull(_cursorIndexOfPhraseId)) {
              _tmpPhraseId = null;
            } else {
              _tmpPhraseId = _cursor.getString(_cursorIndexOfPhraseId);
            }
            final FamilyRole _tmpFamilyRole;
            _tmpFamilyRole = __FamilyRole_stringToEnum(_cursor.getString(_cursorIndexOfFamilyRole));
            final boolean _tmpIsLike;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsLike);
            _tmpIsLike = _tmp != 0;
            final long _tmpServerSavedAtSeconds;
            _tmpServerSavedAtSeconds = _cursor.getLong(_cursorIndexOfServerSavedAtSeconds);
            final Long _tmpPendingSavedAtSeconds;
            if (_cursor.isNull(_cursorIndexOfPendingSavedAtSeconds)) {
              _tmpPendingSavedAtSeconds = null;
            } else {
              _tmpPendingSavedAtSeconds = _cursor.getLong(_cursorIndexOfPendingSavedAtSeconds);
            }
            _tmpUserSavedPhrase = new UserSavedPhrase(_tmpCameraId,_tmpUserId,_tmpPhraseId,_tmpFamilyRole,_tmpIsLike,_tmpServerSavedAtSeconds,_tmpPendingSavedAtSeconds);
            _item = new UserSavedPhraseDbEntity(_tmpDbRowId,_tmpUserSavedPhrase);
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

  /**
   * Empty because this class converts FamilyRole with its own private methods rather than through
   * registered type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object clear(Continuation<? super Unit> $completion) {
    // true marks this as a write run by Room in its transaction context; the callable still opens
    // and commits its own transaction below.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquires the shared compiled statement; the finally block releases it so a later call
        // can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
          // The affected-row count is discarded, so callers get Unit whether zero or many rows
          // were removed.
          _stmt.executeUpdateDelete();
          // Marks success before endTransaction so the delete commits; if executeUpdateDelete
          // throws, this is skipped and endTransaction rolls back.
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
  public Object delete(final UserSavedPhraseDbEntity entity,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfUserSavedPhraseDbEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteAllBy(final String cameraId, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The camera id is bound before the transaction begins, and the statement is released in
        // finally whether the delete succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBy.acquire();
        if (cameraId == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, cameraId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllBy.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object insert(final UserSavedPhraseDbEntity entity,
      Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Because the adapter uses INSERT OR REPLACE, a conflicting existing row is replaced
          // rather than causing a failure.
          long _result = __insertionAdapterOfUserSavedPhraseDbEntity.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertAll(final List<UserSavedPhraseDbEntity> entityList,
      Continuation<? super List<Long>> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          List<Long> _result = __insertionAdapterOfUserSavedPhraseDbEntity.insertAndReturnIdsList(entityList);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final UserSavedPhraseDbEntity entity,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfUserSavedPhraseDbEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsert(final UserSavedPhraseDbEntity entity,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Both the attempted insert and any fallback update happen inside this one transaction, so
        // a failure in either rolls back both.
        __db.beginTransaction();
        try {
          // Inserts, and falls back to an update when the row already exists
          __upsertionAdapterOfUserSavedPhraseDbEntity.upsert(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }
}
