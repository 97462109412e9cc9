/*
 * Reads and writes two tables of camera events, Motion and Noise, through Room on the injected
 * RoomDatabase; both have the same four columns (cameraId, timestamp, duration, isLatest) and
 * every method has a twin for the other table. Blocking reads bind the camera id into a pooled
 * RoomSQLiteQuery, run it, map cursor rows into Motion or Noise objects, then close the cursor and
 * release the query. Inserts and updates go through per-entity adapters inside one transaction.
 * Clearing and deleting by camera run as suspend calls through CoroutinesRoom. The two count
 * methods return LiveData that re-queries whenever Room's invalidation tracker reports a change to
 * its table.
 */
package com.teltavio.lollipop.data;

import kotlin.Unit;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.util.DBUtil;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;

import kotlin.coroutines.Continuation;

import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.StringUtil;

public final class MomentDao_Impl implements MomentDao {
    /**
     * Database that every adapter, shared statement and query in this class is bound to; also
     * supplies transactions and the invalidation tracker.
     */
    private final RoomDatabase __db;

    /**
     * Writes Motion rows with INSERT OR REPLACE, so a row that conflicts with an existing key
     * replaces it instead of failing the batch.
     */
    private final EntityInsertionAdapter<Motion> __insertionAdapterOfMotion;

    private final EntityInsertionAdapter<Noise> __insertionAdapterOfNoise;

    /**
     * Updates Motion rows matched on cameraId and timestamp; used by updateMotion.
     */
    private final EntityDeletionOrUpdateAdapter<Motion> __updateAdapterOfMotion;

    private final EntityDeletionOrUpdateAdapter<Noise> __updateAdapterOfNoise;

