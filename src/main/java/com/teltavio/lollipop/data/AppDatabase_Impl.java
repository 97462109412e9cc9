/*
 * Implements the Room database behind the DAO interfaces. It opens the SQLite file through a
 * RoomOpenHelper whose delegate creates, drops and checks twenty tables at schema version 36. It
 * also hands out one lazily built instance per DAO type: each getter reads a volatile field and
 * takes the lock on this object only to build the instance the first time. On every open, onOpen
 * stores the connection and starts the invalidation tracker, which watches the same twenty tables
 * that clearAllTables empties and dropAllTables drops. The DDL in createAllTables, the
 * expectations in onValidateSchema and the identity hash written to room_master_table describe one
 * schema, so they must change together.
 */
package com.teltavio.lollipop.data;

import com.teltavio.lollipop.data.room.dao.AlbumDao;
import com.teltavio.lollipop.data.room.dao.AlbumDao_Impl;
import com.teltavio.lollipop.data.room.dao.FeatureLabDao;
import com.teltavio.lollipop.data.room.dao.FeatureLabDao_Impl;
import com.teltavio.lollipop.data.room.dao.ParsePrimaryInstallationDao;
import com.teltavio.lollipop.data.room.dao.ParsePrimaryInstallationDao_Impl;
import com.teltavio.lollipop.data.room.dao.ParsePrimaryUserDao;
import com.teltavio.lollipop.data.room.dao.ParsePrimaryUserDao_Impl;
import com.teltavio.lollipop.data.room.dao.SelectedFamilyRoleDao;
import com.teltavio.lollipop.data.room.dao.SelectedFamilyRoleDao_Impl;
import com.teltavio.lollipop.data.room.dao.StoryUploadMediaDao;
import com.teltavio.lollipop.data.room.dao.StoryUploadMediaDao_Impl;
import com.teltavio.lollipop.data.room.dao.UserInspiringPhraseDao;
import com.teltavio.lollipop.data.room.dao.UserInspiringPhraseDao_Impl;
import com.teltavio.lollipop.data.room.dao.UserSavedPhraseDao;
import com.teltavio.lollipop.data.room.dao.UserSavedPhraseDao_Impl;
import com.teltavio.lollipop.data.room.dao.WellKnownTagDao;
import com.teltavio.lollipop.data.room.dao.WellKnownTagDao_Impl;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import kotlin.jvm.internal.Intrinsics;

