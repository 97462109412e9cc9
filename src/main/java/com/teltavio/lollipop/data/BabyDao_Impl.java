/*
 * Implements BabyDao over a Room database by mapping Baby objects to and from rows of the Baby
 * table, which has ten columns. Writes go through adapters and a shared statement that the
 * constructor builds once. Each adapter binds Baby fields to numbered statement parameters, and
 * every write method wraps its work in its own transaction through CoroutinesRoom.execute, so a
 * failure part way leaves the table as it was. Reads bind a RoomSQLiteQuery, walk a cursor and
 * rebuild each Baby column by column, passing the owner id list through Converters and the picture
 * URL through the nested BabyPictureFile. One-shot reads deliver their result through a Kotlin
 * continuation. The Flow variants re-run the same bound query each time Room reports a change to
 * the Baby table.
 */
package com.teltavio.lollipop.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.DBUtil;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * All write adapters, the shared clear statement and every query below run against the single
 * database handle passed to the constructor, so they see one another's committed changes.
 */
public final class BabyDao_Impl implements BabyDao {
  /**
   * Database every statement and query in this class runs on. It is set once in the constructor
   * and never reassigned.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement that insertAll runs once per Baby in the
   * list.
   */
  private final EntityInsertionAdapter<Baby> __insertionAdapterOfBaby;

  /**
   * Builds and binds the DELETE statement that deleteBabies runs once per Baby. Only the objectId
   * of each Baby matters to it.
   */
  private final EntityDeletionOrUpdateAdapter<Baby> __deletionAdapterOfBaby;

  /**
   * Builds and binds the full-row UPDATE statement that update runs for a single Baby.
   */
  private final EntityDeletionOrUpdateAdapter<Baby> __updateAdapterOfBaby;

  /**
   * Compiled form of the DELETE used by clear. It is acquired before each use and must be released
   * afterwards so that later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Turns ownerObjectIdList into one TEXT value on write and back into a list on read. The same
   * instance serves both directions, so the two conversions must stay inverse to each other or a
   * stored list will not read back the same.
   */
  private final Converters __converters = new Converters();