    /**
     * Statement compiled once and reused: each clearMotion call acquires it and hands it back with
     * release.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearMotion;

    private final SharedSQLiteStatement __preparedStmtOfClearNoise;

    public MomentDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMotion = new EntityInsertionAdapter<Motion>(__db) {
            @Override
            public String createQuery() {
                // Column order here fixes the bind indexes 1 to 4 used in bind below; OR REPLACE
                // makes SQLite delete the conflicting row and insert the new one.
                return "INSERT OR REPLACE INTO `Motion` (`cameraId`,`timestamp`,`duration`,`isLatest`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Motion value) {
                // A null camera id is bound with bindNull so the column gets SQL NULL instead of
                // passing null to bindString.
                if (value.getCameraId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getCameraId());
                }
                statement.bindLong(2, value.getTimestamp());
                statement.bindLong(3, value.getDuration());
                // SQLite has no boolean column type, so the flag is stored as an integer: true
                // binds 1, false binds 0, and the readers below turn any non-zero value back into
                // true.
                final int _tmp = value.isLatest() ? 1 : 0;
                statement.bindLong(4, _tmp);
            }
        };
        // Same mapping as the Motion insertion adapter, aimed at the Noise table.
        this.__insertionAdapterOfNoise = new EntityInsertionAdapter<Noise>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `Noise` (`cameraId`,`timestamp`,`duration`,`isLatest`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Noise value) {
                if (value.getCameraId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getCameraId());
                }
                statement.bindLong(2, value.getTimestamp());
                statement.bindLong(3, value.getDuration());
                final int _tmp = value.isLatest() ? 1 : 0;
                statement.bindLong(4, _tmp);
            }
        };
        this.__updateAdapterOfMotion = new EntityDeletionOrUpdateAdapter<Motion>(__db) {
            @Override
            public String createQuery() {
                // Parameters 1 to 4 carry the new values and 5 to 6 locate the row; because both
                // sets come from the same getters, an update can only change duration and
                // isLatest, never move a row to another cameraId or timestamp. An entity with a
                // null cameraId matches nothing, since cameraId = NULL is never true in SQL.
                return "UPDATE OR ABORT `Motion` SET `cameraId` = ?,`timestamp` = ?,`duration` = ?,`isLatest` = ? WHERE `cameraId` = ? AND `timestamp` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Motion value) {
                if (value.getCameraId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getCameraId());
                }
                statement.bindLong(2, value.getTimestamp());
                statement.bindLong(3, value.getDuration());
                final int _tmp = value.isLatest() ? 1 : 0;
                statement.bindLong(4, _tmp);
                // Second binding of the camera id, for the WHERE clause; it must mirror the SET
                // binding so the row is found by its current key.
                if (value.getCameraId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getCameraId());
                }
                statement.bindLong(6, value.getTimestamp());
            }
        };
        // Noise counterpart of the Motion update adapter, with the same six-parameter layout.
        this.__updateAdapterOfNoise = new EntityDeletionOrUpdateAdapter<Noise>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Noise` SET `cameraId` = ?,`timestamp` = ?,`duration` = ?,`isLatest` = ? WHERE `cameraId` = ? AND `timestamp` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Noise value) {
                if (value.getCameraId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getCameraId());
                }
                statement.bindLong(2, value.getTimestamp());
                statement.bindLong(3, value.getDuration());
                final int _tmp = value.isLatest() ? 1 : 0;
                statement.bindLong(4, _tmp);
                if (value.getCameraId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getCameraId());
                }
                statement.bindLong(6, value.getTimestamp());
            }
        };
        this.__preparedStmtOfClearMotion = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every Motion row is removed.
                final String _query = "DELETE FROM Motion";
                return _query;
            }
        };
        this.__preparedStmtOfClearNoise = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every Noise row is removed.
                final String _query = "DELETE FROM Noise";
                return _query;
            }
        };
    }

    @Override
    public Motion getLatestMotion(final String cameraId) {
        // IN with a single placeholder acts as equality; the newest row by timestamp wins
        // regardless of isLatest. Lowercase motion still hits the Motion table because SQLite
        // table names are case-insensitive. A null cameraId matches no row, so the method returns
        // null.
        final String _sql = "SELECT * FROM motion WHERE cameraId IN (?) ORDER BY timestamp DESC LIMIT 1";
        // Takes a pooled query with one argument slot; the finally block below returns it to the
        // pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (cameraId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cameraId);
        }
        // Room raises an error if this blocking query runs inside a suspending transaction, which
        // keeps blocking and coroutine transactions apart.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column positions are looked up by name once, so the code does not depend on the
            // column order of SELECT *; a missing column throws instead of reading the wrong
            // field.
            final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfIsLatest = CursorUtil.getColumnIndexOrThrow(_cursor, "isLatest");
            final Motion _result;
            // With no matching row the cursor is empty and the method returns null rather than
            // throwing.
            if (_cursor.moveToFirst()) {
                final String _tmpCameraId;
                if (_cursor.isNull(_cursorIndexOfCameraId)) {
                    _tmpCameraId = null;
                } else {
                    _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
                }
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final boolean _tmpIsLatest;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsLatest);
                // Any non-zero stored value reads as true, for example 1 gives true and 0 gives
                // false.
                _tmpIsLatest = _tmp != 0;
                _result = new Motion(_tmpCameraId,_tmpTimestamp,_tmpDuration,_tmpIsLatest);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen even when mapping throws,
            // so neither leaks.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Long getLatestMotionTime(final String cameraId) {
        // Unlike getLatestMotion, only rows flagged isLatest = 1 count: with rows at timestamp 100
        // (isLatest 1) and 200 (isLatest 0) this returns 100 while getLatestMotion returns the row
        // at 200. The aggregate yields one row even when nothing matches, with a NULL value.
        final String _sql = "SELECT MAX(timestamp) FROM motion WHERE cameraId IN (?) AND isLatest = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (cameraId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cameraId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final Long _result;
            if (_cursor.moveToFirst()) {
                final Long _tmp;
                // MAX over no rows gives NULL, which becomes a null Long, so callers must handle
                // null rather than expect 0.
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Noise getLatestNoise(final String cameraId) {
        // Noise twin of getLatestMotion: newest row by timestamp for the camera, or null when
        // there is none.
        final String _sql = "SELECT * FROM noise WHERE cameraId IN (?) ORDER BY timestamp DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (cameraId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cameraId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfIsLatest = CursorUtil.getColumnIndexOrThrow(_cursor, "isLatest");
            final Noise _result;
            if (_cursor.moveToFirst()) {
                final String _tmpCameraId;
                if (_cursor.isNull(_cursorIndexOfCameraId)) {
                    _tmpCameraId = null;
                } else {
                    _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
                }
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final boolean _tmpIsLatest;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsLatest);
                _tmpIsLatest = _tmp != 0;
                _result = new Noise(_tmpCameraId,_tmpTimestamp,_tmpDuration,_tmpIsLatest);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Long getLatestNoiseTime(final String cameraId) {
        // Noise twin of getLatestMotionTime: only isLatest = 1 rows are considered and the result
        // is null when none match.
        final String _sql = "SELECT MAX(timestamp) FROM noise WHERE cameraId IN (?) AND isLatest = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (cameraId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cameraId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final Long _result;
            if (_cursor.moveToFirst()) {
                final Long _tmp;
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<Integer> getLiveMotionCount(final String cameraId) {
        // COUNT(cameraId) counts matching rows with a non-null camera id and is 0, not NULL, when
        // none match.
        final String _sql = "SELECT COUNT(cameraId) FROM motion WHERE cameraId IN (?)";
        // The query is acquired and bound once here and then reused by every refresh of the
        // LiveData below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (cameraId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cameraId);
        }
        // The callable runs while the LiveData is observed and again each time the tracker reports
        // a write to the motion table, so observers get a fresh count after inserts, updates and
        // deletes.
        return __db.getInvalidationTracker().createLiveData(new String[]{"motion"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed per run; the bound query must stay alive for the
                    // next refresh.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // The pooled query goes back to the pool only when this callable is finalized by
                // the garbage collector, since every refresh before that reuses it.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<Integer> getLiveNoiseCount(final String cameraId) {
        // Noise twin of the live motion count: 0 when the camera has no rows.
        final String _sql = "SELECT COUNT(cameraId) FROM noise WHERE cameraId IN (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (cameraId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cameraId);
        }
        // Refreshes whenever the noise table is written, on the same terms as getLiveMotionCount.
        return __db.getInvalidationTracker().createLiveData(new String[]{"noise"}, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(0);
                        }
                        _result = _tmp;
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
    public List<Motion> getMotionsWithLimit(final String cameraId, final int limit, final int offset) {
        // Pages newest-first through one camera's rows: limit 20 with offset 40 returns the 41st
        // to 60th newest rows. In SQLite a negative LIMIT means no upper bound.
        final String _sql = "SELECT * FROM motion WHERE cameraId IN (?) ORDER BY timestamp DESC LIMIT ? OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (cameraId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cameraId);
        }
        // Argument indexes follow the placeholder order in the SQL: camera id, then limit, then
        // offset.
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 3;
        _statement.bindLong(_argIndex, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfIsLatest = CursorUtil.getColumnIndexOrThrow(_cursor, "isLatest");
            // The list is pre-sized to the row count; it is empty, not null, when no rows match.
            final List<Motion> _result = new ArrayList<Motion>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row in the
            // query's timestamp order.
            while (_cursor.moveToNext()) {
                final Motion _item;
                final String _tmpCameraId;
                if (_cursor.isNull(_cursorIndexOfCameraId)) {
                    _tmpCameraId = null;
                } else {
                    _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
                }
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final boolean _tmpIsLatest;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsLatest);
                _tmpIsLatest = _tmp != 0;
                _item = new Motion(_tmpCameraId,_tmpTimestamp,_tmpDuration,_tmpIsLatest);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Noise> getNoisesWithLimit(final String cameraId, final int limit, final int offset) {
        // Noise twin of getMotionsWithLimit with the same newest-first paging.
        final String _sql = "SELECT * FROM noise WHERE cameraId IN (?) ORDER BY timestamp DESC LIMIT ? OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (cameraId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cameraId);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 3;
        _statement.bindLong(_argIndex, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfCameraId = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraId");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfIsLatest = CursorUtil.getColumnIndexOrThrow(_cursor, "isLatest");
            // Returns an empty list when the page is past the last row.
            final List<Noise> _result = new ArrayList<Noise>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Noise _item;
                final String _tmpCameraId;
                if (_cursor.isNull(_cursorIndexOfCameraId)) {
                    _tmpCameraId = null;
                } else {
                    _tmpCameraId = _cursor.getString(_cursorIndexOfCameraId);
                }
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final boolean _tmpIsLatest;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsLatest);
                _tmpIsLatest = _tmp != 0;
                _item = new Noise(_tmpCameraId,_tmpTimestamp,_tmpDuration,_tmpIsLatest);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertMotions(final List<Motion> motions) {
        // Blocking write, so it is kept out of suspending transactions like the reads.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All rows go in inside one transaction: if any insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
            __insertionAdapterOfMotion.insert(motions);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertNoises(final List<Noise> noises) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Same all-or-nothing batch as insertMotions, for Noise rows.
            __insertionAdapterOfNoise.insert(noises);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateMotion(final Motion... items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each item is applied with the update adapter in turn inside one transaction; items
            // whose cameraId and timestamp match no row change nothing.
            __updateAdapterOfMotion.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateNoise(final Noise... items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Same per-item update inside one transaction as updateMotion, for Noise rows.
            __updateAdapterOfNoise.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * No type converters are needed because every column maps directly to a String, long or
     * boolean.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object clearMotion(final Continuation<? super Unit> $completion) {
        // Runs the deletion as a suspend call: passing true asks Room to run the callable in a
        // transaction context, and the result is delivered through the continuation.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Borrows the shared DELETE statement; it is released in the finally block after
                // the transaction ends so later calls can reuse it.
                final SupportSQLiteStatement _stmt = __preparedStmtOfClearMotion.acquire();
                __db.beginTransaction();
                try {
                    // The count of deleted rows is not used; the caller only gets Unit once the
                    // delete commits.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfClearMotion.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object clearNoise(final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Same flow as clearMotion, against the Noise table.
                final SupportSQLiteStatement _stmt = __preparedStmtOfClearNoise.acquire();
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfClearNoise.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteMotionsByCameraIds(final List<String> cameraIds,
            final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The IN list is built at run time with one placeholder per id, for example three
                // ids give DELETE FROM motion WHERE cameraId IN (?,?,?). An empty list gives IN
                // (), which SQLite accepts and which matches no rows.
                final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("DELETE FROM motion WHERE cameraId IN (");
                final int _inputSize = cameraIds.size();
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                // Compiled fresh on each call because the number of placeholders changes with the
                // list size, so a shared statement cannot be reused here.
                final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
                int _argIndex = 1;
                // Ids are bound in list order starting at index 1; a null id binds NULL, which IN
                // never matches, and duplicate ids only repeat a placeholder.
                for (String _item : cameraIds) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindString(_argIndex, _item);
                    }
                    _argIndex++;
                }
                // The delete runs in its own transaction after binding, so it is committed as one
                // step or rolled back if it throws.
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteNoisesByCameraIds(final List<String> cameraIds,
            final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Same dynamic IN list as deleteMotionsByCameraIds, aimed at the noise table.
                final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("DELETE FROM noise WHERE cameraId IN (");
                final int _inputSize = cameraIds.size();
                StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
                _stringBuilder.append(")");
                final String _sql = _stringBuilder.toString();
                // Compiled per call because the placeholder count follows the size of cameraIds.
                final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
                int _argIndex = 1;
                for (String _item : cameraIds) {
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindString(_argIndex, _item);
                    }
                    _argIndex++;
                }
                // Committed as one transaction, or rolled back if the delete throws, as in the
                // Motion version.
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }
}