import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Its only own state is the nineteen cached DAO instances. The open helper, transactions, the
 * callback list and the current connection all come from its superclasses, and each DAO is built
 * with this database as its argument.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Holds the album DAO once albumDao() has built it, and is null before that. It is volatile so
   * that a thread reading it outside the lock sees the instance only after it is fully constructed
   * and published by another thread. The same holds for every DAO field below.
   */
  private volatile AlbumDao _albumDao;

  /**
   * Cached result of babyDao(); stays null until the first call and never goes back to null.
   */
  private volatile BabyDao _babyDao;

  /**
   * Cached result of melvaVexDao(); written only inside the synchronized block of that getter.
   */
  private volatile MelvaVexDao _melvaVexDao;

  /**
   * Cached result of eventDao(); shared by every caller after the first.
   */
  private volatile EventDao _eventDao;

  /**
   * Cached result of featureLabDao(); null until first requested.
   */
  private volatile FeatureLabDao _featureLabDao;

  /**
   * Cached result of inboxDao(); published through the volatile write under the lock.
   */
  private volatile InboxDao _inboxDao;

  /**
   * Cached result of momentDao(). Neither clearAllTables nor the table list holds a table named
   * Moment, so the tables this DAO reads are not visible here.
   */
  private volatile MomentDao _momentDao;

  /**
   * Cached result of parsePrimaryInstallationDao(); null until first requested.
   */
  private volatile ParsePrimaryInstallationDao _parsePrimaryInstallationDao;

  /**
   * Cached result of parsePrimaryUserDao(); null until first requested.
   */
  private volatile ParsePrimaryUserDao _parsePrimaryUserDao;

  /**
   * Cached result of recordDao(); null until first requested.
   */
  private volatile RecordDao _recordDao;

  /**
   * Cached result of selectedFamilyRoleDao(); null until first requested.
   */
  private volatile SelectedFamilyRoleDao _selectedFamilyRoleDao;

  /**
   * Cached result of velteNiaDao(); null until first requested.
   */
  private volatile VelteNiaDao _velteNiaDao;

  /**
   * Cached result of snapshotDao(); null until first requested.
   */
  private volatile SnapshotDao _snapshotDao;

  /**
   * Cached result of storyUploadDao(); the getter's name differs from this field's, so search by
   * type when tracing uses.
   */
  private volatile StoryUploadMediaDao _storyUploadMediaDao;

  /**
   * Cached result of userInspiringPhraseDao(); null until first requested.
   */
  private volatile UserInspiringPhraseDao _userInspiringPhraseDao;

  /**
   * Cached result of userSavedPhraseDao(); null until first requested.
   */
  private volatile UserSavedPhraseDao _userSavedPhraseDao;

  /**
   * Cached result of videoSummaryDao(); null until first requested.
   */
  private volatile VideoSummaryDao _videoSummaryDao;

  /**
   * Cached result of videoSummaryScheduleDao(); null until first requested.
   */
  private volatile VideoSummaryScheduleDao _videoSummaryScheduleDao;

  /**
   * Cached result of wellKnownTagDao(); null until first requested.
   */
  private volatile WellKnownTagDao _wellKnownTagDao;

  /**
   * Returns one shared AlbumDao_Impl through double-checked locking. Once the field is set,
   * callers pay only a volatile read. Only the first callers contend for the lock.
   */
  @Override
  public AlbumDao albumDao() {
    // Fast path without the lock: a non-null value here can only have come from the assignment
    // below, after the constructor finished.
    if (_albumDao != null) {
      return _albumDao;
    } else {
      // The lock is this database object, shared by all nineteen getters, so building one DAO
      // briefly blocks the first build of any other.
      synchronized(this) {
        // Checked again under the lock because two threads can both have seen null above. Without
        // this check the second would build its own instance and overwrite the first, and callers
        // would hold different DAOs.
        if(_albumDao == null) {
          _albumDao = new AlbumDao_Impl(this);
        }
        // Returned from inside the block, so the value comes from this thread's own check rather
        // than a second unsynchronized read.
        return _albumDao;
      }
    }
  }

  /**
   * Same lazy, locked, build-once pattern as albumDao(), here for the Baby DAO.
   */
  @Override
  public BabyDao babyDao() {
    if (_babyDao != null) {
      return _babyDao;
    } else {
      synchronized(this) {
        // The second null check stops a racing thread from replacing an instance that another
        // caller already holds.
        if(_babyDao == null) {
          _babyDao = new BabyDao_Impl(this);
        }
        return _babyDao;
      }
    }
  }

  /**
   * Builds the MelvaVex DAO on first use under the database lock and returns the same instance
   * afterwards.
   */
  @Override
  public MelvaVexDao melvaVexDao() {
    if (_melvaVexDao != null) {
      return _melvaVexDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock. If two threads arrive together, only the first constructs,
        // and the second returns that same object.
        if(_melvaVexDao == null) {
          _melvaVexDao = new MelvaVexDao_Impl(this);
        }
        return _melvaVexDao;
      }
    }
  }

  /**
   * Deletes every row from all twenty tables in one transaction, then checkpoints the write-ahead
   * log and vacuums the file. The table definitions stay in place. It must not be called on the
   * main thread.
   */
  @Override
  public void clearAllTables() {
    // Room's check that throws when called on the main thread, unless main-thread queries were
    // allowed when the database was built.
    super.assertNotMainThread();
    // Opens the database for writing if it is not yet open. The same connection is used for the
    // deletes, the checkpoint and the VACUUM.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Started through the database object rather than directly on _db, so Room's own transaction
      // handling around the invalidation tracker runs too.
      super.beginTransaction();
      // The order of the deletes does not matter for constraints, because onValidateSchema expects
      // no foreign keys on any table. A row here never blocks a delete elsewhere.
      _db.execSQL("DELETE FROM `Baby`");
      _db.execSQL("DELETE FROM `Event`");
      _db.execSQL("DELETE FROM `Snapshot`");
      _db.execSQL("DELETE FROM `Record`");
      _db.execSQL("DELETE FROM `MelvaVex`");
      _db.execSQL("DELETE FROM `Inbox`");
      // Motion and Noise are emptied here although no DAO in this class is named after them; their
      // rows still go.
      _db.execSQL("DELETE FROM `Motion`");
      _db.execSQL("DELETE FROM `Noise`");
      _db.execSQL("DELETE FROM `VelteNia`");
      _db.execSQL("DELETE FROM `video_summary`");
      _db.execSQL("DELETE FROM `video_summary_schedule`");
      _db.execSQL("DELETE FROM `ParsePrimaryUserDB`");
      _db.execSQL("DELETE FROM `ParsePrimaryInstallationDb`");
      _db.execSQL("DELETE FROM `UserInspiringPhraseDb`");
      _db.execSQL("DELETE FROM `UserSavedPhraseDb`");
      _db.execSQL("DELETE FROM `SelectedFamilyRoleDB`");
      _db.execSQL("DELETE FROM `AlbumDB`");
      _db.execSQL("DELETE FROM `FeatureLabDB`");
      _db.execSQL("DELETE FROM `WellKnownTagDb`");
      _db.execSQL("DELETE FROM `StoryUploadMediaDb`");
      // Reached only if every DELETE succeeded. If any statement throws, this is skipped, and
      // endTransaction rolls back all deletes, so no table is left half-cleared.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure. Any exception from the deletes still propagates after the
      // finally block completes.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main file. The returned cursor
      // is closed at once, since only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller still holds
      // an outer transaction. In that case the rows are gone but the file is not compacted.
      if (!_db.inTransaction()) {
        // Rebuilds the file so that the space freed by the deletes is released instead of kept as
        // free pages.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Builds the tracker that tells observers which tables changed. The table names must match the
   * real table names exactly, or changes to a missing table would never be reported.
   */
  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Empty because no table has a shadow table, such as one backing full-text search; initial
    // capacity 0 fits that.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema declares no views, so no view has to be mapped to the tables it
    // reads.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The same twenty names, in the same order, as clearAllTables and dropAllTables. A new table
    // has to be added here as well as in those lists, or writes to it would not reach observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Baby","Event","Snapshot","Record","MelvaVex","Inbox","Motion","Noise","VelteNia","video_summary","video_summary_schedule","ParsePrimaryUserDB","ParsePrimaryInstallationDb","UserInspiringPhraseDb","UserSavedPhraseDb","SelectedFamilyRoleDB","AlbumDB","FeatureLabDB","WellKnownTagDb","StoryUploadMediaDb");
  }

  /**
   * Wraps the schema logic in a RoomOpenHelper and passes it as the callback of a platform
   * SupportSQLiteOpenHelper. That helper calls back into the delegate when the file is created,
   * opened, upgraded or downgraded.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 36 is the schema version. RoomOpenHelper compares it with the file's stored version to
    // decide between creating, migrating or just opening.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(36) {
      // Creates every table and index with IF NOT EXISTS, so running it on a file that already
      // holds some of them only adds what is missing. It also writes the identity hash that later
      // opens compare against.
      @Override
      public void createAllTables(SupportSQLiteDatabase connection) {
        // Baby uses a single text key; pic_url is the only column allowed to be NULL, and
        // onValidateSchema mirrors this with notNull false for it alone.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Baby` (`objectId` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `ownerObjectIdList` TEXT NOT NULL, `babyName` TEXT NOT NULL, `babyBirthday` TEXT NOT NULL, `babyDueDay` TEXT NOT NULL, `babyGender` INTEGER NOT NULL, `cameraId` TEXT NOT NULL, `pic_url` TEXT, PRIMARY KEY(`objectId`))");
        // Event declares imageUrl, videoUrl and read without NOT NULL. The index created next
        // speeds lookups by cameraId, which is not part of this key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Event` (`objectId` TEXT NOT NULL, `cameraId` TEXT NOT NULL, `type` INTEGER NOT NULL, `eventTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `expirationDate` INTEGER NOT NULL, `deleteFlag` INTEGER NOT NULL, `uploadFlag` INTEGER NOT NULL, `imageUrl` TEXT, `videoUrl` TEXT, `eventParams` TEXT NOT NULL, `read` TEXT, `isQueued` INTEGER NOT NULL, PRIMARY KEY(`objectId`))");
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Event_cameraId` ON `Event` (`cameraId`)");
        // Composite key: two rows may share a cameraId but not both cameraId and timestamp. For
        // example, camera A at 1000 and camera A at 2000 can coexist, but a second camera A at
        // 1000 conflicts.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Snapshot` (`cameraId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `expirationDate` INTEGER NOT NULL, `url` TEXT NOT NULL, `isLatest` INTEGER NOT NULL, PRIMARY KEY(`cameraId`, `timestamp`))");
        // A separate cameraId index, although cameraId leads the primary key. onValidateSchema
        // expects it by this exact name, so renaming it here alone fails validation.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Snapshot_cameraId` ON `Snapshot` (`cameraId`)");
        // Same composite-key shape as Snapshot plus a duration column; it has its own cameraId
        // index on the next line.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Record` (`cameraId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `expirationDate` INTEGER NOT NULL, `url` TEXT NOT NULL, `isLatest` INTEGER NOT NULL, PRIMARY KEY(`cameraId`, `timestamp`))");
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Record_cameraId` ON `Record` (`cameraId`)");
        // The key starts with type, so the same objectId may appear once per distinct type.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `MelvaVex` (`type` TEXT NOT NULL, `objectId` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `cameraId` TEXT NOT NULL, `name` TEXT, `photo_url` TEXT, `preview_url` TEXT, `video_url` TEXT, `deleted` INTEGER NOT NULL, PRIMARY KEY(`type`, `objectId`))");
        // Inbox lets cameraId be NULL, unlike the other tables that carry a cameraId.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Inbox` (`objectId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `userId` TEXT NOT NULL, `action` TEXT NOT NULL, `cameraId` TEXT, `videoSummaryId` TEXT, `title` TEXT, `titleLocKey` TEXT, `titleLocArgs` TEXT NOT NULL, `body` TEXT NOT NULL, `bodyLocKey` TEXT, `bodyLocArgs` TEXT NOT NULL, `read` INTEGER NOT NULL, `link` TEXT NOT NULL, `readLocal` INTEGER NOT NULL, PRIMARY KEY(`objectId`))");
        // Motion and the Noise table below have identical column sets and keys but are separate
        // tables, each with its own index.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Motion` (`cameraId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `isLatest` INTEGER NOT NULL, PRIMARY KEY(`cameraId`, `timestamp`))");
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Motion_cameraId` ON `Motion` (`cameraId`)");
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Noise` (`cameraId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `isLatest` INTEGER NOT NULL, PRIMARY KEY(`cameraId`, `timestamp`))");
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Noise_cameraId` ON `Noise` (`cameraId`)");
        // state, pose and boundingBox are all stored as TEXT and are NOT NULL. Any structure they
        // carry is encoded by code not visible here.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `VelteNia` (`cameraId` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `state` TEXT NOT NULL, `pose` TEXT NOT NULL, `boundingBox` TEXT NOT NULL, `isLatest` INTEGER NOT NULL, PRIMARY KEY(`cameraId`, `timestamp`))");
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_VelteNia_cameraId` ON `VelteNia` (`cameraId`)");
        // The first table named in snake_case. The name must match the string used in the tracker
        // list and in validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `video_summary` (`objectId` TEXT NOT NULL, `updatedAt` TEXT NOT NULL, `cameraId` TEXT NOT NULL, `startTimestamp` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `readUsers` TEXT NOT NULL, `frameMap` TEXT, `recommendRank` INTEGER, `isPublished` INTEGER, `filePath` TEXT, `showRunAnimation` INTEGER NOT NULL, `expiredAt_iso` TEXT NOT NULL, `preview_url` TEXT, `video_url` TEXT, PRIMARY KEY(`objectId`))");
        // camera_objectId is a plain TEXT column with no foreign key to any table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `video_summary_schedule` (`objectId` TEXT NOT NULL, `enable` INTEGER NOT NULL, `startUTCHour` INTEGER NOT NULL, `endUTCHour` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `camera_objectId` TEXT NOT NULL, PRIMARY KEY(`objectId`))");
        // Each of the tables from here on keys on one text column and has no secondary index.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ParsePrimaryUserDB` (`objectId` TEXT NOT NULL, `role` TEXT NOT NULL, `parsePrimaryUser` TEXT NOT NULL, PRIMARY KEY(`objectId`))");
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ParsePrimaryInstallationDb` (`dbId` TEXT NOT NULL, `parsePrimaryInstallation` TEXT NOT NULL, PRIMARY KEY(`dbId`))");
        connection.execSQL("CREATE TABLE IF NOT EXISTS `UserInspiringPhraseDb` (`dbRowId` TEXT NOT NULL, `phraseId` TEXT NOT NULL, `familyRole` TEXT NOT NULL, `babyDaysLower` INTEGER NOT NULL, `babyDaysUpper` INTEGER NOT NULL, `serverUpdateAtSeconds` INTEGER NOT NULL, `phraseEnglish` TEXT NOT NULL, `phraseTraditionalChinese` TEXT NOT NULL, PRIMARY KEY(`dbRowId`))");
        connection.execSQL("CREATE TABLE IF NOT EXISTS `UserSavedPhraseDb` (`dbRowId` TEXT NOT NULL, `cameraId` TEXT NOT NULL, `userId` TEXT NOT NULL, `phraseId` TEXT NOT NULL, `familyRole` TEXT NOT NULL, `isLike` INTEGER NOT NULL, `serverSavedAtSeconds` INTEGER NOT NULL, `pendingSavedAtSeconds` INTEGER, PRIMARY KEY(`dbRowId`))");
        connection.execSQL("CREATE TABLE IF NOT EXISTS `SelectedFamilyRoleDB` (`cameraId` TEXT NOT NULL, `familyRole` TEXT NOT NULL, PRIMARY KEY(`cameraId`))");
        // storyMonths is stored as a single TEXT value, while storage size and hour offset are
        // integers.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `AlbumDB` (`dbRowId` TEXT NOT NULL, `objectId` TEXT NOT NULL, `userObjectId` TEXT NOT NULL, `babyObjectId` TEXT NOT NULL, `storyMonths` TEXT NOT NULL, `currentStorageUsedSize` INTEGER NOT NULL, `utcHourOffset` INTEGER NOT NULL, PRIMARY KEY(`dbRowId`))");
        connection.execSQL("CREATE TABLE IF NOT EXISTS `FeatureLabDB` (`dbRowId` TEXT NOT NULL, `objectId` TEXT NOT NULL, `userObjectId` TEXT NOT NULL, `featureMap` TEXT NOT NULL, PRIMARY KEY(`dbRowId`))");
        // The order column is a SQL keyword, which is why every column name is wrapped in
        // backticks.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `WellKnownTagDb` (`dbRowId` TEXT NOT NULL, `objectId` TEXT NOT NULL, `userObjectId` TEXT NOT NULL, `order` INTEGER NOT NULL, `languageEnglish` TEXT NOT NULL, `languageSpanish` TEXT NOT NULL, `languageGerman` TEXT NOT NULL, `languageFrench` TEXT NOT NULL, `languageKorea` TEXT NOT NULL, `languageItaly` TEXT NOT NULL, `languageRussian` TEXT NOT NULL, `languageTraditionalChinese` TEXT NOT NULL, `tagCount` INTEGER NOT NULL, PRIMARY KEY(`dbRowId`))");
        // Every column in StoryUploadMediaDb is NOT NULL, including failureReason, so rows without
        // a failure still need some text value there.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `StoryUploadMediaDb` (`dbRowId` TEXT NOT NULL, `processStep` TEXT NOT NULL, `albumId` TEXT NOT NULL, `fileDisplayName` TEXT NOT NULL, `storyId` TEXT NOT NULL, `storyDateInMillis` INTEGER NOT NULL, `taskId` TEXT NOT NULL, `mediaId` TEXT NOT NULL, `capturedTimeInMillis` INTEGER NOT NULL, `headIndex` INTEGER NOT NULL, `originalImageFileInfo` TEXT NOT NULL, `thumbnailImageFileInfo` TEXT NOT NULL, `failureReason` TEXT NOT NULL, `tagList` TEXT NOT NULL, PRIMARY KEY(`dbRowId`))");
        // Holds the identity hash that RoomOpenHelper reads back on later opens to confirm that
        // the file matches this schema.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps exactly one row however often this runs. The
        // string must equal the first hash passed to RoomOpenHelper below, or the next open fails
        // the identity check.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6b8c43e0c19cd98d3e7a81ef7d0df292')");
      }

      // Drops all twenty tables. RoomOpenHelper uses it when destructive migration is allowed, and
      // then calls createAllTables. IF EXISTS lets it run on a partly built file.
      @Override
      public void dropAllTables(SupportSQLiteDatabase connection) {
        connection.execSQL("DROP TABLE IF EXISTS `Baby`");
        connection.execSQL("DROP TABLE IF EXISTS `Event`");
        connection.execSQL("DROP TABLE IF EXISTS `Snapshot`");
        connection.execSQL("DROP TABLE IF EXISTS `Record`");
        connection.execSQL("DROP TABLE IF EXISTS `MelvaVex`");
        connection.execSQL("DROP TABLE IF EXISTS `Inbox`");
        connection.execSQL("DROP TABLE IF EXISTS `Motion`");
        connection.execSQL("DROP TABLE IF EXISTS `Noise`");
        connection.execSQL("DROP TABLE IF EXISTS `VelteNia`");
        connection.execSQL("DROP TABLE IF EXISTS `video_summary`");
        connection.execSQL("DROP TABLE IF EXISTS `video_summary_schedule`");
        connection.execSQL("DROP TABLE IF EXISTS `ParsePrimaryUserDB`");
        connection.execSQL("DROP TABLE IF EXISTS `ParsePrimaryInstallationDb`");
        connection.execSQL("DROP TABLE IF EXISTS `UserInspiringPhraseDb`");
        connection.execSQL("DROP TABLE IF EXISTS `UserSavedPhraseDb`");
        connection.execSQL("DROP TABLE IF EXISTS `SelectedFamilyRoleDB`");
        connection.execSQL("DROP TABLE IF EXISTS `AlbumDB`");
        connection.execSQL("DROP TABLE IF EXISTS `FeatureLabDB`");
        connection.execSQL("DROP TABLE IF EXISTS `WellKnownTagDb`");
        connection.execSQL("DROP TABLE IF EXISTS `StoryUploadMediaDb`");
        // mCallbacks comes from the superclass and can be null, so every loop over it in this
        // delegate is guarded the same way.
        if (mCallbacks != null) {
          // The callbacks have nothing to do here; each is only checked for null.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).getClass();
          }
        }
      }

      // Runs after createAllTables on a brand new file. The loop does no work beyond the non-null
      // checks of each callback and of connection; no callback's own onCreate is called.
      @Override
      public void onCreate(SupportSQLiteDatabase connection) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).getClass();
            // Throws NullPointerException if connection is null. It sits inside the loop, so it
            // only runs when at least one callback exists.
            Intrinsics.checkNotNullParameter(connection, "db");
          }
        }
      }

      // Runs on every open, after any create or migrate step.
      @Override
      public void onOpen(SupportSQLiteDatabase connection) {
        // Stored first so that the database object refers to this connection before anything else
        // runs.
        mDatabase = connection;
        // Sets up change tracking on this connection. It comes before the callbacks, so a callback
        // that writes in onOpen already has its changes tracked.
        internalInitInvalidationTracker(connection);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Unlike onCreate and dropAllTables, this loop actually calls each callback, in
            // registration order.
            mCallbacks.get(_i).onOpen(connection);
          }
        }
      }

      // Runs before migrations change any table.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase connection) {
        // Removes any full-text-search sync triggers, so migrations do not trip over triggers on
        // tables they alter. createInvalidationTracker lists no shadow tables for this schema.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      // Nothing to restore after migrating, since onPreMigrate removed no triggers that this
      // schema needs back.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase connection) {
      }

      // Checks each of the twenty tables against what the code expects: the column names, types,
      // nullability and key positions, plus the indices and (empty) foreign keys. It stops at the
      // first table that differs and returns a failed result that names it, which RoomOpenHelper
      // turns into an exception that stops the open. Tables after the failing one are not checked.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase connection) {
        // The initial map capacity equals the column count, 10 here, matching the Baby DDL.
        final HashMap<String, TableInfo.Column> _columnsBaby = new HashMap<String, TableInfo.Column>(10);
        // The arguments are name, affinity type, notNull, primary-key position (1-based, 0 meaning
        // not in the key), default value and origin. objectId at position 1 matches PRIMARY
        // KEY(objectId).
        _columnsBaby.put("objectId", new TableInfo.Column("objectId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaby.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaby.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaby.put("ownerObjectIdList", new TableInfo.Column("ownerObjectIdList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaby.put("babyName", new TableInfo.Column("babyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaby.put("babyBirthday", new TableInfo.Column("babyBirthday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaby.put("babyDueDay", new TableInfo.Column("babyDueDay", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaby.put("babyGender", new TableInfo.Column("babyGender", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBaby.put("cameraId", new TableInfo.Column("cameraId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull false here mirrors pic_url having no NOT NULL in the DDL. Flipping either side
        // alone makes the comparison fail.
        _columnsBaby.put("pic_url", new TableInfo.Column("pic_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty, so no foreign key may exist on the table; an extra one in the file would count as
        // a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBaby = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBaby = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBaby = new TableInfo("Baby", _columnsBaby, _foreignKeysBaby, _indicesBaby);
        // Reads what the file actually holds for this table, so the comparison is against the real
        // schema rather than the DDL strings.
        final TableInfo _existingBaby = TableInfo.read(connection, "Baby");
        // Column maps are compared by name, so the order of the put calls does not matter; types,
        // nullability and key positions do.
        if (!_infoBaby.equals(_existingBaby)) {
          // The message names the table and the entity class, then prints both descriptions, so a
          // failed open shows exactly which column or index differs.
          return new RoomOpenHelper.ValidationResult(false, "Baby(com.teltavio.lollipop.data.Baby).\n"
                  + " Expected:\n" + _infoBaby + "\n"
                  + " Found:\n" + _existingBaby);
        }
        final HashMap<String, TableInfo.Column> _columnsEvent = new HashMap<String, TableInfo.Column>(14);
        _columnsEvent.put("objectId", new TableInfo.Column("objectId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("cameraId", new TableInfo.Column("cameraId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("eventTime", new TableInfo.Column("eventTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("expirationDate", new TableInfo.Column("expirationDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("deleteFlag", new TableInfo.Column("deleteFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("uploadFlag", new TableInfo.Column("uploadFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("videoUrl", new TableInfo.Column("videoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("eventParams", new TableInfo.Column("eventParams", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // read is TEXT and may be NULL in Event, whereas Inbox's read further down is INTEGER NOT
        // NULL. Each check uses its own table's definition.
        _columnsEvent.put("read", new TableInfo.Column("read", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEvent.put("isQueued", new TableInfo.Column("isQueued", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvent = new HashSet<TableInfo.Index>(1);
        // Index arguments: name, unique flag, columns and sort orders. false matches the plain
        // CREATE INDEX, and ASC is the default order for that statement.
        _indicesEvent.add(new TableInfo.Index("index_Event_cameraId", false, Arrays.asList("cameraId"), Arrays.asList("ASC")));
        final TableInfo _infoEvent = new TableInfo("Event", _columnsEvent, _foreignKeysEvent, _indicesEvent);
        final TableInfo _existingEvent = TableInfo.read(connection, "Event");
        if (!_infoEvent.equals(_existingEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "Event(com.teltavio.lollipop.data.Event).\n"
                  + " Expected:\n" + _infoEvent + "\n"
                  + " Found:\n" + _existingEvent);
        }
        final HashMap<String, TableInfo.Column> _columnsSnapshot = new HashMap<String, TableInfo.Column>(5);
        // For a composite key, the position gives each column's place in the key clause: cameraId
        // 1, timestamp 2, matching PRIMARY KEY(cameraId, timestamp).
        _columnsSnapshot.put("cameraId", new TableInfo.Column("cameraId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot.put("expirationDate", new TableInfo.Column("expirationDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapshot.put("isLatest", new TableInfo.Column("isLatest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapshot = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapshot = new HashSet<TableInfo.Index>(1);
        // The file must hold an index with exactly this name and column, or Snapshot fails
        // validation even when its columns match.
        _indicesSnapshot.add(new TableInfo.Index("index_Snapshot_cameraId", false, Arrays.asList("cameraId"), Arrays.asList("ASC")));
        final TableInfo _infoSnapshot = new TableInfo("Snapshot", _columnsSnapshot, _foreignKeysSnapshot, _indicesSnapshot);
        final TableInfo _existingSnapshot = TableInfo.read(connection, "Snapshot");
        if (!_infoSnapshot.equals(_existingSnapshot)) {
          return new RoomOpenHelper.ValidationResult(false, "Snapshot(com.teltavio.lollipop.data.Snapshot).\n"
                  + " Expected:\n" + _infoSnapshot + "\n"
                  + " Found:\n" + _existingSnapshot);
        }
        final HashMap<String, TableInfo.Column> _columnsRecord = new HashMap<String, TableInfo.Column>(6);
        // Same two-column key check as Snapshot, for the Record table.
        _columnsRecord.put("cameraId", new TableInfo.Column("cameraId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("expirationDate", new TableInfo.Column("expirationDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("isLatest", new TableInfo.Column("isLatest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecord = new HashSet<TableInfo.Index>(1);
        // Expected non-unique cameraId index for Record, which createAllTables creates under the
        // same name.
        _indicesRecord.add(new TableInfo.Index("index_Record_cameraId", false, Arrays.asList("cameraId"), Arrays.asList("ASC")));
        final TableInfo _infoRecord = new TableInfo("Record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
        final TableInfo _existingRecord = TableInfo.read(connection, "Record");
        if (!_infoRecord.equals(_existingRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "Record(com.teltavio.lollipop.data.Record).\n"
                  + " Expected:\n" + _infoRecord + "\n"
                  + " Found:\n" + _existingRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsMelvaVex = new HashMap<String, TableInfo.Column>(10);
        // type is key position 1 and objectId position 2, in the same order as the MelvaVex
        // PRIMARY KEY clause.
        _columnsMelvaVex.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMelvaVex.put("objectId", new TableInfo.Column("objectId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMelvaVex.put("createdAt", new TableInfo.Column("createdAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMelvaVex.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMelvaVex.put("cameraId", new TableInfo.Column("cameraId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMelvaVex.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMelvaVex.put("photo_url", new TableInfo.Column("photo_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMelvaVex.put("preview_url", new TableInfo.Column("preview_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMelvaVex.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMelvaVex.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMelvaVex = new HashSet<TableInfo.ForeignKey>(0);
        // No index is expected for MelvaVex, so an index added to the file by hand would make this
        // table fail the check.
        final HashSet<TableInfo.Index> _indicesMelvaVex = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMelvaVex = new TableInfo("MelvaVex", _columnsMelvaVex, _foreignKeysMelvaVex, _indicesMelvaVex);
        final TableInfo _existingMelvaVex = TableInfo.read(connection, "MelvaVex");
        if (!_infoMelvaVex.equals(_existingMelvaVex)) {
          return new RoomOpenHelper.ValidationResult(false, "MelvaVex(com.teltavio.lollipop.data.MelvaVex).\n"
                  + " Expected:\n" + _infoMelvaVex + "\n"
                  + " Found:\n" + _existingMelvaVex);
        }
        final HashMap<String, TableInfo.Column> _columnsInbox = new HashMap<String, TableInfo.Column>(16);
        _columnsInbox.put("objectId", new TableInfo.Column("objectId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Inbox stores createdAt and updatedAt as INTEGER, while Baby and MelvaVex store them
        // as TEXT. The expected types differ per table.
        _columnsInbox.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInbox.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInbox.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInbox.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // cameraId is nullable for Inbox only (notNull false); the other tables that have it mark
        // it NOT NULL.
        _columnsInbox.put("cameraId", new TableInfo.Column("cameraId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInbox.put("videoSummaryId", new TableInfo.Column("videoSummaryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInbox.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInbox.put("titleLocKey", new TableInfo.Column("titleLocKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInbox.put("titleLocArgs", new TableInfo.Column("titleLocArgs", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInbox.put("body", new TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInbox.put("bodyLocKey", new TableInfo.Column("bodyLocKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInbox.put("bodyLocArgs", new TableInfo.Column("bodyLocArgs", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // INTEGER and NOT NULL here, while Event's read column is nullable TEXT.
        _columnsInbox.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInbox.put("link", new TableInfo.Column("link", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInbox.put("readLocal", new TableInfo.Column("readLocal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInbox = new HashSet<TableInfo.ForeignKey>(0);
        // Inbox expects no indices, matching its DDL, which creates none.
        final HashSet<TableInfo.Index> _indicesInbox = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInbox = new TableInfo("Inbox", _columnsInbox, _foreignKeysInbox, _indicesInbox);
        final TableInfo _existingInbox = TableInfo.read(connection, "Inbox");
        if (!_infoInbox.equals(_existingInbox)) {
          return new RoomOpenHelper.ValidationResult(false, "Inbox(com.teltavio.lollipop.data.Inbox).\n"
                  + " Expected:\n" + _infoInbox + "\n"
                  + " Found:\n" + _existingInbox);
        }
        final HashMap<String, TableInfo.Column> _columnsMotion = new HashMap<String, TableInfo.Column>(4);
        // Motion and Noise are checked with identical column sets; each still needs its own named
        // index.
        _columnsMotion.put("cameraId", new TableInfo.Column("cameraId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotion.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotion.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMotion.put("isLatest", new TableInfo.Column("isLatest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMotion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMotion = new HashSet<TableInfo.Index>(1);
        _indicesMotion.add(new TableInfo.Index("index_Motion_cameraId", false, Arrays.asList("cameraId"), Arrays.asList("ASC")));
        final TableInfo _infoMotion = new TableInfo("Motion", _columnsMotion, _foreignKeysMotion, _indicesMotion);
        final TableInfo _existingMotion = TableInfo.read(connection, "Motion");
        if (!_infoMotion.equals(_existingMotion)) {
          return new RoomOpenHelper.ValidationResult(false, "Motion(com.teltavio.lollipop.data.Motion).\n"
                  + " Expected:\n" + _infoMotion + "\n"
                  + " Found:\n" + _existingMotion);
        }
        final HashMap<String, TableInfo.Column> _columnsNoise = new HashMap<String, TableInfo.Column>(4);
        // Same expectations as Motion, under the Noise table and index names.
        _columnsNoise.put("cameraId", new TableInfo.Column("cameraId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoise.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoise.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoise.put("isLatest", new TableInfo.Column("isLatest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNoise = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNoise = new HashSet<TableInfo.Index>(1);
        _indicesNoise.add(new TableInfo.Index("index_Noise_cameraId", false, Arrays.asList("cameraId"), Arrays.asList("ASC")));
        final TableInfo _infoNoise = new TableInfo("Noise", _columnsNoise, _foreignKeysNoise, _indicesNoise);
        final TableInfo _existingNoise = TableInfo.read(connection, "Noise");
        if (!_infoNoise.equals(_existingNoise)) {
          return new RoomOpenHelper.ValidationResult(false, "Noise(com.teltavio.lollipop.data.Noise).\n"
                  + " Expected:\n" + _infoNoise + "\n"
                  + " Found:\n" + _existingNoise);
        }
        final HashMap<String, TableInfo.Column> _columnsVelteNia = new HashMap<String, TableInfo.Column>(6);
        // VelteNia uses the same cameraId and timestamp composite key as the other per-camera
        // tables.
        _columnsVelteNia.put("cameraId", new TableInfo.Column("cameraId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelteNia.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelteNia.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelteNia.put("pose", new TableInfo.Column("pose", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelteNia.put("boundingBox", new TableInfo.Column("boundingBox", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVelteNia.put("isLatest", new TableInfo.Column("isLatest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVelteNia = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVelteNia = new HashSet<TableInfo.Index>(1);
        _indicesVelteNia.add(new TableInfo.Index("index_VelteNia_cameraId", false, Arrays.asList("cameraId"), Arrays.asList("ASC")));
        final TableInfo _infoVelteNia = new TableInfo("VelteNia", _columnsVelteNia, _foreignKeysVelteNia, _indicesVelteNia);
        final TableInfo _existingVelteNia = TableInfo.read(connection, "VelteNia");
        if (!_infoVelteNia.equals(_existingVelteNia)) {
          return new RoomOpenHelper.ValidationResult(false, "VelteNia(com.teltavio.lollipop.data.VelteNia).\n"
                  + " Expected:\n" + _infoVelteNia + "\n"
                  + " Found:\n" + _existingVelteNia);
        }
        // Capacity 14 for fourteen columns. The table name checked is video_summary, not the
        // entity's class name.
        final HashMap<String, TableInfo.Column> _columnsVideoSummary = new HashMap<String, TableInfo.Column>(14);
        _columnsVideoSummary.put("objectId", new TableInfo.Column("objectId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummary.put("updatedAt", new TableInfo.Column("updatedAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummary.put("cameraId", new TableInfo.Column("cameraId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummary.put("startTimestamp", new TableInfo.Column("startTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummary.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummary.put("readUsers", new TableInfo.Column("readUsers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummary.put("frameMap", new TableInfo.Column("frameMap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // recommendRank and isPublished are nullable integers, so rows can leave them unset,
        // unlike the NOT NULL flags such as deleted.
        _columnsVideoSummary.put("recommendRank", new TableInfo.Column("recommendRank", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummary.put("isPublished", new TableInfo.Column("isPublished", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummary.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummary.put("showRunAnimation", new TableInfo.Column("showRunAnimation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummary.put("expiredAt_iso", new TableInfo.Column("expiredAt_iso", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummary.put("preview_url", new TableInfo.Column("preview_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummary.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoSummary = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoSummary = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoSummary = new TableInfo("video_summary", _columnsVideoSummary, _foreignKeysVideoSummary, _indicesVideoSummary);
        final TableInfo _existingVideoSummary = TableInfo.read(connection, "video_summary");
        if (!_infoVideoSummary.equals(_existingVideoSummary)) {
          // The message pairs the snake_case table name with its entity class, so the two are easy
          // to link when a check fails.
          return new RoomOpenHelper.ValidationResult(false, "video_summary(com.teltavio.lollipop.data.VideoSummary).\n"
                  + " Expected:\n" + _infoVideoSummary + "\n"
                  + " Found:\n" + _existingVideoSummary);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoSummarySchedule = new HashMap<String, TableInfo.Column>(6);
        _columnsVideoSummarySchedule.put("objectId", new TableInfo.Column("objectId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummarySchedule.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummarySchedule.put("startUTCHour", new TableInfo.Column("startUTCHour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummarySchedule.put("endUTCHour", new TableInfo.Column("endUTCHour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoSummarySchedule.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Checked as a plain NOT NULL text column; the expected foreign key set below is empty.
        _columnsVideoSummarySchedule.put("camera_objectId", new TableInfo.Column("camera_objectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoSummarySchedule = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoSummarySchedule = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoSummarySchedule = new TableInfo("video_summary_schedule", _columnsVideoSummarySchedule, _foreignKeysVideoSummarySchedule, _indicesVideoSummarySchedule);
        final TableInfo _existingVideoSummarySchedule = TableInfo.read(connection, "video_summary_schedule");
        if (!_infoVideoSummarySchedule.equals(_existingVideoSummarySchedule)) {
          return new RoomOpenHelper.ValidationResult(false, "video_summary_schedule(com.teltavio.lollipop.data.VideoSummarySchedule).\n"
                  + " Expected:\n" + _infoVideoSummarySchedule + "\n"
                  + " Found:\n" + _existingVideoSummarySchedule);
        }
        final HashMap<String, TableInfo.Column> _columnsParsePrimaryUserDB = new HashMap<String, TableInfo.Column>(3);
        // Single-column text key; the role and payload columns must both be NOT NULL.
        _columnsParsePrimaryUserDB.put("objectId", new TableInfo.Column("objectId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParsePrimaryUserDB.put("role", new TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParsePrimaryUserDB.put("parsePrimaryUser", new TableInfo.Column("parsePrimaryUser", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysParsePrimaryUserDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesParsePrimaryUserDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoParsePrimaryUserDB = new TableInfo("ParsePrimaryUserDB", _columnsParsePrimaryUserDB, _foreignKeysParsePrimaryUserDB, _indicesParsePrimaryUserDB);
        final TableInfo _existingParsePrimaryUserDB = TableInfo.read(connection, "ParsePrimaryUserDB");
        if (!_infoParsePrimaryUserDB.equals(_existingParsePrimaryUserDB)) {
          return new RoomOpenHelper.ValidationResult(false, "ParsePrimaryUserDB(com.teltavio.lollipop.data.room.entity.ParsePrimaryUserDbEntity).\n"
                  + " Expected:\n" + _infoParsePrimaryUserDB + "\n"
                  + " Found:\n" + _existingParsePrimaryUserDB);
        }
        final HashMap<String, TableInfo.Column> _columnsParsePrimaryInstallationDb = new HashMap<String, TableInfo.Column>(2);
        // Keyed by dbId, a different key name from the objectId and dbRowId used elsewhere.
        _columnsParsePrimaryInstallationDb.put("dbId", new TableInfo.Column("dbId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsParsePrimaryInstallationDb.put("parsePrimaryInstallation", new TableInfo.Column("parsePrimaryInstallation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysParsePrimaryInstallationDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesParsePrimaryInstallationDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoParsePrimaryInstallationDb = new TableInfo("ParsePrimaryInstallationDb", _columnsParsePrimaryInstallationDb, _foreignKeysParsePrimaryInstallationDb, _indicesParsePrimaryInstallationDb);
        final TableInfo _existingParsePrimaryInstallationDb = TableInfo.read(connection, "ParsePrimaryInstallationDb");
        if (!_infoParsePrimaryInstallationDb.equals(_existingParsePrimaryInstallationDb)) {
          return new RoomOpenHelper.ValidationResult(false, "ParsePrimaryInstallationDb(com.teltavio.lollipop.data.room.entity.ParsePrimaryInstallationDbEntity).\n"
                  + " Expected:\n" + _infoParsePrimaryInstallationDb + "\n"
                  + " Found:\n" + _existingParsePrimaryInstallationDb);
        }
        final HashMap<String, TableInfo.Column> _columnsUserInspiringPhraseDb = new HashMap<String, TableInfo.Column>(8);
        _columnsUserInspiringPhraseDb.put("dbRowId", new TableInfo.Column("dbRowId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInspiringPhraseDb.put("phraseId", new TableInfo.Column("phraseId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInspiringPhraseDb.put("familyRole", new TableInfo.Column("familyRole", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The lower and upper day bounds are two separate NOT NULL integers; nothing in the schema
        // forces lower not to exceed upper.
        _columnsUserInspiringPhraseDb.put("babyDaysLower", new TableInfo.Column("babyDaysLower", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInspiringPhraseDb.put("babyDaysUpper", new TableInfo.Column("babyDaysUpper", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInspiringPhraseDb.put("serverUpdateAtSeconds", new TableInfo.Column("serverUpdateAtSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInspiringPhraseDb.put("phraseEnglish", new TableInfo.Column("phraseEnglish", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInspiringPhraseDb.put("phraseTraditionalChinese", new TableInfo.Column("phraseTraditionalChinese", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInspiringPhraseDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInspiringPhraseDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInspiringPhraseDb = new TableInfo("UserInspiringPhraseDb", _columnsUserInspiringPhraseDb, _foreignKeysUserInspiringPhraseDb, _indicesUserInspiringPhraseDb);
        final TableInfo _existingUserInspiringPhraseDb = TableInfo.read(connection, "UserInspiringPhraseDb");
        if (!_infoUserInspiringPhraseDb.equals(_existingUserInspiringPhraseDb)) {
          return new RoomOpenHelper.ValidationResult(false, "UserInspiringPhraseDb(com.teltavio.lollipop.data.room.entity.UserInspiringPhraseDbEntity).\n"
                  + " Expected:\n" + _infoUserInspiringPhraseDb + "\n"
                  + " Found:\n" + _existingUserInspiringPhraseDb);
        }
        final HashMap<String, TableInfo.Column> _columnsUserSavedPhraseDb = new HashMap<String, TableInfo.Column>(8);
        _columnsUserSavedPhraseDb.put("dbRowId", new TableInfo.Column("dbRowId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSavedPhraseDb.put("cameraId", new TableInfo.Column("cameraId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSavedPhraseDb.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSavedPhraseDb.put("phraseId", new TableInfo.Column("phraseId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSavedPhraseDb.put("familyRole", new TableInfo.Column("familyRole", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSavedPhraseDb.put("isLike", new TableInfo.Column("isLike", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSavedPhraseDb.put("serverSavedAtSeconds", new TableInfo.Column("serverSavedAtSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The one nullable column of this table, matching pendingSavedAtSeconds having no NOT NULL
        // in the DDL.
        _columnsUserSavedPhraseDb.put("pendingSavedAtSeconds", new TableInfo.Column("pendingSavedAtSeconds", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserSavedPhraseDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserSavedPhraseDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserSavedPhraseDb = new TableInfo("UserSavedPhraseDb", _columnsUserSavedPhraseDb, _foreignKeysUserSavedPhraseDb, _indicesUserSavedPhraseDb);
        final TableInfo _existingUserSavedPhraseDb = TableInfo.read(connection, "UserSavedPhraseDb");
        if (!_infoUserSavedPhraseDb.equals(_existingUserSavedPhraseDb)) {
          return new RoomOpenHelper.ValidationResult(false, "UserSavedPhraseDb(com.teltavio.lollipop.data.room.entity.UserSavedPhraseDbEntity).\n"
                  + " Expected:\n" + _infoUserSavedPhraseDb + "\n"
                  + " Found:\n" + _existingUserSavedPhraseDb);
        }
        final HashMap<String, TableInfo.Column> _columnsSelectedFamilyRoleDB = new HashMap<String, TableInfo.Column>(2);
        // cameraId is the whole primary key here, so the table holds at most one row per cameraId.
        _columnsSelectedFamilyRoleDB.put("cameraId", new TableInfo.Column("cameraId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSelectedFamilyRoleDB.put("familyRole", new TableInfo.Column("familyRole", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSelectedFamilyRoleDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSelectedFamilyRoleDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSelectedFamilyRoleDB = new TableInfo("SelectedFamilyRoleDB", _columnsSelectedFamilyRoleDB, _foreignKeysSelectedFamilyRoleDB, _indicesSelectedFamilyRoleDB);
        final TableInfo _existingSelectedFamilyRoleDB = TableInfo.read(connection, "SelectedFamilyRoleDB");
        if (!_infoSelectedFamilyRoleDB.equals(_existingSelectedFamilyRoleDB)) {
          return new RoomOpenHelper.ValidationResult(false, "SelectedFamilyRoleDB(com.teltavio.lollipop.data.room.entity.SelectedFamilyRoleDbEntity).\n"
                  + " Expected:\n" + _infoSelectedFamilyRoleDB + "\n"
                  + " Found:\n" + _existingSelectedFamilyRoleDB);
        }
        final HashMap<String, TableInfo.Column> _columnsAlbumDB = new HashMap<String, TableInfo.Column>(7);
        // dbRowId is the key, while objectId is an ordinary NOT NULL column, so two rows may share
        // an objectId.
        _columnsAlbumDB.put("dbRowId", new TableInfo.Column("dbRowId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbumDB.put("objectId", new TableInfo.Column("objectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbumDB.put("userObjectId", new TableInfo.Column("userObjectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbumDB.put("babyObjectId", new TableInfo.Column("babyObjectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbumDB.put("storyMonths", new TableInfo.Column("storyMonths", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbumDB.put("currentStorageUsedSize", new TableInfo.Column("currentStorageUsedSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlbumDB.put("utcHourOffset", new TableInfo.Column("utcHourOffset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlbumDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlbumDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlbumDB = new TableInfo("AlbumDB", _columnsAlbumDB, _foreignKeysAlbumDB, _indicesAlbumDB);
        final TableInfo _existingAlbumDB = TableInfo.read(connection, "AlbumDB");
        if (!_infoAlbumDB.equals(_existingAlbumDB)) {
          return new RoomOpenHelper.ValidationResult(false, "AlbumDB(com.teltavio.lollipop.data.room.entity.AlbumDbEntity).\n"
                  + " Expected:\n" + _infoAlbumDB + "\n"
                  + " Found:\n" + _existingAlbumDB);
        }
        final HashMap<String, TableInfo.Column> _columnsFeatureLabDB = new HashMap<String, TableInfo.Column>(4);
        _columnsFeatureLabDB.put("dbRowId", new TableInfo.Column("dbRowId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeatureLabDB.put("objectId", new TableInfo.Column("objectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeatureLabDB.put("userObjectId", new TableInfo.Column("userObjectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // featureMap is a single NOT NULL TEXT column; whatever map it holds is encoded outside
        // this schema.
        _columnsFeatureLabDB.put("featureMap", new TableInfo.Column("featureMap", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeatureLabDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeatureLabDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeatureLabDB = new TableInfo("FeatureLabDB", _columnsFeatureLabDB, _foreignKeysFeatureLabDB, _indicesFeatureLabDB);
        final TableInfo _existingFeatureLabDB = TableInfo.read(connection, "FeatureLabDB");
        if (!_infoFeatureLabDB.equals(_existingFeatureLabDB)) {
          return new RoomOpenHelper.ValidationResult(false, "FeatureLabDB(com.teltavio.lollipop.data.room.entity.FeatureLabDbEntity).\n"
                  + " Expected:\n" + _infoFeatureLabDB + "\n"
                  + " Found:\n" + _existingFeatureLabDB);
        }
        final HashMap<String, TableInfo.Column> _columnsWellKnownTagDb = new HashMap<String, TableInfo.Column>(13);
        _columnsWellKnownTagDb.put("dbRowId", new TableInfo.Column("dbRowId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWellKnownTagDb.put("objectId", new TableInfo.Column("objectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWellKnownTagDb.put("userObjectId", new TableInfo.Column("userObjectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The column name order is passed without backticks here; TableInfo works on the name, not
        // on SQL text.
        _columnsWellKnownTagDb.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWellKnownTagDb.put("languageEnglish", new TableInfo.Column("languageEnglish", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWellKnownTagDb.put("languageSpanish", new TableInfo.Column("languageSpanish", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWellKnownTagDb.put("languageGerman", new TableInfo.Column("languageGerman", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWellKnownTagDb.put("languageFrench", new TableInfo.Column("languageFrench", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWellKnownTagDb.put("languageKorea", new TableInfo.Column("languageKorea", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWellKnownTagDb.put("languageItaly", new TableInfo.Column("languageItaly", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWellKnownTagDb.put("languageRussian", new TableInfo.Column("languageRussian", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWellKnownTagDb.put("languageTraditionalChinese", new TableInfo.Column("languageTraditionalChinese", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Thirteen columns in all for this table, matching the capacity of 13 given to its map.
        _columnsWellKnownTagDb.put("tagCount", new TableInfo.Column("tagCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWellKnownTagDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWellKnownTagDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWellKnownTagDb = new TableInfo("WellKnownTagDb", _columnsWellKnownTagDb, _foreignKeysWellKnownTagDb, _indicesWellKnownTagDb);
        final TableInfo _existingWellKnownTagDb = TableInfo.read(connection, "WellKnownTagDb");
        if (!_infoWellKnownTagDb.equals(_existingWellKnownTagDb)) {
          return new RoomOpenHelper.ValidationResult(false, "WellKnownTagDb(com.teltavio.lollipop.data.room.entity.WellKnownTagDbEntity).\n"
                  + " Expected:\n" + _infoWellKnownTagDb + "\n"
                  + " Found:\n" + _existingWellKnownTagDb);
        }
        final HashMap<String, TableInfo.Column> _columnsStoryUploadMediaDb = new HashMap<String, TableInfo.Column>(14);
        // The last table checked. If it matches, validation falls through to the success result
        // below.
        _columnsStoryUploadMediaDb.put("dbRowId", new TableInfo.Column("dbRowId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryUploadMediaDb.put("processStep", new TableInfo.Column("processStep", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryUploadMediaDb.put("albumId", new TableInfo.Column("albumId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryUploadMediaDb.put("fileDisplayName", new TableInfo.Column("fileDisplayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryUploadMediaDb.put("storyId", new TableInfo.Column("storyId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryUploadMediaDb.put("storyDateInMillis", new TableInfo.Column("storyDateInMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryUploadMediaDb.put("taskId", new TableInfo.Column("taskId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryUploadMediaDb.put("mediaId", new TableInfo.Column("mediaId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryUploadMediaDb.put("capturedTimeInMillis", new TableInfo.Column("capturedTimeInMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryUploadMediaDb.put("headIndex", new TableInfo.Column("headIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryUploadMediaDb.put("originalImageFileInfo", new TableInfo.Column("originalImageFileInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryUploadMediaDb.put("thumbnailImageFileInfo", new TableInfo.Column("thumbnailImageFileInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryUploadMediaDb.put("failureReason", new TableInfo.Column("failureReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryUploadMediaDb.put("tagList", new TableInfo.Column("tagList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoryUploadMediaDb = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoryUploadMediaDb = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoryUploadMediaDb = new TableInfo("StoryUploadMediaDb", _columnsStoryUploadMediaDb, _foreignKeysStoryUploadMediaDb, _indicesStoryUploadMediaDb);
        final TableInfo _existingStoryUploadMediaDb = TableInfo.read(connection, "StoryUploadMediaDb");
        if (!_infoStoryUploadMediaDb.equals(_existingStoryUploadMediaDb)) {
          return new RoomOpenHelper.ValidationResult(false, "StoryUploadMediaDb(com.teltavio.lollipop.data.room.entity.StoryUploadMediaDbEntity).\n"
                  + " Expected:\n" + _infoStoryUploadMediaDb + "\n"
                  + " Found:\n" + _existingStoryUploadMediaDb);
        }
        // Reached only when all twenty tables matched. The null message goes with the valid flag.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6b8c43e0c19cd98d3e7a81ef7d0df292", "39fbbcad5b632427523f1e579ffa298a");
    // Starts the platform helper configuration from the application context held in the Room
    // configuration.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    // The file name from the Room configuration. A null name gives an in-memory database under
    // SupportSQLiteOpenHelper's rules.
    _sqliteConfigBuilder.name(configuration.name);
    // Installs the RoomOpenHelper as the callback, so creation, upgrades and opens are routed to
    // the delegate above.
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory comes from the Room configuration, so the SQLite implementation can be swapped
    // without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds EventDao_Impl once under the lock and returns the cached instance on every later call.
   */
  @Override
  public EventDao eventDao() {
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        // Second check under the lock, so a racing caller cannot replace an instance already
        // handed out.
        if(_eventDao == null) {
          _eventDao = new EventDao_Impl(this);
        }
        return _eventDao;
      }
    }
  }

  /**
   * Lazily builds and caches the FeatureLab DAO with the same double-checked lock as the other
   * getters.
   */
  @Override
  public FeatureLabDao featureLabDao() {
    if (_featureLabDao != null) {
      return _featureLabDao;
    } else {
      synchronized(this) {
        if(_featureLabDao == null) {
          _featureLabDao = new FeatureLabDao_Impl(this);
        }
        return _featureLabDao;
      }
    }
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing. Room uses
   * this to match them against the converters supplied when the database was built. A new DAO
   * needs an entry here too.
   */
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // A new map on every call, so changing the returned map has no effect on later calls.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BabyDao.class, BabyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EventDao.class, EventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SnapshotDao.class, SnapshotDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RecordDao.class, RecordDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MomentDao.class, MomentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MelvaVexDao.class, MelvaVexDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InboxDao.class, InboxDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VelteNiaDao.class, VelteNiaDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VideoSummaryDao.class, VideoSummaryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VideoSummaryScheduleDao.class, VideoSummaryScheduleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ParsePrimaryUserDao.class, ParsePrimaryUserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ParsePrimaryInstallationDao.class, ParsePrimaryInstallationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserInspiringPhraseDao.class, UserInspiringPhraseDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserSavedPhraseDao.class, UserSavedPhraseDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SelectedFamilyRoleDao.class, SelectedFamilyRoleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AlbumDao.class, AlbumDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FeatureLabDao.class, FeatureLabDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WellKnownTagDao.class, WellKnownTagDao_Impl.getRequiredConverters());
    // Nineteen entries, one per DAO type cached in this class.
    _typeConvertersMap.put(StoryUploadMediaDao.class, StoryUploadMediaDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Returns the single shared Inbox DAO, building it on first call while holding the database
   * lock.
   */
  @Override
  public InboxDao inboxDao() {
    if (_inboxDao != null) {
      return _inboxDao;
    } else {
      synchronized(this) {
        // Re-checked after the lock is taken, because another thread may have built it while this
        // one waited.
        if(_inboxDao == null) {
          _inboxDao = new InboxDao_Impl(this);
        }
        return _inboxDao;
      }
    }
  }

  /**
   * Lazily creates the Moment DAO; later calls return the instance from the volatile field without
   * locking.
   */
  @Override
  public MomentDao momentDao() {
    if (_momentDao != null) {
      return _momentDao;
    } else {
      synchronized(this) {
        // The null check under the lock makes sure only one MomentDao_Impl is ever built.
        if(_momentDao == null) {
          _momentDao = new MomentDao_Impl(this);
        }
        return _momentDao;
      }
    }
  }

  /**
   * Same build-once getter, for the installation DAO.
   */
  @Override
  public ParsePrimaryInstallationDao parsePrimaryInstallationDao() {
    if (_parsePrimaryInstallationDao != null) {
      return _parsePrimaryInstallationDao;
    } else {
      synchronized(this) {
        // Only the first thread through the lock constructs; any waiting thread finds it set and
        // returns it.
        if(_parsePrimaryInstallationDao == null) {
          _parsePrimaryInstallationDao = new ParsePrimaryInstallationDao_Impl(this);
        }
        return _parsePrimaryInstallationDao;
      }
    }
  }

  /**
   * Builds the primary user DAO on first use and caches it in a volatile field.
   */
  @Override
  public ParsePrimaryUserDao parsePrimaryUserDao() {
    if (_parsePrimaryUserDao != null) {
      return _parsePrimaryUserDao;
    } else {
      synchronized(this) {
        if(_parsePrimaryUserDao == null) {
          _parsePrimaryUserDao = new ParsePrimaryUserDao_Impl(this);
        }
        return _parsePrimaryUserDao;
      }
    }
  }

  /**
   * Returns the shared Record DAO through the same double-checked lock.
   */
  @Override
  public RecordDao recordDao() {
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDao_Impl(this);
        }
        return _recordDao;
      }
    }
  }

  /**
   * Returns the shared selected family role DAO, built lazily under the database lock.
   */
  @Override
  public SelectedFamilyRoleDao selectedFamilyRoleDao() {
    if (_selectedFamilyRoleDao != null) {
      return _selectedFamilyRoleDao;
    } else {
      synchronized(this) {
        if(_selectedFamilyRoleDao == null) {
          _selectedFamilyRoleDao = new SelectedFamilyRoleDao_Impl(this);
        }
        return _selectedFamilyRoleDao;
      }
    }
  }

  /**
   * Lazily builds and caches the VelteNia DAO.
   */
  @Override
  public VelteNiaDao velteNiaDao() {
    if (_velteNiaDao != null) {
      return _velteNiaDao;
    } else {
      synchronized(this) {
        if(_velteNiaDao == null) {
          _velteNiaDao = new VelteNiaDao_Impl(this);
        }
        return _velteNiaDao;
      }
    }
  }

  /**
   * Returns the shared Snapshot DAO, built once on first call.
   */
  @Override
  public SnapshotDao snapshotDao() {
    if (_snapshotDao != null) {
      return _snapshotDao;
    } else {
      synchronized(this) {
        if(_snapshotDao == null) {
          _snapshotDao = new SnapshotDao_Impl(this);
        }
        return _snapshotDao;
      }
    }
  }

  /**
   * Its name is storyUploadDao although the field and the type carry the word Media; callers use
   * this name.
   */
  @Override
  public StoryUploadMediaDao storyUploadDao() {
    if (_storyUploadMediaDao != null) {
      return _storyUploadMediaDao;
    } else {
      synchronized(this) {
        // As in the other getters, the check under the lock keeps a single
        // StoryUploadMediaDao_Impl for the database's lifetime.
        if(_storyUploadMediaDao == null) {
          _storyUploadMediaDao = new StoryUploadMediaDao_Impl(this);
        }
        return _storyUploadMediaDao;
      }
    }
  }

  /**
   * Returns the shared inspiring phrase DAO, built on first call under the lock.
   */
  @Override
  public UserInspiringPhraseDao userInspiringPhraseDao() {
    if (_userInspiringPhraseDao != null) {
      return _userInspiringPhraseDao;
    } else {
      synchronized(this) {
        if(_userInspiringPhraseDao == null) {
          _userInspiringPhraseDao = new UserInspiringPhraseDao_Impl(this);
        }
        return _userInspiringPhraseDao;
      }
    }
  }

  /**
   * Returns the shared saved phrase DAO, built on first call under the lock.
   */
  @Override
  public UserSavedPhraseDao userSavedPhraseDao() {
    if (_userSavedPhraseDao != null) {
      return _userSavedPhraseDao;
    } else {
      synchronized(this) {
        if(_userSavedPhraseDao == null) {
          _userSavedPhraseDao = new UserSavedPhraseDao_Impl(this);
        }
        return _userSavedPhraseDao;
      }
    }
  }

  /**
   * Lazily builds and caches the video summary DAO.
   */
  @Override
  public VideoSummaryDao videoSummaryDao() {
    if (_videoSummaryDao != null) {
      return _videoSummaryDao;
    } else {
      synchronized(this) {
        if(_videoSummaryDao == null) {
          _videoSummaryDao = new VideoSummaryDao_Impl(this);
        }
        return _videoSummaryDao;
      }
    }
  }

  /**
   * Lazily builds and caches the video summary schedule DAO.
   */
  @Override
  public VideoSummaryScheduleDao videoSummaryScheduleDao() {
    if (_videoSummaryScheduleDao != null) {
      return _videoSummaryScheduleDao;
    } else {
      synchronized(this) {
        if(_videoSummaryScheduleDao == null) {
          _videoSummaryScheduleDao = new VideoSummaryScheduleDao_Impl(this);
        }
        return _videoSummaryScheduleDao;
      }
    }
  }

  /**
   * Last of the DAO getters; same double-checked pattern, for the well known tag DAO.
   */
  @Override
  public WellKnownTagDao wellKnownTagDao() {
    if (_wellKnownTagDao != null) {
      return _wellKnownTagDao;
    } else {
      synchronized(this) {
        if(_wellKnownTagDao == null) {
          _wellKnownTagDao = new WellKnownTagDao_Impl(this);
        }
        return _wellKnownTagDao;
      }
    }
  }

  /**
   * Returns no automatic migrations, so moving from an older schema version relies on migrations
   * or fallbacks set when the database is built. The spec map is not used.
   */
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // An empty list rather than null, so callers can iterate without a null check.
    return Arrays.asList();
  }

  /**
   * No automatic migration needs a spec, so the builder does not have to be given one.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // A new, empty set on each call.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