  /**
   * Creates every statement holder up front against the given database. The anonymous adapters
   * capture __db and __converters, and __converters is already set by its field initializer before
   * this body runs.
   */
  public BabyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBaby = new EntityInsertionAdapter<Baby>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the parameter numbers 1 to 10 that bind uses. OR REPLACE
        // means that when an inserted row clashes with an existing row on its key or a unique
        // column, the old row is deleted and the new one stored. Inserting a Baby whose objectId
        // is already present therefore overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `Baby` (`objectId`,`createdAt`,`updatedAt`,`ownerObjectIdList`,`babyName`,`babyBirthday`,`babyDueDay`,`babyGender`,`cameraId`,`pic_url`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Baby value) {
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUpdatedAt());
        }
        final String _tmp;
        // The owner id list is flattened to a single string by the converter. A null result from
        // the converter is stored as NULL in column 4.
        _tmp = __converters.stringListToString(value.getOwnerObjectIdList());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getBabyName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBabyName());
        }
        if (value.getBabyBirthday() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBabyBirthday());
        }
        if (value.getBabyDueDay() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBabyDueDay());
        }
        // Gender is a primitive int, so it has no null case and is widened to long for bindLong; a
        // gender of 2 is stored as the integer 2.
        stmt.bindLong(8, value.getBabyGender());
        if (value.getCameraId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCameraId());
        }
        // Column 10 receives NULL both when the Baby has no picture file and when its picture file
        // has a null url. On read, both cases come back as a null BabyPictureFile.
        final Baby.BabyPictureFile _tmpBabyPictureFile = value.getBabyPictureFile();
        if (_tmpBabyPictureFile != null) {
          if (_tmpBabyPictureFile.getUrl() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpBabyPictureFile.getUrl());
          }
        } else {
          stmt.bindNull(10);
        }
      }
    };
    this.__deletionAdapterOfBaby = new EntityDeletionOrUpdateAdapter<Baby>(__db) {
      @Override
      public String createQuery() {
        // Matches rows by objectId alone. The other fields of the Baby passed in are ignored, and
        // a Baby whose objectId matches no row deletes nothing.
        return "DELETE FROM `Baby` WHERE `objectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Baby value) {
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
      }
    };
    this.__updateAdapterOfBaby = new EntityDeletionOrUpdateAdapter<Baby>(__db) {
      @Override
      public String createQuery() {
        // Rewrites all ten columns of the row whose objectId equals parameter 11. OR REPLACE makes
        // SQLite delete any other row that the new values would clash with on a unique constraint,
        // instead of aborting the update.
        return "UPDATE OR REPLACE `Baby` SET `objectId` = ?,`createdAt` = ?,`updatedAt` = ?,`ownerObjectIdList` = ?,`babyName` = ?,`babyBirthday` = ?,`babyDueDay` = ?,`babyGender` = ?,`cameraId` = ?,`pic_url` = ? WHERE `objectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Baby value) {
        // Binds the same ten SET values as the insert binder does, then the WHERE key at position
        // 11.
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUpdatedAt());
        }
        final String _tmp;
        _tmp = __converters.stringListToString(value.getOwnerObjectIdList());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getBabyName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBabyName());
        }
        if (value.getBabyBirthday() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBabyBirthday());
        }
        if (value.getBabyDueDay() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getBabyDueDay());
        }
        stmt.bindLong(8, value.getBabyGender());
        if (value.getCameraId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCameraId());
        }
        final Baby.BabyPictureFile _tmpBabyPictureFile = value.getBabyPictureFile();
        if (_tmpBabyPictureFile != null) {
          if (_tmpBabyPictureFile.getUrl() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpBabyPictureFile.getUrl());
          }
        } else {
          stmt.bindNull(10);
        }
        // The WHERE parameter takes the same objectId as SET position 1. A Baby with objectId "b1"
        // writes "b1" into both places, so the row keyed "b1" is rewritten in place, and this
        // method cannot move a row to a different objectId.
        if (value.getObjectId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getObjectId());
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so every row in Baby is removed.
        final String _query = "DELETE FROM Baby";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<Baby> dtoList, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Opening the transaction before inserting makes the whole list atomic. If the third of
        // five inserts throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // the first two.
        __db.beginTransaction();
        try {
          // Runs the bound INSERT once per element. An empty list executes no statement and
          // commits an empty transaction.
          __insertionAdapterOfBaby.insert(dtoList);
          // Marks the work for commit. It must come after every statement and before
          // endTransaction, or the changes are rolled back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Runs on success and on exception alike, so the transaction is always closed and the
          // database is not left holding it open.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final Baby dto, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The update adapter binds all eleven parameters from dto and executes the statement
          // once.
          __updateAdapterOfBaby.handle(dto);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteBabies(final List<Baby> dtoList, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Executes the DELETE once per element. Elements whose objectId is absent from the table
          // are skipped silently.
          __deletionAdapterOfBaby.handleMultiple(dtoList);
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
        // The statement is acquired before the transaction starts and stays held by this call
        // until the release in the finally block.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of rows removed, which is not used here.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released only after the transaction has ended, so the next clear call can reuse this
          // compiled statement. Skipping the release would force later calls to compile a fresh
          // one.
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getBabies(Continuation<? super List<Baby>> $completion) {
    final String _sql = "SELECT * FROM Baby";
    // Takes a pooled query object sized for zero bound arguments. It must be released exactly
    // once, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.Companion.acquire(_sql, 0);
    // CoroutinesRoom.execute cancels this signal if the calling coroutine is cancelled while the
    // query is pending.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Baby>>() {
      @Override
      public List<Baby> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once, before any row is read, so the order of
          // columns produced by SELECT * does not matter. If a column is missing, an exception is
          // thrown before mapping starts.
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfOwnerObjectIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerObjectIdList");
          final int _cursorIndexOfBabyName = CursorUtil.getColumnIndexOrThrow(_cursor, "babyName");
          final int _cursorIndexOfBabyBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "babyBirthday");
          final int _cursorIndexOfBabyDueDay = CursorUtil.getColumnIndexOrThrow(_cursor, "babyDueDay");
          final int _cursorIndexOfBabyGender = CursorUtil.getColumnIndexOrThrow(_cursor, "babyGender");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "pic_url");
          // The list is pre-sized to the cursor's row count, so adding rows does not trigger a
          // resize.
          final List<Baby> _result = new ArrayList<Baby>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row once. An empty
          // table yields an empty list, not null.
          while(_cursor.moveToNext()) {
            final Baby _item;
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
            final List<String> _tmpOwnerObjectIdList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOwnerObjectIdList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOwnerObjectIdList);
            }
            // The converter receives null when the column is NULL, and its handling of null
            // decides what list the Baby gets in that case.
            _tmpOwnerObjectIdList = __converters.stringToStringList(_tmp);
            final String _tmpBabyName;
            if (_cursor.isNull(_cursorIndexOfBabyName)) {
              _tmpBabyName = null;
            } else {
              _tmpBabyName = _cursor.getString(_cursorIndexOfBabyName);
            }
            final String _tmpBabyBirthday;
            if (_cursor.isNull(_cursorIndexOfBabyBirthday)) {
              _tmpBabyBirthday = null;
            } else {
              _tmpBabyBirthday = _cursor.getString(_cursorIndexOfBabyBirthday);
            }
            final String _tmpBabyDueDay;
            if (_cursor.isNull(_cursorIndexOfBabyDueDay)) {
              _tmpBabyDueDay = null;
            } else {
              _tmpBabyDueDay = _cursor.getString(_cursorIndexOfBabyDueDay);
            }
            final int _tmpBabyGender;
            // Gender is read straight into an int with no null check, matching how it is written
            // with bindLong.
            _tmpBabyGender = _cursor.getInt(_cursorIndexOfBabyGender);
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            Baby.BabyPictureFile _tmpBabyPictureFile = null;
            // A BabyPictureFile is created only when pic_url holds a value. A NULL pic_url leaves
            // the Baby without a picture file.
            if ( ! (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfUrl))) {
              final String _tmpUrl;
              if (_cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              }
              _tmpBabyPictureFile = new Baby.BabyPictureFile(_tmpUrl);
            }
            // Baby's constructor takes the picture file before cameraId, which is the reverse of
            // their column order, so these two arguments must stay in this sequence.
            _item = new Baby(_tmpObjectId,_tmpCreatedAt,_tmpUpdatedAt,_tmpOwnerObjectIdList,_tmpBabyName,_tmpBabyBirthday,_tmpBabyDueDay,_tmpBabyGender,_tmpBabyPictureFile,_tmpCameraId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled statement in finally happens even when
          // mapping throws. This one-shot query is never reused, so it is released here.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getBaby(final String objectId, Continuation<? super Baby> $completion) {
    final String _sql = "SELECT * FROM Baby WHERE objectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.Companion.acquire(_sql, 1);
    int _argIndex = 1;
    // A null objectId is bound as SQL NULL. Because objectId = NULL is never true in SQL, that
    // lookup matches no row and the result is null.
    if (objectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objectId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Baby>() {
      @Override
      public Baby call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfOwnerObjectIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerObjectIdList");
          final int _cursorIndexOfBabyName = CursorUtil.getColumnIndexOrThrow(_cursor, "babyName");
          final int _cursorIndexOfBabyBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "babyBirthday");
          final int _cursorIndexOfBabyDueDay = CursorUtil.getColumnIndexOrThrow(_cursor, "babyDueDay");
          final int _cursorIndexOfBabyGender = CursorUtil.getColumnIndexOrThrow(_cursor, "babyGender");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "pic_url");
          final Baby _result;
          // Only the first row is read. Any further rows in the cursor are ignored.
          if(_cursor.moveToFirst()) {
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
            final List<String> _tmpOwnerObjectIdList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOwnerObjectIdList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOwnerObjectIdList);
            }
            _tmpOwnerObjectIdList = __converters.stringToStringList(_tmp);
            final String _tmpBabyName;
            if (_cursor.isNull(_cursorIndexOfBabyName)) {
              _tmpBabyName = null;
            } else {
              _tmpBabyName = _cursor.getString(_cursorIndexOfBabyName);
            }
            final String _tmpBabyBirthday;
            if (_cursor.isNull(_cursorIndexOfBabyBirthday)) {
              _tmpBabyBirthday = null;
            } else {
              _tmpBabyBirthday = _cursor.getString(_cursorIndexOfBabyBirthday);
            }
            final String _tmpBabyDueDay;
            if (_cursor.isNull(_cursorIndexOfBabyDueDay)) {
              _tmpBabyDueDay = null;
            } else {
              _tmpBabyDueDay = _cursor.getString(_cursorIndexOfBabyDueDay);
            }
            final int _tmpBabyGender;
            _tmpBabyGender = _cursor.getInt(_cursorIndexOfBabyGender);
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            Baby.BabyPictureFile _tmpBabyPictureFile = null;
            if ( ! (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfUrl))) {
              final String _tmpUrl;
              if (_cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              }
              _tmpBabyPictureFile = new Baby.BabyPictureFile(_tmpUrl);
            }
            _result = new Baby(_tmpObjectId,_tmpCreatedAt,_tmpUpdatedAt,_tmpOwnerObjectIdList,_tmpBabyName,_tmpBabyBirthday,_tmpBabyDueDay,_tmpBabyGender,_tmpBabyPictureFile,_tmpCameraId);
          } else {
            // No matching row gives null rather than an exception.
            _result = null;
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
  public Object getBabyByCamera(final String cameraId, Continuation<? super Baby> $completion) {
    final String _sql = "SELECT * FROM Baby WHERE cameraId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.Companion.acquire(_sql, 1);
    int _argIndex = 1;
    // As with getBaby, a null cameraId matches nothing and the result is null.
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Baby>() {
      @Override
      public Baby call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfOwnerObjectIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerObjectIdList");
          final int _cursorIndexOfBabyName = CursorUtil.getColumnIndexOrThrow(_cursor, "babyName");
          final int _cursorIndexOfBabyBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "babyBirthday");
          final int _cursorIndexOfBabyDueDay = CursorUtil.getColumnIndexOrThrow(_cursor, "babyDueDay");
          final int _cursorIndexOfBabyGender = CursorUtil.getColumnIndexOrThrow(_cursor, "babyGender");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "pic_url");
          final Baby _result;
          // An empty cursor falls through to the null result below.
          if(_cursor.moveToFirst()) {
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
            final List<String> _tmpOwnerObjectIdList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOwnerObjectIdList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOwnerObjectIdList);
            }
            _tmpOwnerObjectIdList = __converters.stringToStringList(_tmp);
            final String _tmpBabyName;
            if (_cursor.isNull(_cursorIndexOfBabyName)) {
              _tmpBabyName = null;
            } else {
              _tmpBabyName = _cursor.getString(_cursorIndexOfBabyName);
            }
            final String _tmpBabyBirthday;
            if (_cursor.isNull(_cursorIndexOfBabyBirthday)) {
              _tmpBabyBirthday = null;
            } else {
              _tmpBabyBirthday = _cursor.getString(_cursorIndexOfBabyBirthday);
            }
            final String _tmpBabyDueDay;
            if (_cursor.isNull(_cursorIndexOfBabyDueDay)) {
              _tmpBabyDueDay = null;
            } else {
              _tmpBabyDueDay = _cursor.getString(_cursorIndexOfBabyDueDay);
            }
            final int _tmpBabyGender;
            _tmpBabyGender = _cursor.getInt(_cursorIndexOfBabyGender);
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            Baby.BabyPictureFile _tmpBabyPictureFile = null;
            if ( ! (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfUrl))) {
              final String _tmpUrl;
              if (_cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              }
              _tmpBabyPictureFile = new Baby.BabyPictureFile(_tmpUrl);
            }
            _result = new Baby(_tmpObjectId,_tmpCreatedAt,_tmpUpdatedAt,_tmpOwnerObjectIdList,_tmpBabyName,_tmpBabyBirthday,_tmpBabyDueDay,_tmpBabyGender,_tmpBabyPictureFile,_tmpCameraId);
          } else {
            _result = null;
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
  public Flow<List<Baby>> getBabiesFlow() {
    final String _sql = "SELECT * FROM Baby";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.Companion.acquire(_sql, 0);
    // Only writes to the tables named in this array re-trigger the query. Changes to other tables
    // do not cause a new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"Baby"}, new Callable<List<Baby>>() {
      @Override
      public List<Baby> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfOwnerObjectIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerObjectIdList");
          final int _cursorIndexOfBabyName = CursorUtil.getColumnIndexOrThrow(_cursor, "babyName");
          final int _cursorIndexOfBabyBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "babyBirthday");
          final int _cursorIndexOfBabyDueDay = CursorUtil.getColumnIndexOrThrow(_cursor, "babyDueDay");
          final int _cursorIndexOfBabyGender = CursorUtil.getColumnIndexOrThrow(_cursor, "babyGender");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "pic_url");
          // Each run builds a fresh list, so collectors never see a list that is later modified by
          // this code.
          final List<Baby> _result = new ArrayList<Baby>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Baby _item;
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
            final List<String> _tmpOwnerObjectIdList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOwnerObjectIdList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOwnerObjectIdList);
            }
            _tmpOwnerObjectIdList = __converters.stringToStringList(_tmp);
            final String _tmpBabyName;
            if (_cursor.isNull(_cursorIndexOfBabyName)) {
              _tmpBabyName = null;
            } else {
              _tmpBabyName = _cursor.getString(_cursorIndexOfBabyName);
            }
            final String _tmpBabyBirthday;
            if (_cursor.isNull(_cursorIndexOfBabyBirthday)) {
              _tmpBabyBirthday = null;
            } else {
              _tmpBabyBirthday = _cursor.getString(_cursorIndexOfBabyBirthday);
            }
            final String _tmpBabyDueDay;
            if (_cursor.isNull(_cursorIndexOfBabyDueDay)) {
              _tmpBabyDueDay = null;
            } else {
              _tmpBabyDueDay = _cursor.getString(_cursorIndexOfBabyDueDay);
            }
            final int _tmpBabyGender;
            _tmpBabyGender = _cursor.getInt(_cursorIndexOfBabyGender);
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            Baby.BabyPictureFile _tmpBabyPictureFile = null;
            if ( ! (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfUrl))) {
              final String _tmpUrl;
              if (_cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              }
              _tmpBabyPictureFile = new Baby.BabyPictureFile(_tmpUrl);
            }
            _item = new Baby(_tmpObjectId,_tmpCreatedAt,_tmpUpdatedAt,_tmpOwnerObjectIdList,_tmpBabyName,_tmpBabyBirthday,_tmpBabyDueDay,_tmpBabyGender,_tmpBabyPictureFile,_tmpCameraId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The query object stays alive because the
          // next invalidation re-runs it with the same binding.
          _cursor.close();
        }
      }

      // Returns the shared query object to the pool when Room discards this callable, which
      // happens after the flow is no longer used, not after each emission.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<Baby> getBabyFlow(final String objectId) {
    final String _sql = "SELECT * FROM Baby WHERE objectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.Companion.acquire(_sql, 1);
    // The argument is bound once, before the flow exists, so every re-run looks up the same
    // objectId.
    int _argIndex = 1;
    if (objectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objectId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[]{"Baby"}, new Callable<Baby>() {
      @Override
      public Baby call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfOwnerObjectIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerObjectIdList");
          final int _cursorIndexOfBabyName = CursorUtil.getColumnIndexOrThrow(_cursor, "babyName");
          final int _cursorIndexOfBabyBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "babyBirthday");
          final int _cursorIndexOfBabyDueDay = CursorUtil.getColumnIndexOrThrow(_cursor, "babyDueDay");
          final int _cursorIndexOfBabyGender = CursorUtil.getColumnIndexOrThrow(_cursor, "babyGender");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "pic_url");
          final Baby _result;
          // Each re-run reads only the first matching row, just like the one-shot getBaby.
          if(_cursor.moveToFirst()) {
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
            final List<String> _tmpOwnerObjectIdList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOwnerObjectIdList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOwnerObjectIdList);
            }
            _tmpOwnerObjectIdList = __converters.stringToStringList(_tmp);
            final String _tmpBabyName;
            if (_cursor.isNull(_cursorIndexOfBabyName)) {
              _tmpBabyName = null;
            } else {
              _tmpBabyName = _cursor.getString(_cursorIndexOfBabyName);
            }
            final String _tmpBabyBirthday;
            if (_cursor.isNull(_cursorIndexOfBabyBirthday)) {
              _tmpBabyBirthday = null;
            } else {
              _tmpBabyBirthday = _cursor.getString(_cursorIndexOfBabyBirthday);
            }
            final String _tmpBabyDueDay;
            if (_cursor.isNull(_cursorIndexOfBabyDueDay)) {
              _tmpBabyDueDay = null;
            } else {
              _tmpBabyDueDay = _cursor.getString(_cursorIndexOfBabyDueDay);
            }
            final int _tmpBabyGender;
            _tmpBabyGender = _cursor.getInt(_cursorIndexOfBabyGender);
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            Baby.BabyPictureFile _tmpBabyPictureFile = null;
            if ( ! (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfUrl))) {
              final String _tmpUrl;
              if (_cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              }
              _tmpBabyPictureFile = new Baby.BabyPictureFile(_tmpUrl);
            }
            _result = new Baby(_tmpObjectId,_tmpCreatedAt,_tmpUpdatedAt,_tmpOwnerObjectIdList,_tmpBabyName,_tmpBabyBirthday,_tmpBabyDueDay,_tmpBabyGender,_tmpBabyPictureFile,_tmpCameraId);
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
  public Flow<Baby> getBabyFlowByCamera(final String cameraId) {
    final String _sql = "SELECT * FROM Baby WHERE cameraId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.Companion.acquire(_sql, 1);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      // Bound once up front. A null cameraId makes every run emit null.
      _statement.bindString(_argIndex, cameraId);
    }
    return CoroutinesRoom.createFlow(__db, false, new String[]{"Baby"}, new Callable<Baby>() {
      @Override
      public Baby call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfOwnerObjectIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerObjectIdList");
          final int _cursorIndexOfBabyName = CursorUtil.getColumnIndexOrThrow(_cursor, "babyName");
          final int _cursorIndexOfBabyBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "babyBirthday");
          final int _cursorIndexOfBabyDueDay = CursorUtil.getColumnIndexOrThrow(_cursor, "babyDueDay");
          final int _cursorIndexOfBabyGender = CursorUtil.getColumnIndexOrThrow(_cursor, "babyGender");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "pic_url");
          final Baby _result;
          if(_cursor.moveToFirst()) {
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
            final List<String> _tmpOwnerObjectIdList;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOwnerObjectIdList)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOwnerObjectIdList);
            }
            _tmpOwnerObjectIdList = __converters.stringToStringList(_tmp);
            final String _tmpBabyName;
            if (_cursor.isNull(_cursorIndexOfBabyName)) {
              _tmpBabyName = null;
            } else {
              _tmpBabyName = _cursor.getString(_cursorIndexOfBabyName);
            }
            final String _tmpBabyBirthday;
            if (_cursor.isNull(_cursorIndexOfBabyBirthday)) {
              _tmpBabyBirthday = null;
            } else {
              _tmpBabyBirthday = _cursor.getString(_cursorIndexOfBabyBirthday);
            }
            final String _tmpBabyDueDay;
            if (_cursor.isNull(_cursorIndexOfBabyDueDay)) {
              _tmpBabyDueDay = null;
            } else {
              _tmpBabyDueDay = _cursor.getString(_cursorIndexOfBabyDueDay);
            }
            final int _tmpBabyGender;
            _tmpBabyGender = _cursor.getInt(_cursorIndexOfBabyGender);
            final String _tmpCameraId;
            if (_cursor.isNull(_cursorIndexOfCameraId)) {
              _tmpCameraId = null;
            } else {
              _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
            }
            Baby.BabyPictureFile _tmpBabyPictureFile = null;
            if ( ! (_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfUrl))) {
              final String _tmpUrl;
              if (_cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              }
              _tmpBabyPictureFile = new Baby.BabyPictureFile(_tmpUrl);
            }
            _result = new Baby(_tmpObjectId,_tmpCreatedAt,_tmpUpdatedAt,_tmpOwnerObjectIdList,_tmpBabyName,_tmpBabyBirthday,_tmpBabyDueDay,_tmpBabyGender,_tmpBabyPictureFile,_tmpCameraId);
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
        // Releases the query that was bound with cameraId once Room drops this callable.
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list, meaning no converter instances need to be supplied from outside. This
   * class creates its own Converters in the field initializer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
