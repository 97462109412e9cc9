/*
 * Serves the app's data through Android's ContentProvider interface. A static UriMatcher turns
 * each URI into a match code whose upper bits index tableNames, which supplies the table, subquery
 * or join that insert, bulkInsert, update, delete and query run against. Every operation goes
 * through openDatabase, which opens one writable SQLiteDatabase lazily under dbLock and caches it.
 * Single inserts, updates and deletes do not notify observers at once: scheduleNotify queues at
 * most one delayed message per match code, and NotifyHandler later posts the matching table or
 * view URI. Writes to baby_camera, baby and shared_user also notify the view URIs that read those
 * tables.
 */
package com.teltavio.lollipop.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;

/**********************************************************
 * A ContentProvider implementation over the struction data of Lollipop.
 **********************************************************/
public class LollipopProvider extends ContentProvider {

    /**
     * Static and shared by every instance; its patterns are only added in onCreate, so match()
     * returns NO_MATCH for any URI until then.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match codes put a table index in the bits above 12 and a kind in the low bits: 0 for the
     * whole table, 1 for one row by _id, 2 for events grouped by date. For example BABY_ID is
     * 0x09001, and 0x09001 >> 12 = 9, which tableNames maps to baby. SHARED_CAMERA and CAMERA also
     * end in 1 but name views, which only query handles.
     */
    public static final int ACCOUNT = 0x00000;
    public static final int ACCOUNT_ID = 0x00001;

    public static final int BABY_PHOTO = 0x01000;
    public static final int BABY_PHOTO_ID = 0x01001;

    public static final int EVENT = 0x02000;
    public static final int EVENT_ID = 0x02001;
    public static final int EVENT_DATE = 0x02002;

    public static final int BABY_VIDEO = 0x03000;
    public static final int BABY_VIDEO_ID = 0x03001;

    public static final int BABY_CAMERA = 0x04000;
    public static final int BABY_CAMERA_ID = 0x04001;

    public static final int SHARED_USER = 0x05000;
    public static final int SHARED_USER_ID = 0x05001;

    public static final int SHARED_CAMERA = 0x06001;

    public static final int SENSOR_DATA = 0x07000;
    public static final int SENSOR_DATA_ID = 0x07001;

    public static final int SETTING = 0x08000;
    public static final int SETTING_ID = 0x08001;

    public static final int BABY = 0x09000;
    public static final int BABY_ID = 0x09001;

    public static final int CAMERA = 0x0A001;

    /**
     * Keys run from 0 to 10 with no gaps, so the valueAt(index) lookups elsewhere return the same
     * entry as get(key); leaving a key out would shift every index after it. The capacity of 5 is
     * only an initial size. Entries 6 and 10 are a subquery and a join, used where a table name
     * goes in the FROM clause.
     */
    public static final SparseArray<String> tableNames = new SparseArray<String>(5);
    static {
        tableNames.put(0, "account");
        tableNames.put(1, "baby_photo");
        tableNames.put(2, "event");
        tableNames.put(3, "baby_video");
        tableNames.put(4, "baby_camera");
        tableNames.put(5, "shared_user");
        //Merge baby_camera table and shared_user table to get camera with shared user info
        tableNames.put(6, "(SELECT baby_camera._id AS _id, baby_camera.uid AS baby_camera_uid, baby_camera.user_uid AS baby_camera_user_uid, baby_camera.preview_url AS baby_camera_preview_url, baby_camera.name AS baby_camera_name, baby_camera.timezone AS baby_camera_timezone, baby_camera.bluetooth_name AS baby_camera_bluetooth_name, baby_camera.signaling_host AS baby_camera_signaling_host, baby_camera.sensor AS baby_camera_sensor,baby_camera.created_time AS baby_camera_created_time, baby_camera.last_updated_time AS baby_camera_last_updated_time, baby_camera.hash_mac AS baby_camera_hash_mac, shared_user._id AS shared_user__id, shared_user.uid AS shared_user_uid, shared_user.owner_uid AS shared_user_owner_uid, shared_user.owner_picture AS shared_user_owner_picture, shared_user.owner_email AS shared_user_owner_email, shared_user.owner_name AS shared_user_owner_name, shared_user.shared_user_uid AS shared_user_shared_user_uid, shared_user.shared_user_picture AS shared_user_shared_user_picture, shared_user.shared_user_name AS shared_user_shared_user_name, shared_user.camera_uid AS shared_user_camera_uid, shared_user.shared_user_mail AS shared_user_shared_user_mail, shared_user.created_time AS shared_user_created_time, shared_user.last_updated_time AS shared_user_last_updated_time, shared_user.invalid AS shared_user_invalid FROM baby_camera left join shared_user on baby_camera.uid=shared_user.camera_uid ORDER BY shared_user_created_time)");
        tableNames.put(7, "sensor_rawdata");
        tableNames.put(8, "cam_setting");
        tableNames.put(9, "baby");
        // The joined tables share column names such as _id and camera_uid, so a projection on this
        // join needs table-qualified names to pick one.
        tableNames.put(10, "baby_camera left join baby on baby_camera.uid=baby.camera_uid left join shared_user on baby_camera.uid=shared_user.camera_uid left join cam_setting on baby_camera.uid=cam_setting.camera_uid");
    }

