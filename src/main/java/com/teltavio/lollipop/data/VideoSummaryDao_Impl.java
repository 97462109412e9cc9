/*
 * Stores and reads VideoSummary objects in the video_summary table of a Room database, flattening
 * each object's scalar fields, its readUsers list, a nested ISO date and two nested file URLs into
 * fourteen columns. Writes go through three entity adapters and one shared delete-all statement,
 * all built once in the constructor. Each write is a suspend call that opens its own transaction
 * and commits only if no exception escapes. Reads bind their arguments into a pooled
 * RoomSQLiteQuery, walk the cursor and rebuild each VideoSummary with the write-side conversions
 * run in reverse. One-shot reads release the query when done, while the Flow and LiveData reads
 * keep it so it can be re-run whenever the table changes.
 */
package com.teltavio.lollipop.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;

import androidx.room.util.DBUtil;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;

import kotlin.coroutines.Continuation;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;

import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

import androidx.room.util.StringUtil;

/**
 * Implements VideoSummaryDao against a single RoomDatabase; every adapter, statement and query in
 * the class belongs to that database and is reused across calls.
 */
public final class VideoSummaryDao_Impl implements VideoSummaryDao {
  /**
   * Database that every adapter, statement and query here runs against; it also supplies the
   * transactions and the invalidation tracker used by the LiveData read.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole rows with INSERT OR REPLACE, so inserting a summary whose key collides with an
   * existing row replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<VideoSummary> __insertionAdapterOfVideoSummary;

  /**
   * Deletes rows matched by objectId alone; the other fields of the passed objects play no part in
   * which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<VideoSummary> __deletionAdapterOfVideoSummary;

  /**
   * Rewrites every column of the row whose objectId equals the passed object's objectId.
   */
  private final EntityDeletionOrUpdateAdapter<VideoSummary> __updateAdapterOfVideoSummary;

  /**
   * Prepared DELETE of all rows, handed out by acquire and returned by release on each clear()
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Turns the readUsers list into one text column and back; the same instance serves every bind
   * and every read in this class.
   */
  private final Converters __converters = new Converters();

