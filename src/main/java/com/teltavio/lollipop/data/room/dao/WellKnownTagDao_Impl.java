/*
 * Stores and reads rows of the WellKnownTagDb table for a RoomDatabase, turning each
 * WellKnownTagDbEntity into a dbRowId plus the twelve flattened columns of its embedded
 * WellKnownTagData, and back again. The constructor prepares three statement holders: a delete
 * keyed on dbRowId, a delete-all statement, and an upsert adapter that pairs an INSERT with an
 * UPDATE keyed on the same id. Each write method (delete, clear, upsert, upsertAll) runs through
 * CoroutinesRoom.execute inside its own transaction. That transaction is marked successful only
 * after its statement returns, so a thrown exception rolls the write back. loadAllBy binds a user
 * id, then rebuilds one entity per matching row in cursor order.
 */
package com.teltavio.lollipop.data.room.dao;

import kotlin.Unit;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.teltavio.lollipop.data.room.entity.WellKnownTagDbEntity;
import com.teltavio.lollipop.data.ui.WellKnownTagData;
import androidx.room.CoroutinesRoom;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import androidx.room.util.CursorUtil;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WellKnownTagDao_Impl implements WellKnownTagDao {
  // The single database that every adapter, shared statement and query below is bound to and runs
  // its transactions on.
  private final RoomDatabase __db;

  // Binds only the dbRowId, so the other fields of the entity passed to delete play no part in
  // which row is removed.
  private final EntityDeletionOrUpdateAdapter<WellKnownTagDbEntity> __deletionAdapterOfWellKnownTagDbEntity;

  // Holds one compiled statement that is reused across calls, so each acquire must be matched by a
  // release.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Combines the INSERT and UPDATE adapters given below. Room's upsert adapter tries the insert
  // first and runs the update when the insert hits a unique-key conflict.
  private final EntityUpsertionAdapter<WellKnownTagDbEntity> __upsertionAdapterOfWellKnownTagDbEntity;

  public WellKnownTagDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__deletionAdapterOfWellKnownTagDbEntity = new EntityDeletionOrUpdateAdapter<WellKnownTagDbEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `WellKnownTagDb` WHERE `dbRowId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, WellKnownTagDbEntity entity) {
        // A null id binds NULL, and in SQL `dbRowId = NULL` is never true, so deleting an entity
        // without an id removes no row.
        if (entity.getDbRowId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDbRowId());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so this empties the whole table for every user, not just the
        // current one.
        final String _query = "DELETE FROM WellKnownTagDb";
        return _query;
      }
    };
    this.__upsertionAdapterOfWellKnownTagDbEntity = new EntityUpsertionAdapter<WellKnownTagDbEntity>(new EntityInsertionAdapter<WellKnownTagDbEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes placeholders 1 to 13, and bind below must fill them in exactly
        // this order. `order` is backquoted because ORDER is an SQL keyword.
        return "INSERT INTO `WellKnownTagDb` (`dbRowId`,`objectId`,`userObjectId`,`order`,`languageEnglish`,`languageSpanish`,`languageGerman`,`languageFrench`,`languageKorea`,`languageItaly`,`languageRussian`,`languageTraditionalChinese`,`tagCount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, WellKnownTagDbEntity entity) {
        if (entity.getDbRowId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDbRowId());
        }
        // The fields of the embedded data object are flattened into columns 2 to 13. Column 1
        // comes from the entity itself.
        final WellKnownTagData _tmpWellKnownTagData = entity.getWellKnownTagData();
        if (_tmpWellKnownTagData != null) {
          if (_tmpWellKnownTagData.getObjectId() == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, _tmpWellKnownTagData.getObjectId());
          }
          if (_tmpWellKnownTagData.getUserObjectId() == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, _tmpWellKnownTagData.getUserObjectId());
          }
          // order and tagCount come from int getters, so they are bound directly with no null
          // branch, unlike the string columns.
          statement.bindLong(4, _tmpWellKnownTagData.getOrder());
          if (_tmpWellKnownTagData.getLanguageEnglish() == null) {
            statement.bindNull(5);
          } else {
            statement.bindString(5, _tmpWellKnownTagData.getLanguageEnglish());
          }
          if (_tmpWellKnownTagData.getLanguageSpanish() == null) {
            statement.bindNull(6);
          } else {
            statement.bindString(6, _tmpWellKnownTagData.getLanguageSpanish());
          }
          if (_tmpWellKnownTagData.getLanguageGerman() == null) {
            statement.bindNull(7);
          } else {
            statement.bindString(7, _tmpWellKnownTagData.getLanguageGerman());
          }
          if (_tmpWellKnownTagData.getLanguageFrench() == null) {
            statement.bindNull(8);
          } else {
            statement.bindString(8, _tmpWellKnownTagData.getLanguageFrench());
          }
          if (_tmpWellKnownTagData.getLanguageKorea() == null) {
            statement.bindNull(9);
          } else {
            statement.bindString(9, _tmpWellKnownTagData.getLanguageKorea());
          }
          if (_tmpWellKnownTagData.getLanguageItaly() == null) {
            statement.bindNull(10);
          } else {
            statement.bindString(10, _tmpWellKnownTagData.getLanguageItaly());
          }
          if (_tmpWellKnownTagData.getLanguageRussian() == null) {
            statement.bindNull(11);
          } else {
            statement.bindString(11, _tmpWellKnownTagData.getLanguageRussian());
          }
          if (_tmpWellKnownTagData.getLanguageTraditionalChinese() == null) {
            statement.bindNull(12);
          } else {
            statement.bindString(12, _tmpWellKnownTagData.getLanguageTraditionalChinese());
          }
          statement.bindLong(13, _tmpWellKnownTagData.getTagCount());
        } else {
          // With no embedded object, all twelve of its columns, including the int ones, are
          // written as NULL.
          statement.bindNull(2); statement.bindNull(3); statement.bindNull(4); statement.bindNull(5);
          statement.bindNull(6); statement.bindNull(7); statement.bindNull(8); statement.bindNull(9);
          statement.bindNull(10); statement.bindNull(11); statement.bindNull(12); statement.bindNull(13);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<WellKnownTagDbEntity>(__db) {
      @Override
      public String createQuery() {
        // SET also writes dbRowId, and the fourteenth placeholder is the WHERE key. Both are bound
        // from the same getter, so the id itself never changes, and the update targets the row
        // whose insert conflicted.
        return "UPDATE `WellKnownTagDb` SET `dbRowId` = ?,`objectId` = ?,`userObjectId` = ?,`order` = ?,`languageEnglish` = ?,`languageSpanish` = ?,`languageGerman` = ?,`languageFrench` = ?,`languageKorea` = ?,`languageItaly` = ?,`languageRussian` = ?,`languageTraditionalChinese` = ?,`tagCount` = ? WHERE `dbRowId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, WellKnownTagDbEntity entity) {
        // Placeholders 1 to 13 are bound exactly as in the insert adapter, so both paths of an
        // upsert store the same values.
        if (entity.getDbRowId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getDbRowId());
        }
        final WellKnownTagData _tmpWellKnownTagData = entity.getWellKnownTagData();
        if (_tmpWellKnownTagData != null) {
          if (_tmpWellKnownTagData.getObjectId() == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, _tmpWellKnownTagData.getObjectId());
          }
          if (_tmpWellKnownTagData.getUserObjectId() == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, _tmpWellKnownTagData.getUserObjectId());
          }
          statement.bindLong(4, _tmpWellKnownTagData.getOrder());
          if (_tmpWellKnownTagData.getLanguageEnglish() == null) {
            statement.bindNull(5);
          } else {
            statement.bindString(5, _tmpWellKnownTagData.getLanguageEnglish());
          }
          if (_tmpWellKnownTagData.getLanguageSpanish() == null) {
            statement.bindNull(6);
          } else {
            statement.bindString(6, _tmpWellKnownTagData.getLanguageSpanish());
          }
          if (_tmpWellKnownTagData.getLanguageGerman() == null) {
            statement.bindNull(7);
          } else {
            statement.bindString(7, _tmpWellKnownTagData.getLanguageGerman());
          }
          if (_tmpWellKnownTagData.getLanguageFrench() == null) {
            statement.bindNull(8);
          } else {
            statement.bindString(8, _tmpWellKnownTagData.getLanguageFrench());
          }
          if (_tmpWellKnownTagData.getLanguageKorea() == null) {
            statement.bindNull(9);
          } else {
            statement.bindString(9, _tmpWellKnownTagData.getLanguageKorea());
          }
          if (_tmpWellKnownTagData.getLanguageItaly() == null) {
            statement.bindNull(10);
          } else {
            statement.bindString(10, _tmpWellKnownTagData.getLanguageItaly());
          }
          if (_tmpWellKnownTagData.getLanguageRussian() == null) {
            statement.bindNull(11);
          } else {
            statement.bindString(11, _tmpWellKnownTagData.getLanguageRussian());
          }
          if (_tmpWellKnownTagData.getLanguageTraditionalChinese() == null) {
            statement.bindNull(12);
          } else {
            statement.bindString(12, _tmpWellKnownTagData.getLanguageTraditionalChinese());
          }
          statement.bindLong(13, _tmpWellKnownTagData.getTagCount());
        } else {
          statement.bindNull(2); statement.bindNull(3); statement.bindNull(4); statement.bindNull(5);
          statement.bindNull(6); statement.bindNull(7); statement.bindNull(8); statement.bindNull(9);
          statement.bindNull(10); statement.bindNull(11); statement.bindNull(12); statement.bindNull(13);
        }
        // Key for the WHERE clause
        if (entity.getDbRowId() == null) {
          // Example: for an entity whose id is "a", placeholder 1 and placeholder 14 both get "a",
          // which rewrites row "a" in place.
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getDbRowId());
        }
      }
    });
  }

  @Override
  public Object delete(final WellKnownTagDbEntity entity,
      Continuation<? super Unit> $completion) {
    // The true flag asks for the work to run in a transaction context. The Object return follows
    // the Kotlin suspend convention, carrying either the result or the suspension marker.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Binds the entity's id into the DELETE and executes it.
          __deletionAdapterOfWellKnownTagDbEntity.handle(entity);
          // Marking success before endTransaction is what commits the delete. If handle throws,
          // this line is skipped and endTransaction rolls back.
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
        // Acquired before the transaction begins and released in the finally after it ends, so the
        // shared statement is handed back even when the delete fails.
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
  public Object loadAllBy(String userId,
      Continuation<? super List<WellKnownTagDbEntity>> $completion) {
    final String _sql = "SELECT * FROM WellKnownTagDb WHERE userObjectId = ? ";
    // Takes a pooled query with room for one bound argument. It is released in the finally of call
    // once the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL, and `userObjectId = NULL` matches nothing, so the result is an
    // empty list rather than rows whose user is null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // The false flag marks this as a read that does not need a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<WellKnownTagDbEntity>>() {
      @Override
      public List<WellKnownTagDbEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once, before the loop, because SELECT * does
          // not promise column order. Each lookup throws if its column is missing.
          final int _cursorIndexOfDbRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbRowId");
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfUserObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "userObjectId");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfLanguageEnglish = CursorUtil.getColumnIndexOrThrow(_cursor, "languageEnglish");
          final int _cursorIndexOfLanguageSpanish = CursorUtil.getColumnIndexOrThrow(_cursor, "languageSpanish");
          final int _cursorIndexOfLanguageGerman = CursorUtil.getColumnIndexOrThrow(_cursor, "languageGerman");
          final int _cursorIndexOfLanguageFrench = CursorUtil.getColumnIndexOrThrow(_cursor, "languageFrench");
          final int _cursorIndexOfLanguageKorea = CursorUtil.getColumnIndexOrThrow(_cursor, "languageKorea");
          final int _cursorIndexOfLanguageItaly = CursorUtil.getColumnIndexOrThrow(_cursor, "languageItaly");
          final int _cursorIndexOfLanguageRussian = CursorUtil.getColumnIndexOrThrow(_cursor, "languageRussian");
          final int _cursorIndexOfLanguageTraditionalChinese = CursorUtil.getColumnIndexOrThrow(_cursor, "languageTraditionalChinese");
          final int _cursorIndexOfTagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tagCount");
          // The list is presized to the row count. A user with no rows gets an empty list, never
          // null.
          final List<WellKnownTagDbEntity> _result = new ArrayList<WellKnownTagDbEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WellKnownTagDbEntity _item;
            final String _tmpDbRowId;
            // Every string column goes through the same isNull check, so a NULL cell becomes a
            // Java null instead of whatever getString would return for it.
            if (_cursor.isNull(_cursorIndexOfDbRowId)) {
              _tmpDbRowId = null;
            } else {
              _tmpDbRowId = _cursor.getString(_cursorIndexOfDbRowId);
            }
            final WellKnownTagData _tmpWellKnownTagData;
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
            final int _tmpOrder;
            // order is read with getInt and no null check, matching the int it was bound from.
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            final String _tmpLanguageEnglish;
            if (_cursor.isNull(_cursorIndexOfLanguageEnglish)) {
              _tmpLanguageEnglish = null;
            } else {
              _tmpLanguageEnglish = _cursor.getString(_cursorIndexOfLanguageEnglish);
            }
            final String _tmpLanguageSpanish;
            if (_cursor.isNull(_cursorIndexOfLanguageSpanish)) {
              _tmpLanguageSpanish = null;
            } else {
              _tmpLanguageSpanish = _cursor.getString(_cursorIndexOfLanguageSpanish);
            }
            final String _tmpLanguageGerman;
            if (_cursor.isNull(_cursorIndexOfLanguageGerman)) {
              _tmpLanguageGerman = null;
            } else {
              _tmpLanguageGerman = _cursor.getString(_cursorIndexOfLanguageGerman);
            }
            final String _tmpLanguageFrench;
            if (_cursor.isNull(_cursorIndexOfLanguageFrench)) {
              _tmpLanguageFrench = null;
            } else {
              _tmpLanguageFrench = _cursor.getString(_cursorIndexOfLanguageFrench);
            }
            final String _tmpLanguageKorea;
            if (_cursor.isNull(_cursorIndexOfLanguageKorea)) {
              _tmpLanguageKorea = null;
            } else {
              _tmpLanguageKorea = _cursor.getString(_cursorIndexOfLanguageKorea);
            }
            final String _tmpLanguageItaly;
            if (_cursor.isNull(_cursorIndexOfLanguageItaly)) {
              _tmpLanguageItaly = null;
            } else {
              _tmpLanguageItaly = _cursor.getString(_cursorIndexOfLanguageItaly);
            }
            final String _tmpLanguageRussian;
            if (_cursor.isNull(_cursorIndexOfLanguageRussian)) {
              _tmpLanguageRussian = null;
            } else {
              _tmpLanguageRussian = _cursor.getString(_cursorIndexOfLanguageRussian);
            }
            final String _tmpLanguageTraditionalChinese;
            if (_cursor.isNull(_cursorIndexOfLanguageTraditionalChinese)) {
              _tmpLanguageTraditionalChinese = null;
            } else {
              _tmpLanguageTraditionalChinese = _cursor.getString(_cursorIndexOfLanguageTraditionalChinese);
            }
            final int _tmpTagCount;
            // tagCount is read the same way as order, as a plain int without a null check.
            _tmpTagCount = _cursor.getInt(_cursorIndexOfTagCount);
            // The argument order mirrors the insert's columns 2 to 13. An embedded object is built
            // for every row, even one whose data columns are all NULL, so reads never return a
            // null WellKnownTagData.
            _tmpWellKnownTagData = new WellKnownTagData(_tmpObjectId,_tmpUserObjectId,_tmpOrder,_tmpLanguageEnglish,_tmpLanguageSpanish,_tmpLanguageGerman,_tmpLanguageFrench,_tmpLanguageKorea,_tmpLanguageItaly,_tmpLanguageRussian,_tmpLanguageTraditionalChinese,_tmpTagCount);
            // Pairs the row id with the rebuilt data, in the same shape the adapters bind from.
            _item = new WellKnownTagDbEntity(_tmpDbRowId,_tmpWellKnownTagData);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and returning the query to the pool both sit in the finally, so
          // neither leaks when building an entity throws. Each loadAllBy call acquires its own
          // query.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsert(final WellKnownTagDbEntity wellKnownTagDbEntity,
      Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Whether this becomes an insert or an update, it happens inside the transaction opened
          // above. The returned Long is whatever id the adapter reports for that write.
          final Long _result = __upsertionAdapterOfWellKnownTagDbEntity.upsertAndReturnId(wellKnownTagDbEntity);
          // Success is marked only after the upsert returns, so a conflict the adapter cannot
          // resolve by updating rolls the write back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object upsertAll(final List<WellKnownTagDbEntity> wellKnownTagDbEntityList,
      Continuation<? super List<Long>> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is upserted in one transaction. A failure on any entity rolls back all
          // of them, and otherwise one id is returned per entity in the list.
          final List<Long> _result = __upsertionAdapterOfWellKnownTagDbEntity.upsertAndReturnIdsList(wellKnownTagDbEntityList);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns an empty list, because every column is stored as a plain String or int and needs no
  // type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