    //We use this lock to protect access from multiple threads
    public static final Object dbLock = new Object();

    /**
     * Guards pendingMatches, which scheduleNotify fills from whatever thread calls the provider
     * and NotifyHandler drains on its Looper thread.
     */
    public Object pendingLock = new Object();
    /**
     * Holds the match codes that already have a delayed notification queued; the int codes are
     * boxed to Integer on add, contains and remove.
     */
    public HashSet pendingMatches = new HashSet();


    /**
     * Set by the first openDatabase call and reused by every operation afterwards; null before
     * that.
     */
    public SQLiteDatabase database;

    /**
     * Registers every URI pattern under LollipopContent.authority, then opens the database so it
     * exists before the first query or write.
     */
    @Override
    public final boolean onCreate() {
        Context context = getContext();
        LollipopContent.initUris(context);

        uriMatcher.addURI(LollipopContent.authority, "account", ACCOUNT);
        uriMatcher.addURI(LollipopContent.authority, "account/#", ACCOUNT_ID);

        uriMatcher.addURI(LollipopContent.authority, "baby_photo", BABY_PHOTO);
        uriMatcher.addURI(LollipopContent.authority, "baby_photo/#", BABY_PHOTO_ID);

        uriMatcher.addURI(LollipopContent.authority, "event", EVENT);
        uriMatcher.addURI(LollipopContent.authority, "event/#", EVENT_ID);
        uriMatcher.addURI(LollipopContent.authority, "event/created_date", EVENT_DATE);

        uriMatcher.addURI(LollipopContent.authority, "baby_video", BABY_VIDEO);
        uriMatcher.addURI(LollipopContent.authority, "baby_video/#", BABY_VIDEO_ID);

        uriMatcher.addURI(LollipopContent.authority, "baby_camera", BABY_CAMERA);
        uriMatcher.addURI(LollipopContent.authority, "baby_camera/#", BABY_CAMERA_ID);

        uriMatcher.addURI(LollipopContent.authority, "shared_user", SHARED_USER);
        uriMatcher.addURI(LollipopContent.authority, "shared_user/#", SHARED_USER_ID);
        uriMatcher.addURI(LollipopContent.authority, "cameraWithSharedUser", SHARED_CAMERA);

        uriMatcher.addURI(LollipopContent.authority, "sensor_rawdata", SENSOR_DATA);
        uriMatcher.addURI(LollipopContent.authority, "sensor_rawdata/#", SENSOR_DATA_ID);

        uriMatcher.addURI(LollipopContent.authority, "cam_setting", SETTING);
        uriMatcher.addURI(LollipopContent.authority, "cam_setting/#", SETTING_ID);

        uriMatcher.addURI(LollipopContent.authority, "baby", BABY);
        uriMatcher.addURI(LollipopContent.authority, "baby/#", BABY_ID);

        uriMatcher.addURI(LollipopContent.authority, "cameraWithBaby", CAMERA);

        openDatabase(context);

        return false;
    }

    /**
     * Returns the cached database, or on the first call builds LollipopDbSchema.LollipopDbHelper
     * and keeps its writable database. The null check and the assignment both sit inside dbLock,
     * so two threads arriving together cannot each open a database.
     */
    public final SQLiteDatabase openDatabase(Context context) {
        synchronized (dbLock) {
            if (database != null) {
                return database;
            }

            LollipopDbSchema.LollipopDbHelper dbHelper = new LollipopDbSchema.LollipopDbHelper(context);
            database = dbHelper.getWritableDatabase();

            return database;
        }
    }