  /**
   * Builds the three adapters and the shared statement once, all tied to the given database; later
   * calls reuse them instead of building SQL per call.
   */
  public VideoSummaryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoSummary = new EntityInsertionAdapter<VideoSummary>(__db) {
      @Override
      public String createQuery() {
        // This column order fixes the placeholder positions that bind() uses, 1 for objectId
        // through 14 for video_url, so adding or moving a column means changing both together.
        return "INSERT OR REPLACE INTO `video_summary` (`objectId`,`updatedAt`,`cameraId`,`startTimestamp`,`deleted`,`readUsers`,`frameMap`,`recommendRank`,`isPublished`,`filePath`,`showRunAnimation`,`expiredAt_iso`,`preview_url`,`video_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoSummary value) {
        // Nullable strings bind NULL rather than an empty string, so a null objectId, updatedAt or
        // cameraId is stored as SQL NULL.
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUpdatedAt());
        }
        if (value.getCameraId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCameraId());
        }
        // startTimestamp is a primitive long and is bound as it stands, with no null case.
        stmt.bindLong(4, value.getStartTimestamp());
        final int _tmp;
        // Booleans are stored as integers: true becomes 1 and false becomes 0.
        _tmp = value.getDeleted() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final String _tmp_1;
        // The shared converter flattens the list; whether column 6 holds text or NULL depends only
        // on what the converter returns.
        _tmp_1 = __converters.stringListToString(value.getReadUsers());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getFrameMap() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFrameMap());
        }
        // recommendRank is a nullable Integer that is unboxed only after the null check, so a null
        // rank is stored as NULL rather than 0.
        if (value.getRecommendRank() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getRecommendRank());
        }
        final Integer _tmp_2;
        // isPublished has three states. Null stays NULL, true becomes 1 and false becomes 0, and
        // the nullable Integer keeps NULL apart from 0 so that queries using IS 1 can tell them
        // apart.
        final Boolean _tmp_3 = value.isPublished();
        if (_tmp_3 == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _tmp_3 ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFilePath());
        }
        final int _tmp_4;
        // showRunAnimation is a primitive boolean, so column 11 always receives 1 or 0.
        _tmp_4 = value.getShowRunAnimation() ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        // The embedded date flattens into expiredAt_iso. A missing Date object and a Date whose
        // iso is null both end up as NULL, so the two cases cannot be told apart once stored.
        final VideoSummary.Date _tmpExpiredAt = value.getExpiredAt();
        if (_tmpExpiredAt != null) {
          if (_tmpExpiredAt.getIso() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpExpiredAt.getIso());
          }
        } else {
          stmt.bindNull(12);
        }
        // Same flattening for the preview file: a null File and a File with a null url are both
        // stored as NULL in preview_url.
        final VideoSummary.File _tmpPreviewFile = value.getPreviewFile();
        if (_tmpPreviewFile != null) {
          if (_tmpPreviewFile.getUrl() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpPreviewFile.getUrl());
          }
        } else {
          stmt.bindNull(13);
        }
        // The video file goes to the last placeholder, 14, which matches video_url at the end of
        // the column list.
        final VideoSummary.File _tmpVideoFile = value.getVideoFile();
        if (_tmpVideoFile != null) {
          if (_tmpVideoFile.getUrl() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpVideoFile.getUrl());
          }
        } else {
          stmt.bindNull(14);
        }
      }
    };
    // Used by delete(), once for each element of the list passed in.
    this.__deletionAdapterOfVideoSummary = new EntityDeletionOrUpdateAdapter<VideoSummary>(__db) {
      @Override
      public String createQuery() {
        // There is only one placeholder, so bind() needs only objectId. A summary with a null
        // objectId binds NULL, and objectId = NULL matches no row under SQL comparison.
        return "DELETE FROM `video_summary` WHERE `objectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoSummary value) {
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
      }
    };
    // Used by update(), once for each element of the array passed in.
    this.__updateAdapterOfVideoSummary = new EntityDeletionOrUpdateAdapter<VideoSummary>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement. Because update() runs inside a
        // transaction, the exception skips setTransactionSuccessful and the whole batch rolls
        // back.
        return "UPDATE OR ABORT `video_summary` SET `objectId` = ?,`updatedAt` = ?,`cameraId` = ?,`startTimestamp` = ?,`deleted` = ?,`readUsers` = ?,`frameMap` = ?,`recommendRank` = ?,`isPublished` = ?,`filePath` = ?,`showRunAnimation` = ?,`expiredAt_iso` = ?,`preview_url` = ?,`video_url` = ? WHERE `objectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoSummary value) {
        // Positions 1 to 14 are bound exactly as in the insertion adapter; only position 15, the
        // WHERE key, is new.
        if (value.getObjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObjectId());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUpdatedAt());
        }
        if (value.getCameraId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCameraId());
        }
        stmt.bindLong(4, value.getStartTimestamp());
        final int _tmp;
        _tmp = value.getDeleted() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final String _tmp_1;
        _tmp_1 = __converters.stringListToString(value.getReadUsers());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        if (value.getFrameMap() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getFrameMap());
        }
        if (value.getRecommendRank() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getRecommendRank());
        }
        final Integer _tmp_2;
        final Boolean _tmp_3 = value.isPublished();
        if (_tmp_3 == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _tmp_3 ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_2);
        }
        if (value.getFilePath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFilePath());
        }
        final int _tmp_4;
        _tmp_4 = value.getShowRunAnimation() ? 1 : 0;
        stmt.bindLong(11, _tmp_4);
        final VideoSummary.Date _tmpExpiredAt = value.getExpiredAt();
        if (_tmpExpiredAt != null) {
          if (_tmpExpiredAt.getIso() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpExpiredAt.getIso());
          }
        } else {
          stmt.bindNull(12);
        }
        final VideoSummary.File _tmpPreviewFile = value.getPreviewFile();
        if (_tmpPreviewFile != null) {
          if (_tmpPreviewFile.getUrl() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpPreviewFile.getUrl());
          }
        } else {
          stmt.bindNull(13);
        }
        final VideoSummary.File _tmpVideoFile = value.getVideoFile();
        if (_tmpVideoFile != null) {
          if (_tmpVideoFile.getUrl() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpVideoFile.getUrl());
          }
        } else {
          stmt.bindNull(14);
        }
        // Placeholder 15 repeats objectId for the WHERE clause. The row is found by the object's
        // objectId, and placeholder 1 writes that same value back, so the key of the row does not
        // change.
        if (value.getObjectId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getObjectId());
        }
      }
    };
    // Shared so that repeated clear() calls reuse one compiled statement instead of compiling a
    // new one each time.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There are no placeholders, so the shared statement needs no binding before each use.
        final String _query = "DELETE FROM video_summary";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<VideoSummary> videoSummaries,
      Continuation<? super Unit> continuation) {
    // The true flag tells CoroutinesRoom this is a transactional write. The callable still opens
    // its own transaction, so the whole list commits or none of it does.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each element goes through the same INSERT OR REPLACE statement. If one insert throws,
          // the finally block ends the transaction without marking it successful, and earlier
          // inserts from the same list are rolled back.
          __insertionAdapterOfVideoSummary.insert(videoSummaries);
          // Must come after all the inserts and before endTransaction; only then does
          // endTransaction commit instead of rolling back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Removes the given summaries by objectId inside one transaction; the deletions commit together
   * or, if one throws, none of them take effect.
   */
  @Override
  public Object delete(final List<VideoSummary> videoSummaries,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the objectId DELETE once per element; an element whose objectId
          // matches no row simply deletes nothing.
          __deletionAdapterOfVideoSummary.handleMultiple(videoSummaries);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Takes an array rather than a list but works the same way: one UPDATE per element inside one
   * transaction, and any abort rolls back the whole batch.
   */
  @Override
  public Object update(final VideoSummary[] videoSummaries,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfVideoSummary.handleMultiple(videoSummaries);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Deletes, in a single statement, every summary whose cameraId is one of the given ids.
   */
  @Override
  public Object deleteByCameraIds(final List<String> cameraIds,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The IN list is built at call time because its length depends on the input. For three ids
        // the SQL becomes DELETE FROM video_summary WHERE cameraId IN (?,?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("DELETE FROM video_summary WHERE cameraId IN (");
        StringUtil.appendPlaceholders(_stringBuilder, cameraIds.size());
        final String _sql = _stringBuilder.append(")").toString();
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        // Arguments are bound from position 1 in list order, one per placeholder. A null id binds
        // NULL, which matches no row under SQL comparison.
        int _argIndex = 1;
        for (String _item : cameraIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindString(_argIndex, _item);
          }
          _argIndex ++;
        }
        // The statement is compiled and bound before the transaction opens; only its execution
        // runs inside the transaction.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Empties the whole table with one DELETE inside a transaction.
   */
  @Override
  public Object clear(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired before the transaction and returned in finally after
        // endTransaction, so it goes back for reuse even when the delete throws.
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

  /**
   * Returns the summaries of one camera whose stored expiry text sorts before the date argument.
   */
  @Override
  public Object getExpiredVideoSummaries(final String cameraId, final String date,
      Continuation<? super List<VideoSummary>> continuation) {
    // expiredAt_iso < ? compares text character by character, so it matches time order only when
    // both sides use the same fixed-width format. Rows whose expiredAt_iso is NULL never match,
    // because a comparison with NULL is not true.
    final String _sql = "SELECT * FROM video_summary WHERE cameraId = ? AND expiredAt_iso < ?";
    // The query object is taken from a pool and sized for two arguments. It must be released after
    // use, which the finally block in the callable does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    _argIndex = 2;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    // The signal is passed to CoroutinesRoom so that cancelling the calling coroutine can also
    // cancel the running query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // The false flag marks a read, so no transaction is opened around the query.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<VideoSummary>>() {
      @Override
      public List<VideoSummary> call() throws Exception {
        // Passing false to DBUtil.query means the cursor is read directly rather than copied
        // first, so it must stay open until the loop finishes and is closed in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column indexes are looked up by name once per call, before the loop.
          // getColumnIndexOrThrow throws if any of the fourteen columns is missing, so a schema
          // without one fails here instead of reading the wrong data.
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfStartTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimestamp");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfReadUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "readUsers");
          final int _cursorIndexOfFrameMap = CursorUtil.getColumnIndexOrThrow(_cursor, "frameMap");
          final int _cursorIndexOfRecommendRank = CursorUtil.getColumnIndexOrThrow(_cursor, "recommendRank");
          final int _cursorIndexOfIsPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublished");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfShowRunAnimation = CursorUtil.getColumnIndexOrThrow(_cursor, "showRunAnimation");
          final int _cursorIndexOfIso = CursorUtil.getColumnIndexOrThrow(_cursor, "expiredAt_iso");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_url");
          final int _cursorIndexOfUrl_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
          // getCount only sizes the list in advance; a query with no matching rows returns an
          // empty list, never null.
          final List<VideoSummary> _result = new ArrayList<VideoSummary>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoSummary _item;
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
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
            final long _tmpStartTimestamp;
            _tmpStartTimestamp = _cursor.getLong(_cursorIndexOfStartTimestamp);
            final boolean _tmpDeleted;
            final int _tmp;
            // Integer columns turn back into booleans: any non-zero value reads as true, so a
            // stored 2 would also read as true.
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp != 0;
            final List<String> _tmpReadUsers;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfReadUsers)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfReadUsers);
            }
            // The raw readUsers text, or null when the column is NULL, goes to the converter,
            // which rebuilds the list.
            _tmpReadUsers = __converters.stringToStringList(_tmp_1);
            final String _tmpFrameMap;
            if (_cursor.isNull(_cursorIndexOfFrameMap)) {
              _tmpFrameMap = null;
            } else {
              _tmpFrameMap = _cursor.getString(_cursorIndexOfFrameMap);
            }
            final Integer _tmpRecommendRank;
            if (_cursor.isNull(_cursorIndexOfRecommendRank)) {
              _tmpRecommendRank = null;
            } else {
              _tmpRecommendRank = _cursor.getInt(_cursorIndexOfRecommendRank);
            }
            final Boolean _tmpIsPublished;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsPublished)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsPublished);
            }
            // isPublished keeps its three states on the way back: NULL becomes null, 0 becomes
            // false and any other value becomes true.
            if (_tmp_2 == null) {
              _tmpIsPublished = null;
            } else {
              _tmpIsPublished = _tmp_2 != 0;
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final boolean _tmpShowRunAnimation;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfShowRunAnimation);
            _tmpShowRunAnimation = _tmp_3 != 0;
            final VideoSummary.Date _tmpExpiredAt;
            final String _tmpIso;
            if (_cursor.isNull(_cursorIndexOfIso)) {
              _tmpIso = null;
            } else {
              _tmpIso = _cursor.getString(_cursorIndexOfIso);
            }
            // A Date object is always built, even when expiredAt_iso is NULL. A summary stored
            // without an expiry therefore reads back with a Date whose iso is null, not with no
            // Date.
            _tmpExpiredAt = new VideoSummary.Date(_tmpIso);
            final VideoSummary.File _tmpPreviewFile;
            // A File is built only when preview_url is non-NULL, and otherwise the field stays
            // null. A File with a null url that was written earlier therefore reads back as no
            // File at all.
            if (!_cursor.isNull(_cursorIndexOfUrl)) {
              final String _tmpUrl;
              if (_cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              }
              _tmpPreviewFile = new VideoSummary.File(_tmpUrl);
            } else {
              _tmpPreviewFile = null;
            }
            final VideoSummary.File _tmpVideoFile;
            if (!_cursor.isNull(_cursorIndexOfUrl_1)) {
              final String _tmpUrl_1;
              if (_cursor.isNull(_cursorIndexOfUrl_1)) {
                _tmpUrl_1 = null;
              } else {
                _tmpUrl_1 = _cursor.getString(_cursorIndexOfUrl_1);
              }
              _tmpVideoFile = new VideoSummary.File(_tmpUrl_1);
            } else {
              _tmpVideoFile = null;
            }
            // The constructor takes the fields in a different order from the table's columns, with
            // expiredAt, previewFile and videoFile placed right after startTimestamp. Any change
            // to VideoSummary's constructor must be mirrored in all four read methods.
            _item = new VideoSummary(_tmpObjectId,_tmpUpdatedAt,_tmpCameraId,_tmpStartTimestamp,_tmpExpiredAt,_tmpDeleted,_tmpPreviewFile,_tmpVideoFile,_tmpReadUsers,_tmpFrameMap,_tmpRecommendRank,_tmpIsPublished,_tmpFilePath,_tmpShowRunAnimation);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is returned once the cursor is closed, on success or failure, so this
          // query object cannot be run again.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Returns the summary of one camera with the greatest updatedAt text, or null when that camera
   * has none.
   */
  @Override
  public Object getLatest(final String cameraId,
      Continuation<? super VideoSummary> continuation) {
    // updatedAt is a text column, so DESC sorts by text, not by number. With the values "9" and
    // "10", the row holding "9" comes first because "9" sorts after "1".
    final String _sql = "SELECT * FROM video_summary WHERE cameraId = ? ORDER BY updatedAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<VideoSummary>() {
      @Override
      public VideoSummary call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfStartTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimestamp");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfReadUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "readUsers");
          final int _cursorIndexOfFrameMap = CursorUtil.getColumnIndexOrThrow(_cursor, "frameMap");
          final int _cursorIndexOfRecommendRank = CursorUtil.getColumnIndexOrThrow(_cursor, "recommendRank");
          final int _cursorIndexOfIsPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublished");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfShowRunAnimation = CursorUtil.getColumnIndexOrThrow(_cursor, "showRunAnimation");
          final int _cursorIndexOfIso = CursorUtil.getColumnIndexOrThrow(_cursor, "expiredAt_iso");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_url");
          final int _cursorIndexOfUrl_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
          final VideoSummary _result;
          // Only the first row of the ordered result is read, which is the row with the greatest
          // updatedAt; when no row matches, the suspend call returns null.
          if(_cursor.moveToFirst()) {
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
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
            final long _tmpStartTimestamp;
            _tmpStartTimestamp = _cursor.getLong(_cursorIndexOfStartTimestamp);
            final boolean _tmpDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp != 0;
            final List<String> _tmpReadUsers;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfReadUsers)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfReadUsers);
            }
            _tmpReadUsers = __converters.stringToStringList(_tmp_1);
            final String _tmpFrameMap;
            if (_cursor.isNull(_cursorIndexOfFrameMap)) {
              _tmpFrameMap = null;
            } else {
              _tmpFrameMap = _cursor.getString(_cursorIndexOfFrameMap);
            }
            final Integer _tmpRecommendRank;
            if (_cursor.isNull(_cursorIndexOfRecommendRank)) {
              _tmpRecommendRank = null;
            } else {
              _tmpRecommendRank = _cursor.getInt(_cursorIndexOfRecommendRank);
            }
            final Boolean _tmpIsPublished;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsPublished)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsPublished);
            }
            if (_tmp_2 == null) {
              _tmpIsPublished = null;
            } else {
              _tmpIsPublished = _tmp_2 != 0;
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final boolean _tmpShowRunAnimation;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfShowRunAnimation);
            _tmpShowRunAnimation = _tmp_3 != 0;
            final VideoSummary.Date _tmpExpiredAt;
            final String _tmpIso;
            if (_cursor.isNull(_cursorIndexOfIso)) {
              _tmpIso = null;
            } else {
              _tmpIso = _cursor.getString(_cursorIndexOfIso);
            }
            _tmpExpiredAt = new VideoSummary.Date(_tmpIso);
            final VideoSummary.File _tmpPreviewFile;
            if (!_cursor.isNull(_cursorIndexOfUrl)) {
              final String _tmpUrl;
              if (_cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              }
              _tmpPreviewFile = new VideoSummary.File(_tmpUrl);
            } else {
              _tmpPreviewFile = null;
            }
            final VideoSummary.File _tmpVideoFile;
            if (!_cursor.isNull(_cursorIndexOfUrl_1)) {
              final String _tmpUrl_1;
              if (_cursor.isNull(_cursorIndexOfUrl_1)) {
                _tmpUrl_1 = null;
              } else {
                _tmpUrl_1 = _cursor.getString(_cursorIndexOfUrl_1);
              }
              _tmpVideoFile = new VideoSummary.File(_tmpUrl_1);
            } else {
              _tmpVideoFile = null;
            }
            _result = new VideoSummary(_tmpObjectId,_tmpUpdatedAt,_tmpCameraId,_tmpStartTimestamp,_tmpExpiredAt,_tmpDeleted,_tmpPreviewFile,_tmpVideoFile,_tmpReadUsers,_tmpFrameMap,_tmpRecommendRank,_tmpIsPublished,_tmpFilePath,_tmpShowRunAnimation);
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
   * Returns a Flow at once; the query runs only when the Flow is collected, not when this method
   * is called.
   */
  @Override
  public Flow<List<VideoSummary>> getValidVideoSummaries(final String cameraId) {
    // IS 0 and IS 1 never yield NULL, so rows whose isPublished is NULL are left out just like
    // unpublished rows. Results come newest first by the numeric startTimestamp.
    final String _sql = "SELECT * FROM video_summary WHERE cameraId = ? AND deleted IS 0 AND isPublished IS 1 ORDER BY startTimestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (cameraId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cameraId);
    }
    // createFlow re-runs the callable each time the video_summary table is reported changed and
    // emits a fresh list. The false flag means no transaction wraps each run.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"video_summary"}, new Callable<List<VideoSummary>>() {
      @Override
      public List<VideoSummary> call() throws Exception {
        // The same _statement is queried on every emission, which is why the finally block closes
        // only the cursor and leaves the query unreleased.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfStartTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimestamp");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfReadUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "readUsers");
          final int _cursorIndexOfFrameMap = CursorUtil.getColumnIndexOrThrow(_cursor, "frameMap");
          final int _cursorIndexOfRecommendRank = CursorUtil.getColumnIndexOrThrow(_cursor, "recommendRank");
          final int _cursorIndexOfIsPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublished");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfShowRunAnimation = CursorUtil.getColumnIndexOrThrow(_cursor, "showRunAnimation");
          final int _cursorIndexOfIso = CursorUtil.getColumnIndexOrThrow(_cursor, "expiredAt_iso");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_url");
          final int _cursorIndexOfUrl_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
          // Rows are mapped exactly as in getExpiredVideoSummaries, and the list keeps the query's
          // startTimestamp order.
          final List<VideoSummary> _result = new ArrayList<VideoSummary>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final VideoSummary _item;
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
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
            final long _tmpStartTimestamp;
            _tmpStartTimestamp = _cursor.getLong(_cursorIndexOfStartTimestamp);
            final boolean _tmpDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp != 0;
            final List<String> _tmpReadUsers;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfReadUsers)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfReadUsers);
            }
            _tmpReadUsers = __converters.stringToStringList(_tmp_1);
            final String _tmpFrameMap;
            if (_cursor.isNull(_cursorIndexOfFrameMap)) {
              _tmpFrameMap = null;
            } else {
              _tmpFrameMap = _cursor.getString(_cursorIndexOfFrameMap);
            }
            final Integer _tmpRecommendRank;
            if (_cursor.isNull(_cursorIndexOfRecommendRank)) {
              _tmpRecommendRank = null;
            } else {
              _tmpRecommendRank = _cursor.getInt(_cursorIndexOfRecommendRank);
            }
            final Boolean _tmpIsPublished;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsPublished)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsPublished);
            }
            if (_tmp_2 == null) {
              _tmpIsPublished = null;
            } else {
              _tmpIsPublished = _tmp_2 != 0;
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final boolean _tmpShowRunAnimation;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfShowRunAnimation);
            _tmpShowRunAnimation = _tmp_3 != 0;
            final VideoSummary.Date _tmpExpiredAt;
            final String _tmpIso;
            if (_cursor.isNull(_cursorIndexOfIso)) {
              _tmpIso = null;
            } else {
              _tmpIso = _cursor.getString(_cursorIndexOfIso);
            }
            // As in the other reads, a Date is built even for a NULL expiredAt_iso, while the two
            // File fields stay null when their URL columns are NULL.
            _tmpExpiredAt = new VideoSummary.Date(_tmpIso);
            final VideoSummary.File _tmpPreviewFile;
            if (!_cursor.isNull(_cursorIndexOfUrl)) {
              final String _tmpUrl;
              if (_cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              }
              _tmpPreviewFile = new VideoSummary.File(_tmpUrl);
            } else {
              _tmpPreviewFile = null;
            }
            final VideoSummary.File _tmpVideoFile;
            if (!_cursor.isNull(_cursorIndexOfUrl_1)) {
              final String _tmpUrl_1;
              if (_cursor.isNull(_cursorIndexOfUrl_1)) {
                _tmpUrl_1 = null;
              } else {
                _tmpUrl_1 = _cursor.getString(_cursorIndexOfUrl_1);
              }
              _tmpVideoFile = new VideoSummary.File(_tmpUrl_1);
            } else {
              _tmpVideoFile = null;
            }
            _item = new VideoSummary(_tmpObjectId,_tmpUpdatedAt,_tmpCameraId,_tmpStartTimestamp,_tmpExpiredAt,_tmpDeleted,_tmpPreviewFile,_tmpVideoFile,_tmpReadUsers,_tmpFrameMap,_tmpRecommendRank,_tmpIsPublished,_tmpFilePath,_tmpShowRunAnimation);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // the query is reused on every emission, so it is released only when this callable goes away
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns a LiveData that runs the lookup when observed and again after each change to
   * video_summary.
   */
  @Override
  public LiveData<VideoSummary> getVideoSummaryById(final String vsId) {
    // Looks up by the same objectId that the delete and update statements match on; if several
    // rows shared it, only the first one returned would be emitted.
    final String _sql = "SELECT * FROM video_summary WHERE objectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (vsId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, vsId);
    }
    // The invalidation tracker re-runs the callable whenever video_summary changes, which every
    // write method in this class can cause, and the LiveData then carries the new result.
    return __db.getInvalidationTracker().createLiveData(new String[]{"video_summary"}, new Callable<VideoSummary>() {
      @Override
      public VideoSummary call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
          final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
          final int _cursorIndexOfStartTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimestamp");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfReadUsers = CursorUtil.getColumnIndexOrThrow(_cursor, "readUsers");
          final int _cursorIndexOfFrameMap = CursorUtil.getColumnIndexOrThrow(_cursor, "frameMap");
          final int _cursorIndexOfRecommendRank = CursorUtil.getColumnIndexOrThrow(_cursor, "recommendRank");
          final int _cursorIndexOfIsPublished = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublished");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
          final int _cursorIndexOfShowRunAnimation = CursorUtil.getColumnIndexOrThrow(_cursor, "showRunAnimation");
          final int _cursorIndexOfIso = CursorUtil.getColumnIndexOrThrow(_cursor, "expiredAt_iso");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_url");
          final int _cursorIndexOfUrl_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
          final VideoSummary _result;
          // moveToFirst is false when no row has this objectId, and the LiveData then emits null,
          // for example after that row is deleted or after clear().
          if(_cursor.moveToFirst()) {
            final String _tmpObjectId;
            if (_cursor.isNull(_cursorIndexOfObjectId)) {
              _tmpObjectId = null;
            } else {
              _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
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
            final long _tmpStartTimestamp;
            _tmpStartTimestamp = _cursor.getLong(_cursorIndexOfStartTimestamp);
            final boolean _tmpDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp != 0;
            final List<String> _tmpReadUsers;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfReadUsers)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfReadUsers);
            }
            _tmpReadUsers = __converters.stringToStringList(_tmp_1);
            final String _tmpFrameMap;
            if (_cursor.isNull(_cursorIndexOfFrameMap)) {
              _tmpFrameMap = null;
            } else {
              _tmpFrameMap = _cursor.getString(_cursorIndexOfFrameMap);
            }
            final Integer _tmpRecommendRank;
            if (_cursor.isNull(_cursorIndexOfRecommendRank)) {
              _tmpRecommendRank = null;
            } else {
              _tmpRecommendRank = _cursor.getInt(_cursorIndexOfRecommendRank);
            }
            final Boolean _tmpIsPublished;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfIsPublished)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsPublished);
            }
            if (_tmp_2 == null) {
              _tmpIsPublished = null;
            } else {
              _tmpIsPublished = _tmp_2 != 0;
            }
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            final boolean _tmpShowRunAnimation;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfShowRunAnimation);
            _tmpShowRunAnimation = _tmp_3 != 0;
            final VideoSummary.Date _tmpExpiredAt;
            final String _tmpIso;
            if (_cursor.isNull(_cursorIndexOfIso)) {
              _tmpIso = null;
            } else {
              _tmpIso = _cursor.getString(_cursorIndexOfIso);
            }
            _tmpExpiredAt = new VideoSummary.Date(_tmpIso);
            final VideoSummary.File _tmpPreviewFile;
            if (!_cursor.isNull(_cursorIndexOfUrl)) {
              final String _tmpUrl;
              if (_cursor.isNull(_cursorIndexOfUrl)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              }
              _tmpPreviewFile = new VideoSummary.File(_tmpUrl);
            } else {
              _tmpPreviewFile = null;
            }
            final VideoSummary.File _tmpVideoFile;
            if (!_cursor.isNull(_cursorIndexOfUrl_1)) {
              final String _tmpUrl_1;
              if (_cursor.isNull(_cursorIndexOfUrl_1)) {
                _tmpUrl_1 = null;
              } else {
                _tmpUrl_1 = _cursor.getString(_cursorIndexOfUrl_1);
              }
              _tmpVideoFile = new VideoSummary.File(_tmpUrl_1);
            } else {
              _tmpVideoFile = null;
            }
            _result = new VideoSummary(_tmpObjectId,_tmpUpdatedAt,_tmpCameraId,_tmpStartTimestamp,_tmpExpiredAt,_tmpDeleted,_tmpPreviewFile,_tmpVideoFile,_tmpReadUsers,_tmpFrameMap,_tmpRecommendRank,_tmpIsPublished,_tmpFilePath,_tmpShowRunAnimation);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // the query is reused on every emission, so it is released only when this callable goes away
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list; the only converter this class uses is the Converters instance it
   * creates itself in the __converters field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
