/*
 * Stores and reads upload-tracking rows of the StoryUploadMediaDb table through Room. Each
 * StoryUploadMediaDbEntity, a dbRowId key plus an embedded StoryUploadMedia, maps to fourteen
 * columns and back. The constructor builds insert, update and delete adapters and shared
 * statements once, and the DAO methods reuse them. Each suspending DAO method hands a Callable to
 * CoroutinesRoom.execute: reads run outside a transaction, and writes run inside one opened and
 * closed by the Callable itself. The two enum columns are stored as constant names by private
 * switch helpers. Image-file info and the tag list are turned into text by the converter instances
 * held in fields, and reads rebuild the entity from the same columns that writes bind.
 */
package com.teltavio.lollipop.data.room.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.teltavio.lollipop.data.Converters;
import com.teltavio.lollipop.data.room.entity.StoryUploadMediaDbEntity;
import com.teltavio.lollipop.data.room.typeconverters.ImageFileInfoConverter;
import com.teltavio.lollipop.data.ui.StoryUploadMedia;
import androidx.room.util.DBUtil;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Holds one set of adapters and statements tied to the RoomDatabase passed to the constructor. The
 * converters are created here as fields rather than supplied from outside, which is why
 * getRequiredConverters lists none.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StoryUploadMediaDao_Impl implements StoryUploadMediaDao {
  private final RoomDatabase __db;

  // Pairs the INSERT adapter with the UPDATE adapter built below. Room's upsertion adapter tries
  // the INSERT first. If that fails on a uniqueness conflict, it runs the UPDATE, which is matched
  // on dbRowId, instead.
  private final EntityUpsertionAdapter<StoryUploadMediaDbEntity> __upsertionAdapterOfStoryUploadMediaDbEntity;

  // Turns ImageFileInfo values into JSON text for columns 11 and 12 and back again on read. The
  // insert, update and both read paths share it.
  private final ImageFileInfoConverter __imageFileInfoConverter = new ImageFileInfoConverter();

  // Converts the tag list to and from the single text column tagList, on both the write and read
  // paths.
  private final Converters __converters = new Converters();

  // Deletes by the entity's dbRowId only. Every other field of the passed entity is ignored.
  private final EntityDeletionOrUpdateAdapter<StoryUploadMediaDbEntity> __deletionAdapterOfStoryUploadMediaDbEntity;

  // Reusable DELETE of every row with a given albumId, used by deleteAllBy.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBy;

  // Reusable DELETE of the row with a given dbRowId, used by deleteByRowId without needing a full
  // entity.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRowId;

  // Reusable DELETE with no WHERE clause, used by clear.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  // Only the query texts and binding code are set up here; each statement is compiled when it is
  // first acquired. The order of the fourteen bound indexes in each bind method must match the
  // column list in its query string. A column added to one and not the other shifts every later
  // value.
  public StoryUploadMediaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__upsertionAdapterOfStoryUploadMediaDbEntity = new EntityUpsertionAdapter<StoryUploadMediaDbEntity>(new EntityInsertionAdapter<StoryUploadMediaDbEntity>(__db) {
      @Override
      public String createQuery() {
        // Plain INSERT with no conflict clause. A duplicate key therefore raises a constraint
        // error, and the upsertion adapter relies on that error to switch to the UPDATE.
        return "INSERT INTO `StoryUploadMediaDb` (`dbRowId`,`processStep`,`albumId`,`fileDisplayName`,`storyId`,`storyDateInMillis`,`taskId`,`mediaId`,`capturedTimeInMillis`,`headIndex`,`originalImageFileInfo`,`thumbnailImageFileInfo`,`failureReason`,`tagList`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoryUploadMediaDbEntity value) {
        // dbRowId goes to index 1 and may be bound as NULL. Statement indexes start at 1 and
        // follow the column list in createQuery.
        if (value.getDbRowId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbRowId());
        }
        // The embedded StoryUploadMedia supplies columns 2 to 14. When it is null, the else branch
        // binds all thirteen of them as NULL.
        final StoryUploadMedia _tmpStoryUploadMedia = value.getStoryUploadMedia();
        if (_tmpStoryUploadMedia != null) {
          if (_tmpStoryUploadMedia.getProcessStep() == null) {
            stmt.bindNull(2);
          } else {
            // The enum is stored by constant name, so ProcessStep.STEP_MEDIA_UPLOADED becomes the
            // text STEP_MEDIA_UPLOADED. Reads map it back with __ProcessStep_stringToEnum.
            stmt.bindString(2, __ProcessStep_enumToString(_tmpStoryUploadMedia.getProcessStep()));
          }
          if (_tmpStoryUploadMedia.getAlbumId() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _tmpStoryUploadMedia.getAlbumId());
          }
          if (_tmpStoryUploadMedia.getFileDisplayName() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpStoryUploadMedia.getFileDisplayName());
          }
          if (_tmpStoryUploadMedia.getStoryId() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpStoryUploadMedia.getStoryId());
          }
          // storyDateInMillis is a primitive and is bound as a number without a null check. The
          // same holds for capturedTimeInMillis and headIndex at indexes 9 and 10.
          stmt.bindLong(6, _tmpStoryUploadMedia.getStoryDateInMillis());
          if (_tmpStoryUploadMedia.getTaskId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpStoryUploadMedia.getTaskId());
          }
          if (_tmpStoryUploadMedia.getMediaId() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpStoryUploadMedia.getMediaId());
          }
          stmt.bindLong(9, _tmpStoryUploadMedia.getCapturedTimeInMillis());
          stmt.bindLong(10, _tmpStoryUploadMedia.getHeadIndex());
          // Whether index 11 becomes NULL or text depends only on what toJson returns, including
          // for a null ImageFileInfo.
          final String _tmpOriginalImageFileInfo = __imageFileInfoConverter.toJson(_tmpStoryUploadMedia.getOriginalImageFileInfo());
          if (_tmpOriginalImageFileInfo == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpOriginalImageFileInfo);
          }
          final String _tmpThumbnailImageFileInfo = __imageFileInfoConverter.toJson(_tmpStoryUploadMedia.getThumbnailImageFileInfo());
          if (_tmpThumbnailImageFileInfo == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpThumbnailImageFileInfo);
          }
          if (_tmpStoryUploadMedia.getFailureReason() == null) {
            stmt.bindNull(13);
          } else {
            // Same name-based storage as processStep; for example, FailureReason.NETWORK_ISSUE is
            // stored as the text NETWORK_ISSUE.
            stmt.bindString(13, __FailureReason_enumToString(_tmpStoryUploadMedia.getFailureReason()));
          }
          // The whole tag list becomes one text value. Its format is left to Converters, and
          // stringToStringList must be able to read it back.
          final String _tmpStringList = __converters.stringListToString(_tmpStoryUploadMedia.getTagList());
          if (_tmpStringList == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpStringList);
          }
        } else {
          // With no embedded object, even the numeric columns 6, 9 and 10 are bound NULL, unlike
          // the branch above where they are always numbers.
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<StoryUploadMediaDbEntity>(__db) {
      @Override
      public String createQuery() {
        // Rewrites all fourteen columns, with dbRowId set to its own value, and finds the row by
        // dbRowId at index 15. With a NULL key the WHERE matches nothing, because comparing with
        // NULL is never true in SQL, so nothing changes.
        return "UPDATE `StoryUploadMediaDb` SET `dbRowId` = ?,`processStep` = ?,`albumId` = ?,`fileDisplayName` = ?,`storyId` = ?,`storyDateInMillis` = ?,`taskId` = ?,`mediaId` = ?,`capturedTimeInMillis` = ?,`headIndex` = ?,`originalImageFileInfo` = ?,`thumbnailImageFileInfo` = ?,`failureReason` = ?,`tagList` = ? WHERE `dbRowId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoryUploadMediaDbEntity value) {
        if (value.getDbRowId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbRowId());
        }
        final StoryUploadMedia _tmpStoryUploadMedia = value.getStoryUploadMedia();
        if (_tmpStoryUploadMedia != null) {
          if (_tmpStoryUploadMedia.getProcessStep() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, __ProcessStep_enumToString(_tmpStoryUploadMedia.getProcessStep()));
          }
          if (_tmpStoryUploadMedia.getAlbumId() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _tmpStoryUploadMedia.getAlbumId());
          }
          if (_tmpStoryUploadMedia.getFileDisplayName() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpStoryUploadMedia.getFileDisplayName());
          }
          if (_tmpStoryUploadMedia.getStoryId() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpStoryUploadMedia.getStoryId());
          }
          stmt.bindLong(6, _tmpStoryUploadMedia.getStoryDateInMillis());
          if (_tmpStoryUploadMedia.getTaskId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpStoryUploadMedia.getTaskId());
          }
          if (_tmpStoryUploadMedia.getMediaId() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpStoryUploadMedia.getMediaId());
          }
          stmt.bindLong(9, _tmpStoryUploadMedia.getCapturedTimeInMillis());
          stmt.bindLong(10, _tmpStoryUploadMedia.getHeadIndex());
          final String _tmpOriginalImageFileInfo = __imageFileInfoConverter.toJson(_tmpStoryUploadMedia.getOriginalImageFileInfo());
          if (_tmpOriginalImageFileInfo == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpOriginalImageFileInfo);
          }
          final String _tmpThumbnailImageFileInfo = __imageFileInfoConverter.toJson(_tmpStoryUploadMedia.getThumbnailImageFileInfo());
          if (_tmpThumbnailImageFileInfo == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpThumbnailImageFileInfo);
          }
          if (_tmpStoryUploadMedia.getFailureReason() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, __FailureReason_enumToString(_tmpStoryUploadMedia.getFailureReason()));
          }
          final String _tmpStringList = __converters.stringListToString(_tmpStoryUploadMedia.getTagList());
          if (_tmpStringList == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpStringList);
          }
        } else {
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
        // Index 15 feeds the WHERE clause. It carries the same dbRowId as index 1, so the key
        // column is rewritten with its current value.
        if (value.getDbRowId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDbRowId());
        }
      }
    });
    this.__deletionAdapterOfStoryUploadMediaDbEntity = new EntityDeletionOrUpdateAdapter<StoryUploadMediaDbEntity>(__db) {
      @Override
      public String createQuery() {
        // Used by the deletion adapter. A NULL key deletes nothing, since `= NULL` never matches.
        return "DELETE FROM `StoryUploadMediaDb` WHERE `dbRowId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StoryUploadMediaDbEntity value) {
        if (value.getDbRowId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDbRowId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllBy = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL albumId argument matches no row, because comparing with NULL is never true in
        // SQL.
        final String _query = "DELETE FROM StoryUploadMediaDb WHERE albumId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRowId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM StoryUploadMediaDb WHERE dbRowId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of the table in one statement.
        final String _query = "DELETE FROM StoryUploadMediaDb";
        return _query;
      }
    };
  }

  // Resumes with the single row whose dbRowId matches, or with null when none does. A null dbRowId
  // always gives null, since `= NULL` never matches. The query object comes from Room's pool
  // before execution and is released in the finally block after the cursor closes.
  @Override
  public Object load(final String dbRowId, final Continuation<? super StoryUploadMediaDbEntity> continuation) {
    final String _sql = "SELECT * FROM StoryUploadMediaDb WHERE dbRowId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dbRowId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dbRowId);
    }
    // Lets cancelling the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // The false flag means this read does not open a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<StoryUploadMediaDbEntity>() {
      @Override
      public StoryUploadMediaDbEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once, before any row is read. A missing column
          // makes getColumnIndexOrThrow throw, so the load fails instead of reading the wrong
          // column.
          final int _cursorIndexOfDbRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbRowId");
          final int _cursorIndexOfProcessStep = CursorUtil.getColumnIndexOrThrow(_cursor, "processStep");
          final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
          final int _cursorIndexOfFileDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileDisplayName");
          final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "storyId");
          final int _cursorIndexOfStoryDateInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "storyDateInMillis");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
          final int _cursorIndexOfCapturedTimeInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "capturedTimeInMillis");
          final int _cursorIndexOfHeadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "headIndex");
          final int _cursorIndexOfOriginalImageFileInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "originalImageFileInfo");
          final int _cursorIndexOfThumbnailImageFileInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailImageFileInfo");
          final int _cursorIndexOfFailureReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failureReason");
          final int _cursorIndexOfTagList = CursorUtil.getColumnIndexOrThrow(_cursor, "tagList");
          final StoryUploadMediaDbEntity _result;
          // Only the first row is read. Any further matching rows are ignored, and an empty cursor
          // leads to the null result.
          if(_cursor.moveToFirst()) {
            final String _tmpDbRowId;
            if (_cursor.isNull(_cursorIndexOfDbRowId)) {
              _tmpDbRowId = null;
            } else {
              _tmpDbRowId = _cursor.getString(_cursorIndexOfDbRowId);
            }
            final StoryUploadMedia.ProcessStep _tmpProcessStep;
            // There is no null check before this helper: it maps null to null itself. A stored
            // name it does not know throws IllegalArgumentException, which fails the whole load.
            _tmpProcessStep = __ProcessStep_stringToEnum(_cursor.getString(_cursorIndexOfProcessStep));
            final String _tmpAlbumId;
            if (_cursor.isNull(_cursorIndexOfAlbumId)) {
              _tmpAlbumId = null;
            } else {
              _tmpAlbumId = _cursor.getString(_cursorIndexOfAlbumId);
            }
            final String _tmpFileDisplayName;
            if (_cursor.isNull(_cursorIndexOfFileDisplayName)) {
              _tmpFileDisplayName = null;
            } else {
              _tmpFileDisplayName = _cursor.getString(_cursorIndexOfFileDisplayName);
            }
            final String _tmpStoryId;
            if (_cursor.isNull(_cursorIndexOfStoryId)) {
              _tmpStoryId = null;
            } else {
              _tmpStoryId = _cursor.getString(_cursorIndexOfStoryId);
            }
            final long _tmpStoryDateInMillis;
            _tmpStoryDateInMillis = _cursor.getLong(_cursorIndexOfStoryDateInMillis);
            final String _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            final String _tmpMediaId;
            if (_cursor.isNull(_cursorIndexOfMediaId)) {
              _tmpMediaId = null;
            } else {
              _tmpMediaId = _cursor.getString(_cursorIndexOfMediaId);
            }
            final long _tmpCapturedTimeInMillis;
            _tmpCapturedTimeInMillis = _cursor.getLong(_cursorIndexOfCapturedTimeInMillis);
            final int _tmpHeadIndex;
            _tmpHeadIndex = _cursor.getInt(_cursorIndexOfHeadIndex);
            final StoryUploadMedia.ImageFileInfo _tmpOriginalImageFileInfo;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOriginalImageFileInfo)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOriginalImageFileInfo);
            }
            // The converter receives null for a NULL column and decides what ImageFileInfo, if
            // any, that becomes.
            _tmpOriginalImageFileInfo = __imageFileInfoConverter.toData(_tmp);
            final StoryUploadMedia.ImageFileInfo _tmpThumbnailImageFileInfo;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfThumbnailImageFileInfo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfThumbnailImageFileInfo);
            }
            _tmpThumbnailImageFileInfo = __imageFileInfoConverter.toData(_tmp_1);
            final StoryUploadMedia.FailureReason _tmpFailureReason;
            // As with processStep, an unrecognised stored text such as a renamed constant throws
            // and aborts the read.
            _tmpFailureReason = __FailureReason_stringToEnum(_cursor.getString(_cursorIndexOfFailureReason));
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTagList)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfTagList);
            }
            final List<String> _tmpTagList;
            _tmpTagList = __converters.stringToStringList(_tmp_2);
            final StoryUploadMedia _tmpStoryUploadMedia;
            // Arguments are passed in StoryUploadMedia's constructor order, which differs from
            // nothing but must stay aligned with it. dbRowId is kept apart and wrapped around the
            // result on the next line.
            _tmpStoryUploadMedia = new StoryUploadMedia(_tmpProcessStep,_tmpAlbumId,_tmpFileDisplayName,_tmpStoryId,_tmpStoryDateInMillis,_tmpTaskId,_tmpMediaId,_tmpCapturedTimeInMillis,_tmpHeadIndex,_tmpOriginalImageFileInfo,_tmpThumbnailImageFileInfo,_tmpFailureReason,_tmpTagList);
            _result = new StoryUploadMediaDbEntity(_tmpDbRowId,_tmpStoryUploadMedia);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the query object to the pool only after the cursor is closed. The pooled
          // object must not be touched after this.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Resumes with every row whose albumId matches, in a new list that is empty, never null, when
  // none match. A null albumId always yields an empty list. Row order is whatever SQLite returns,
  // since the query has no ORDER BY.
  @Override
  public Object loadAllBy(final String albumId,
      final Continuation<? super List<StoryUploadMediaDbEntity>> continuation) {
    final String _sql = "SELECT * FROM StoryUploadMediaDb WHERE albumId = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (albumId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, albumId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<StoryUploadMediaDbEntity>>() {
      @Override
      public List<StoryUploadMediaDbEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfDbRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "dbRowId");
          final int _cursorIndexOfProcessStep = CursorUtil.getColumnIndexOrThrow(_cursor, "processStep");
          final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
          final int _cursorIndexOfFileDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileDisplayName");
          final int _cursorIndexOfStoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "storyId");
          final int _cursorIndexOfStoryDateInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "storyDateInMillis");
          final int _cursorIndexOfTaskId = CursorUtil.getColumnIndexOrThrow(_cursor, "taskId");
          final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
          final int _cursorIndexOfCapturedTimeInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "capturedTimeInMillis");
          final int _cursorIndexOfHeadIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "headIndex");
          final int _cursorIndexOfOriginalImageFileInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "originalImageFileInfo");
          final int _cursorIndexOfThumbnailImageFileInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailImageFileInfo");
          final int _cursorIndexOfFailureReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failureReason");
          final int _cursorIndexOfTagList = CursorUtil.getColumnIndexOrThrow(_cursor, "tagList");
          // Sized from the row count so the list never grows while filling; for example, 3
          // matching rows give capacity 3.
          final List<StoryUploadMediaDbEntity> _result = new ArrayList<StoryUploadMediaDbEntity>(_cursor.getCount());
          // moveToNext from the cursor's start position visits each row once. An empty cursor
          // skips the loop, and the empty list is returned.
          while(_cursor.moveToNext()) {
            final StoryUploadMediaDbEntity _item;
            final String _tmpDbRowId;
            if (_cursor.isNull(_cursorIndexOfDbRowId)) {
              _tmpDbRowId = null;
            } else {
              _tmpDbRowId = _cursor.getString(_cursorIndexOfDbRowId);
            }
            final StoryUploadMedia.ProcessStep _tmpProcessStep;
            _tmpProcessStep = __ProcessStep_stringToEnum(_cursor.getString(_cursorIndexOfProcessStep));
            final String _tmpAlbumId;
            if (_cursor.isNull(_cursorIndexOfAlbumId)) {
              _tmpAlbumId = null;
            } else {
              _tmpAlbumId = _cursor.getString(_cursorIndexOfAlbumId);
            }
            final String _tmpFileDisplayName;
            if (_cursor.isNull(_cursorIndexOfFileDisplayName)) {
              _tmpFileDisplayName = null;
            } else {
              _tmpFileDisplayName = _cursor.getString(_cursorIndexOfFileDisplayName);
            }
            final String _tmpStoryId;
            if (_cursor.isNull(_cursorIndexOfStoryId)) {
              _tmpStoryId = null;
            } else {
              _tmpStoryId = _cursor.getString(_cursorIndexOfStoryId);
            }
            final long _tmpStoryDateInMillis;
            _tmpStoryDateInMillis = _cursor.getLong(_cursorIndexOfStoryDateInMillis);
            final String _tmpTaskId;
            if (_cursor.isNull(_cursorIndexOfTaskId)) {
              _tmpTaskId = null;
            } else {
              _tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
            }
            final String _tmpMediaId;
            if (_cursor.isNull(_cursorIndexOfMediaId)) {
              _tmpMediaId = null;
            } else {
              _tmpMediaId = _cursor.getString(_cursorIndexOfMediaId);
            }
            final long _tmpCapturedTimeInMillis;
            _tmpCapturedTimeInMillis = _cursor.getLong(_cursorIndexOfCapturedTimeInMillis);
            final int _tmpHeadIndex;
            _tmpHeadIndex = _cursor.getInt(_cursorIndexOfHeadIndex);
            final StoryUploadMedia.ImageFileInfo _tmpOriginalImageFileInfo;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfOriginalImageFileInfo)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfOriginalImageFileInfo);
            }
            _tmpOriginalImageFileInfo = __imageFileInfoConverter.toData(_tmp);
            final StoryUploadMedia.ImageFileInfo _tmpThumbnailImageFileInfo;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfThumbnailImageFileInfo)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfThumbnailImageFileInfo);
            }
            _tmpThumbnailImageFileInfo = __imageFileInfoConverter.toData(_tmp_1);
            final StoryUploadMedia.FailureReason _tmpFailureReason;
            // An unknown stored FailureReason name throws here and fails the whole list, not just
            // this row.
            _tmpFailureReason = __FailureReason_stringToEnum(_cursor.getString(_cursorIndexOfFailureReason));
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfTagList)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfTagList);
            }
            final List<String> _tmpTagList;
            _tmpTagList = __converters.stringToStringList(_tmp_2);
            final StoryUploadMedia _tmpStoryUploadMedia;
            _tmpStoryUploadMedia = new StoryUploadMedia(_tmpProcessStep,_tmpAlbumId,_tmpFileDisplayName,_tmpStoryId,_tmpStoryDateInMillis,_tmpTaskId,_tmpMediaId,_tmpCapturedTimeInMillis,_tmpHeadIndex,_tmpOriginalImageFileInfo,_tmpThumbnailImageFileInfo,_tmpFailureReason,_tmpTagList);
            _item = new StoryUploadMediaDbEntity(_tmpDbRowId,_tmpStoryUploadMedia);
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

  // Inserts the entity or, on a key conflict, updates it, inside a write transaction. It resumes
  // with the adapter's result: the new row id after an insert, or -1 when the update path ran.
  @Override
  public Object upsert(final StoryUploadMediaDbEntity storyUploadMediaDb,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // setTransactionSuccessful is the last step in the try block. Any exception from the
        // adapter skips it, so endTransaction rolls the change back.
        __db.beginTransaction();
        try {
          long _result = __upsertionAdapterOfStoryUploadMediaDbEntity.upsertAndReturnId(storyUploadMediaDb);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Applies the same insert-or-update to each element in list order, all inside one transaction.
  // An error other than a key conflict on any element therefore rolls back the whole batch. The
  // returned list holds one id per element, with -1 for each element that was updated.
  @Override
  public Object upsertAll(final List<StoryUploadMediaDbEntity> storyUploadMediaDbList,
      final Continuation<? super List<Long>> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          List<Long> _result = __upsertionAdapterOfStoryUploadMediaDbEntity.upsertAndReturnIdsList(storyUploadMediaDbList);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Removes the row whose dbRowId equals the entity's. An entity with a null dbRowId, or one with
  // no stored row, deletes nothing and raises no error.
  @Override
  public Object delete(final StoryUploadMediaDbEntity storyUploadMediaDb,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity's key into the delete adapter's statement and executes it.
          __deletionAdapterOfStoryUploadMediaDbEntity.handle(storyUploadMediaDb);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  // Deletes all rows of one album. The shared statement is acquired and bound before the
  // transaction starts. It is released in the finally block, after the transaction ends, so a
  // later call can reuse it.
  @Override
  public Object deleteAllBy(final String albumId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBy.acquire();
        int _argIndex = 1;
        // A null albumId is bound as NULL and so deletes no rows.
        if (albumId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, albumId);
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
    }, continuation);
  }

  // Deletes one row by key without needing the full entity. It follows the same acquire, bind,
  // transaction and release order as deleteAllBy, and a null dbRowId deletes nothing.
  @Override
  public Object deleteByRowId(final String dbRowId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRowId.acquire();
        int _argIndex = 1;
        if (dbRowId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, dbRowId);
        }
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByRowId.release(_stmt);
        }
      }
    }, continuation);
  }

  // Empties the table inside a write transaction. There is no argument to bind, so acquire goes
  // straight to the transaction.
  @Override
  public Object clear(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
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

  // Maps each ProcessStep constant to its exact name, and null to null. The default branch can
  // only run for a constant that exists in the enum but has no case here. It throws rather than
  // writing a value the reader could not map back.
  private String __ProcessStep_enumToString(final StoryUploadMedia.ProcessStep _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case STEP_INITIAL: return "STEP_INITIAL";
      case STEP_THUMBNAIL_GENERATED: return "STEP_THUMBNAIL_GENERATED";
      case STEP_STORY_CREATED: return "STEP_STORY_CREATED";
      case STEP_MEDIA_UPLOADED: return "STEP_MEDIA_UPLOADED";
      case STEP_TAG_CREATING: return "STEP_TAG_CREATING";
      case STEP_TAG_CREATED: return "STEP_TAG_CREATED";
      case STEP_FAILED: return "STEP_FAILED";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Inverse of __ProcessStep_enumToString. Matching is exact and case-sensitive, so the text
  // step_failed, or the name of a renamed constant, throws IllegalArgumentException and fails
  // whichever read hit it.
  private StoryUploadMedia.ProcessStep __ProcessStep_stringToEnum(final String value) {
    if (value == null) {
      return null;
    }
    switch (value) {
      case "STEP_INITIAL": return StoryUploadMedia.ProcessStep.STEP_INITIAL;
      case "STEP_THUMBNAIL_GENERATED": return StoryUploadMedia.ProcessStep.STEP_THUMBNAIL_GENERATED;
      case "STEP_STORY_CREATED": return StoryUploadMedia.ProcessStep.STEP_STORY_CREATED;
      case "STEP_MEDIA_UPLOADED": return StoryUploadMedia.ProcessStep.STEP_MEDIA_UPLOADED;
      case "STEP_TAG_CREATING": return StoryUploadMedia.ProcessStep.STEP_TAG_CREATING;
      case "STEP_TAG_CREATED": return StoryUploadMedia.ProcessStep.STEP_TAG_CREATED;
      case "STEP_FAILED": return StoryUploadMedia.ProcessStep.STEP_FAILED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
    }
  }

  // Maps each of the three FailureReason constants to its exact name, and null to null. A constant
  // with no case here throws.
  private String __FailureReason_enumToString(final StoryUploadMedia.FailureReason _value) {
    if (_value == null) {
      return null;
    }
    switch (_value) {
      case NONE: return "NONE";
      case NETWORK_ISSUE: return "NETWORK_ISSUE";
      case OTHER: return "OTHER";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Inverse of __FailureReason_enumToString, with the same exact, case-sensitive matching. Stored
  // text outside NONE, NETWORK_ISSUE and OTHER throws IllegalArgumentException during a read.
  private StoryUploadMedia.FailureReason __FailureReason_stringToEnum(final String value) {
    if (value == null) {
      return null;
    }
    switch (value) {
      case "NONE": return StoryUploadMedia.FailureReason.NONE;
      case "NETWORK_ISSUE": return StoryUploadMedia.FailureReason.NETWORK_ISSUE;
      case "OTHER": return StoryUploadMedia.FailureReason.OTHER;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
    }
  }

  // Returns an empty list because both converters used here are constructed by this class itself,
  // in its field initialisers.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