    /**
     * Inserts only for whole-table codes; a row URI such as baby/3 skips the insert, still
     * schedules notifications and returns null.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = openDatabase(getContext());
        int match = uriMatcher.match(uri);
        int table = match >> 12;
        String tableName = tableNames.valueAt(table);
        Uri resultUri = null;

        if (match == LollipopProvider.ACCOUNT
                || match == LollipopProvider.BABY_PHOTO
                || match == LollipopProvider.EVENT
                || match == LollipopProvider.BABY_VIDEO
                || match == LollipopProvider.BABY_CAMERA
                || match == LollipopProvider.SHARED_USER
                || match == LollipopProvider.SENSOR_DATA
                || match == LollipopProvider.SETTING
                || match == LollipopProvider.BABY) {
            try {
                long id = db.insert(tableName, null, values);
                // db.insert reports failure as -1; returning here skips every notification, since
                // nothing was written.
                if (id == -1) {
                    return null;
                }
                // The new row id is appended to the request URI, e.g. id 42 on .../baby gives
                // .../baby/42.
                resultUri = ContentUris.withAppendedId(uri, id);
                Uri notify = Uri.parse(LollipopContent.baseUri + "/" + tableName);
            } catch (SQLiteException e) {
                throw e;
            }
        }

        // The written table is always notified; the view codes below are added when the write
        // touches a table that those views read.
        scheduleNotify(match);
        // The cameraWithSharedUser subquery reads baby_camera and shared_user.
        if (match == SHARED_USER || match == SHARED_USER_ID || match == BABY_CAMERA || match == BABY_CAMERA_ID) {
            scheduleNotify(SHARED_CAMERA);
        }
        // The cameraWithBaby join reads baby_camera and baby.
        if (match == BABY_CAMERA || match == BABY_CAMERA_ID || match == BABY || match == BABY_ID) {
            scheduleNotify(CAMERA);
        }
        // Only a whole-table baby_camera insert also notifies event observers; delete does the
        // same, update does not.
        if (match == BABY_CAMERA) {
            scheduleNotify(EVENT);
        }
        return resultUri;
    }

    /**
     * Inserts all rows in one transaction and returns either values.length or 0, never a partial
     * count. Unlike insert it notifies the request URI at once rather than through scheduleNotify,
     * so no view URI is notified. An empty array commits nothing, still notifies and returns 0.
     */
    @Override
    public final int bulkInsert(Uri uri, ContentValues[] values) {
        int match = uriMatcher.match(uri);
        int table = match >> 12;
        String tableName = tableNames.valueAt(table);

        SQLiteDatabase db = openDatabase(getContext());
        db.beginTransaction();

        int numInserted = 0;
        try {
            for (ContentValues value : values) {
                // A row whose uid is already stored replaces it. Any other failure throws instead of
                // returning -1, and the catch below turns either case into a rollback.
                long rowId = db.insertWithOnConflict(tableName, null, value, SQLiteDatabase.CONFLICT_REPLACE);
                if (rowId <= 0) {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            db.setTransactionSuccessful();
            // Observers hear about the exact URI passed in, not the table URI that scheduleNotify
            // would build.
            getContext().getContentResolver().notifyChange(uri, null);
            // Reached only when every row succeeded; on failure the exception is printed, not
            // rethrown, so the caller just gets 0.
            numInserted = values.length;
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return numInserted;
    }

    /**
     * Deletes by selection for whole-table codes, or by _id plus selection for row codes, and
     * returns the deleted row count. A code with no case, such as a view code, leaves count at -1
     * but still schedules notifications.
     */
    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = openDatabase(getContext());
        int match = uriMatcher.match(uri);
        int table = match >> 12;
        String tableName = tableNames.valueAt(table);
        int count = -1;

        try {
            switch (match) {
                // ACCOUNT has no statements of its own and falls through to the shared delete
                // below, as the other whole-table codes do.
                case ACCOUNT:

                case BABY_PHOTO:
                    //fall through
                case EVENT:
                    //fall through
                case BABY_VIDEO:

                case BABY_CAMERA:
                    //fall through
                case SHARED_USER:
                    //fall through
                case SENSOR_DATA:
                    //fall through
                case SETTING:
                    //fall through
                case BABY: {
                    count = db.delete(tableName, selection, selectionArgs);
                    break;
                }
                case ACCOUNT_ID:
                    //fall through
                case BABY_PHOTO_ID:
                    //fall through
                case EVENT_ID:
                    //fall through
                case BABY_VIDEO_ID:
                    //fall through
                case BABY_CAMERA_ID:
                    //fall through
                case SHARED_USER_ID:
                    //fall through
                case SENSOR_DATA_ID:
                    //fall through
                case SETTING_ID:
                    //fall through
                case BABY_ID: {
                    // The id is the second path segment: for .../baby/7 the WHERE becomes _id=7,
                    // or _id=7 AND (selection) when a selection is given.
                    count = db.delete(tableName, buildIdSelection(uri.getPathSegments().get(1), selection), selectionArgs);
                    break;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        }

        scheduleNotify(match);
        if (match == SHARED_USER || match == SHARED_USER_ID || match == BABY_CAMERA || match == BABY_CAMERA_ID) {
            scheduleNotify(SHARED_CAMERA);
        }
        if (match == BABY_CAMERA || match == BABY_CAMERA_ID || match == BABY || match == BABY_ID) {
            scheduleNotify(CAMERA);
        }
        if (match == BABY_CAMERA) {
            scheduleNotify(EVENT);
        }

        return count;
    }

    /**
     * Same routing as delete, except that an unmatched code returns 0 instead of -1 and a
     * baby_camera update schedules no event notification.
     */
    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = openDatabase(getContext());
        int match = uriMatcher.match(uri);
        int table = match >> 12;
        String tableName = tableNames.valueAt(table);
        int count = 0;

        try {
            switch (match) {
                case ACCOUNT:
                case EVENT:
                case BABY_PHOTO:
                case BABY_VIDEO:
                    // fall through
                case BABY_CAMERA:
                case SHARED_USER:
                case SENSOR_DATA:
                case SETTING:
                case BABY: {
                    count = db.update(tableName, values, selection, selectionArgs);
                    break;
                }
                case ACCOUNT_ID:
                case EVENT_ID:
                case BABY_PHOTO_ID:
                case BABY_VIDEO_ID:
                    // fall through
                case BABY_CAMERA_ID:
                case SHARED_USER_ID:
                case SENSOR_DATA_ID:
                case SETTING_ID:
                case BABY_ID: {
                    count = db.update(tableName, values, buildIdSelection(uri.getPathSegments().get(1), selection), selectionArgs);
                    break;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        }

        scheduleNotify(match);
        if (match == SHARED_USER || match == SHARED_USER_ID || match == BABY_CAMERA || match == BABY_CAMERA_ID) {
            scheduleNotify(SHARED_CAMERA);
        }
        if (match == BABY_CAMERA || match == BABY_CAMERA_ID || match == BABY || match == BABY_ID) {
            scheduleNotify(CAMERA);
        }
        return count;
    }

    /**
     * The URI's limit and groupBy query parameters are passed to SQLite; when absent they are null
     * and add no clause. A projection of exactly one column that starts with DISTINCT switches to
     * a distinct query.
     */
    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = openDatabase(getContext());
        Cursor cursor = null;
        int match = uriMatcher.match(uri);
        int table = match >> 12;
        String tableName = tableNames.valueAt(table);
        String limit = uri.getQueryParameter("limit");
        String groupBy = uri.getQueryParameter("groupBy");
        boolean distinct = false;
        //distinct query
        if (projection != null && projection.length == 1
                && projection[0].startsWith("DISTINCT")) {
            // Strips the keyword in the caller's own array and sets the flag, e.g. {"DISTINCT
            // created_date"} becomes {"created_date"}, queried with SELECT DISTINCT.
            projection[0] = projection[0].replace("DISTINCT", "").trim();
            distinct = true;
        }
        try {
            switch (match) {
                case ACCOUNT:
                case BABY_PHOTO:
                case EVENT:
                case BABY_VIDEO:
                case BABY_CAMERA:
                // The view codes are accepted only here, so the subquery and join entries can be
                // read through this provider but not written.
                case SHARED_CAMERA:
                case SHARED_USER:
                case SENSOR_DATA:
                case SETTING:
                case BABY:
                case CAMERA: {
                    if (distinct) {
                        cursor = db.query(true, tableName, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
                    } else {
                        cursor = db.query(tableName, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
                    }
                    break;
                }
                // Groups event rows by created_date and orders them newest first; the caller's
                // sortOrder and the limit and groupBy parameters are ignored for this code.
                case EVENT_DATE: {
                    cursor = db.query(tableName, projection, selection, selectionArgs, "created_date", null, "created_date DESC");
                    break;
                }
                case EVENT_ID:
                case BABY_PHOTO_ID:
                case BABY_VIDEO_ID:
                case BABY_CAMERA_ID:
                case SHARED_USER_ID:
                case SENSOR_DATA_ID:
                case SETTING_ID:
                case BABY_ID:
                case ACCOUNT_ID: {
                    // Row lookups use the same _id selection as delete and update; groupBy is not
                    // applied here.
                    cursor = db.query(tableName, projection, buildIdSelection(uri.getPathSegments().get(1), selection), selectionArgs, null, null, sortOrder, limit);
                    break;
                }
            }
        } catch (SQLiteException e) {
            throw e;
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            if (cursor == null) {
                uri.toString();
            }
        }
        if (cursor != null) {
            // Ties the cursor to the request URI so that change notifications for it reach the
            // cursor's observers.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    /**
     * Appends the id as given and wraps any caller selection in parentheses, so an OR inside it
     * stays bound to the _id test: id 5 with a=1 OR b=2 gives _id=5 AND (a=1 OR b=2). A null
     * selection gives just _id=5.
     */
    public static String buildIdSelection(String id, String selection) {
        final StringBuilder sb = new StringBuilder(256);
        sb.append("_id=");
        sb.append(id);
        if (selection != null) {
            sb.append(" AND (");
            sb.append(selection);
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * Runs the whole batch inside one transaction on the shared database. The base class applies
     * each operation through this provider's insert, update or delete, which reuse the same cached
     * database, so either every change commits or an exception skips setTransactionSuccessful and
     * endTransaction rolls all of them back.
     */
    @Override
    public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = openDatabase(getContext());
        db.beginTransaction();

        try {
            ContentProviderResult[] res = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return res;
        } finally {
            db.endTransaction();
        }
    }


    ///Notify our subscribers of updates to the provider.
    public final void scheduleNotify(int token) {

        // Coalesces bursts: a code already waiting is not queued again, so a hundred inserts into
        // baby within 250 ms give one baby notification, sent 250 ms after the first insert.
        synchronized (pendingLock) {
            if (!pendingMatches.contains(token)) {
                pendingMatches.add(token);
                // The message's what field carries the match code, which handleMessage maps back
                // to a URI.
                Message message = notifyHandler.obtainMessage(token);
                notifyHandler.sendMessageDelayed(message, 250L);
            }
        }
    }

    /**
     * Built during provider construction with the no-argument Handler constructor, so it runs on
     * the Looper of the constructing thread, which must have one.
     */
    public NotifyHandler notifyHandler = new NotifyHandler();

    /**
     * Worker {@link Handler} that asynchronously notifies any
     * {@link ContentObserver} when updates occur.
     **/
    private class NotifyHandler extends Handler {

        /**
         * Sends one notifyChange per queued code and then removes the code from pendingMatches,
         * all under pendingLock, so a scheduleNotify arriving meanwhile waits and then queues a
         * fresh message.
         */
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            synchronized (pendingLock) {
                Uri notify;
                if (msg.what == SHARED_CAMERA) {
                    notify = LollipopContent.cameraWithSharedUserUri;
                } else if (msg.what == CAMERA) {
                    notify = LollipopContent.cameraWithBabyUri;
                } else {
                    // Every other code maps through its table index to the base table URI, so BABY
                    // and BABY_ID both notify .../baby, since 0x09001 >> 12 = 9.
                    int table = msg.what >> 12;
                    String tableName = tableNames.valueAt(table);
                    notify = Uri.parse(LollipopContent.baseUri + "/" + tableName);
                }
                final ContentResolver resolver = getContext().getContentResolver();
                resolver.notifyChange(notify, null);
                pendingMatches.remove(msg.what);
            }
        }
    }
}
