/*
 * Maps each table of the app's content provider to a Java object. Each nested class fills its
 * fields from a Cursor row and travels between components as a Parcelable. Most classes also write
 * their fields back as ContentValues, and some fill themselves from JSON through parseJson. The
 * provider URIs are static fields that stay null until initUris builds them from the authority
 * string resource. The constructors of tables that have a URI copy it into contentUri, so initUris
 * must run before any such object is created. The lookup helpers query the ContentResolver, turn
 * the first row into an object and close the cursor before returning.
 */
package com.teltavio.lollipop.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.teltavio.lollipop.R;
import com.teltavio.lollipop.apis.FirmwareUpdateAction;
import com.teltavio.lollipop.data.ParsePrimaryUser;

import app.api.ParseJsonUtils;

import app.camerasettings.plans.FreePlanUtils;
import app.camerasettings.plans.PlanUtils;

import app.manager.ParsePrimaryUserManager;

import app.media.AppUtils;
import app.util.MiscUtils;
import app.media.RtspUrlBuilder;
import org.koin.java.KoinJavaComponent;

import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base type holding the two members every row object shares, rowId and contentUri. Subclasses
 * supply readFromCursor, and fromCursor needs each of them to have a public no-argument
 * constructor.
 */
public abstract class LollipopContent {

    public static Uri baseUri;
    /**
     * Also serves as the guard for initUris: it is null before the first call and set for good
     * afterwards, so later calls do nothing.
     */
    public static String authority;
    /**
     * Built in initUris as the authority plus the path cameraWithSharedUser; null before that
     * call, like every other URI here.
     */
    public static Uri cameraWithSharedUserUri;
    /**
     * Built in initUris as the authority plus the path cameraWithBaby; null until initUris runs.
     */
    public static Uri cameraWithBabyUri;

    /**
     * Mandatory column
     */
    public long rowId = -1;

    /**
     * Content Provider URI
     */
    public Uri contentUri;

    /**
     * Fill the object's members with values from the cursor.
     */
    public abstract void readFromCursor(Cursor cursor);

    /**
     * Read the cursor columns and create an instance of the given content class.
     */
    public static <T extends LollipopContent> T fromCursor(Cursor cursor,
                                                           Class<T> contentClass) {
        // Held as the base type so that rowId can be set and readFromCursor called before the
        // result is cast back to the requested class.
        LollipopContent content = null;
        try {
            // newInstance runs the public no-argument constructor, so its setup happens here:
            // contentUri is copied, and BabyCamera also resolves its user manager. A class with no
            // accessible no-argument constructor ends in one of the catch blocks below.
            content = contentClass.newInstance();
            // Column 0 is taken as the row id before the subclass reads the rest. The subclasses
            // shown set rowId again themselves, the positional ones from column 0 and the
            // name-based ones from _ID. The cursor must already be on a row, which the callers in
            // this file ensure with moveToFirst.
            content.rowId = cursor.getLong(0);
            content.readFromCursor(cursor);
            // The instance was created from contentClass itself, so the cast returns the same
            // object typed as T.
            return contentClass.cast(content);
        } catch (IllegalAccessException e) {
            // A reflection failure is only logged; the method then falls through and returns null,
            // so callers have to check for null.
            e.printStackTrace();
        } catch (InstantiationException e) {
            // Same handling as above: the stack trace is printed and the caller receives null.
            e.printStackTrace();
        }
        // Reached only after one of the two reflection failures. Exceptions thrown by the cursor
        // inside readFromCursor are not caught here and reach the caller.
        return null;
    }

    /**
     * Parse's ISO-8601 date text as epoch milliseconds; 0 when it is empty or can't be read.
     */
    public static long parseTimestamp(String iso) {
        // MiscUtils.parseIsoDate returns a Date or null, and the null check on the next line is
        // what turns unreadable text into 0.
        Date date = MiscUtils.parseIsoDate(iso);
        // A real time of epoch zero and a failed parse both yield 0, so callers cannot tell them
        // apart. isSavePlanV2Active, for example, treats 0 like any past time and reports the plan
        // as inactive.
        return date == null ? 0L : date.getTime();
    }

    /**
     * The uri with a groupBy query parameter, which LollipopProvider.query passes on as GROUP BY.
     */
    public static Uri addGroupByUri(Uri uri, String groupBy) {
        // buildUpon works on a copy, so the Uri passed in is left unchanged, and
        // appendQueryParameter encodes the value. For example, groupBy "event_time" yields the
        // same uri with "?groupBy=event_time" added.
        return uri.buildUpon().appendQueryParameter("groupBy", groupBy).build();
    }

    /**
     * Synchronized on the class, so two threads making the first call at the same time cannot
     * build the URIs twice. The Context is used only to read the authority string resource.
     */
    public static synchronized void initUris(Context ctx) {

        // Everything below runs only once per process. After that, authority is non-null and each
        // later call returns at once.
        if (authority == null) {
            authority = ctx.getResources().getString(R.string.provider_authority);
            baseUri = Uri.parse("content://" + authority);
            cameraWithSharedUserUri = Uri.parse("content://" + authority + "/cameraWithSharedUser");
            cameraWithBabyUri = Uri.parse("content://" + authority + "/cameraWithBaby");
            Uri.parse(baseUri + "/account");
            // PHOTO_URI is assigned first and CONTENT_URI is then pointed at the same Uri, so the
            // two names can be used interchangeably.
            BabyPhoto.PHOTO_URI = Uri.parse(baseUri + "/baby_photo");
            BabyPhoto.CONTENT_URI = BabyPhoto.PHOTO_URI;
            // initEventUri reads baseUri, so it has to come after baseUri is set above; called
            // earlier, its URIs would start with "null".
            Event.initEventUri();
            BabyVideo.VIDEO_URI = Uri.parse(baseUri + "/baby_video");
            BabyVideo.CONTENT_URI = BabyVideo.VIDEO_URI;
            // The camera table URI goes into sCameraUri and is then mirrored into CONTENT_URI on
            // the next line.
            BabyCamera.sCameraUri = Uri.parse(baseUri + "/baby_camera");
            BabyCamera.CONTENT_URI = BabyCamera.sCameraUri;
            // Each class copies its static URI into contentUri only when an object is constructed.
            // Objects built before this block ran keep a null contentUri even after it runs.
            Baby.BABY_URI = Uri.parse(baseUri + "/baby");
            SharedUser.SHARED_USER_URI = Uri.parse(baseUri + "/shared_user");
            SensorRawData.sRawDataUri = Uri.parse(baseUri + "/sensor_rawdata");
            // EventHistory and UserSetting get no URI here; their constructors set contentUri to
            // null.
            CamSetting.sCamSettingUri = Uri.parse(baseUri + "/cam_setting");
        }
    }

    /**
     * One event row of a camera. It is sorted by eventTime through compareTo, compared field by
     * field in equals, and passed between components as a Parcelable. Comparable is used as a raw
     * type, so compareTo receives Object and casts it to Event.
     */
    public static final class Event extends LollipopContent implements Parcelable, Comparable {
        public String uid;
        public String cameraUid;
        public String eventName;
        public String eventHistories;
        public String records;
        /**
         * Read from an integer column, where only the value 1 counts as viewed.
         */
        public boolean viewed;
        public long createdTime;
        public String thumbnailPath;
        public String thumbnailName;
        public long thumbnailTimestamp;
        public boolean priority;
        public boolean thumbnailUpdated;
        public long eventTime;
        /**
         * Read by column name rather than by position, unlike the other event fields, so it must
         * be present in any projection under corrected_event_time.
         */
        public long correctedEventTime;
        public String fileDate;
        public String scope;
        /**
         * Read from column 10; priorityEventLength comes from column 15.
         */
        public int eventLength;
        public int priorityEventLength;

        @Override
        public void readFromCursor(Cursor cursor) {
            // The positions are fixed: the query's projection must put _ID first, then uid, camera
            // uid, name, histories, records, viewed and created time at 1 to 7.
            rowId = cursor.getLong(0);
            uid = cursor.getString(1);
            cameraUid = cursor.getString(2);
            eventName = cursor.getString(3);
            eventHistories = cursor.getString(4);
            records = cursor.getString(5);
            // Only the stored value 1 counts as true; 0 or any other integer gives false. The
            // other flag columns below are read the same way.
            viewed = cursor.getInt(6) == 1;
            createdTime = cursor.getLong(7);
            thumbnailPath = cursor.getString(8);
            // Columns 8 to 17 are not read in field order: 8 is thumbnailPath, 9 scope, 10
            // eventLength, 11 fileDate, 12 thumbnailUpdated, 13 eventTime, 14 priority, 15
            // priorityEventLength, 16 thumbnailName and 17 thumbnailTimestamp. A projection change
            // must keep these positions.
            thumbnailName = cursor.getString(16);
            thumbnailTimestamp = cursor.getLong(17);
            priority = cursor.getInt(14) == 1;
            priorityEventLength = cursor.getInt(15);
            fileDate = cursor.getString(11);
            scope = cursor.getString(9);
            eventLength = cursor.getInt(10);
            thumbnailUpdated = cursor.getInt(12) == 1;
            eventTime = cursor.getLong(13);
            // Found by name, so this column can sit anywhere in the projection but must be in it.
            correctedEventTime = cursor.getLong(cursor.getColumnIndex("corrected_event_time"));
        }

        @Override
        public boolean equals(Object o) {
            if (o == null)
                return false;
            if (o == this) {
                return true;
            }
            // The instanceof check comes before the cast below, so any other type gives false
            // instead of an exception.
            if (!(o instanceof Event))
                return false;
            Event e = LollipopContent.Event.class.cast(o);
            // Equality requires this event to have a non-null uid and cameraUid, then requires
            // every content field to match. rowId and contentUri are not compared, so two copies
            // of one event read at different times are equal whenever all their fields agree.
            return uid != null && cameraUid != null && uid.equals(e.uid) &&
                    cameraUid.equals(e.cameraUid) && eventName.equals(e.eventName) &&
                    eventHistories.equals(e.eventHistories) && records.equals(e.records) &&
                    viewed == e.viewed && createdTime == e.createdTime &&
                    thumbnailPath.equals(e.thumbnailPath) &&
                    thumbnailName.equals(e.thumbnailName) &&
                    thumbnailTimestamp == e.thumbnailTimestamp &&
                    priority == e.priority &&
                    fileDate.equals(e.fileDate) &&
                    scope.equals(e.scope) &&
                    eventLength == e.eventLength &&
                    thumbnailUpdated == e.thumbnailUpdated &&
                    eventTime == e.eventTime &&
                    priority == e.priority &&
                    priorityEventLength == e.priorityEventLength &&
                    correctedEventTime == e.correctedEventTime;
        }

        @Override
        public int compareTo(Object o) {
            // Orders events by eventTime, ascending. Long.compare gives the sign without
            // subtracting, so large gaps cannot overflow. Example: eventTime 1000 against 2500
            // gives a negative value, so the earlier event sorts first. Two events with the same
            // eventTime compare as 0 even when equals says they differ. An argument that is not an
            // Event fails the cast with ClassCastException.
            int ret = Long.compare(this.eventTime, ((Event) o).eventTime);
            return ret;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so 0 is the required value.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here is the wire format. Event(Parcel) must read the same types in
            // exactly this order, because a Parcel carries no field names, so a new field must be
            // added at the same place in both. contentUri is not written; the receiving
            // constructor restores it from EVENT_URI.
            dest.writeLong(rowId);
            dest.writeString(uid);
            dest.writeString(cameraUid);
            dest.writeString(eventName);
            dest.writeString(eventHistories);
            dest.writeString(records);
            // Booleans go out as 1 or 0, and the parcel constructor turns them back with == 1.
            dest.writeInt(viewed ? 1 : 0);
            dest.writeLong(createdTime);
            dest.writeString(thumbnailPath);
            dest.writeString(thumbnailName);
            dest.writeLong(thumbnailTimestamp);
            dest.writeInt(priority ? 1 : 0);
            dest.writeInt(priorityEventLength);
            dest.writeString(fileDate);
            dest.writeString(scope);
            dest.writeInt(eventLength);
            dest.writeInt(thumbnailUpdated ? 1 : 0);
            dest.writeLong(eventTime);
            dest.writeLong(correctedEventTime);
        }

        /**
         * This field is needed for Android to be able to create new objects, individually or as arrays.
         */
        public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
            @Override
            public Event createFromParcel(Parcel source) {
                // Delegates to the parcel constructor, which reads the fields in the order
                // writeToParcel wrote them.
                return new Event(source);
            }

            @Override
            public Event[] newArray(int size) {
                // Returns an array of nulls; the framework fills it when it unmarshals a list of
                // events.
                return new Event[size];
            }
        };

        /**
         * Use this constructor to create a new object to de-parcel.
         */
        public Event(Parcel source) {
            // contentUri is taken from the static field, not from the parcel, so the receiving
            // process also needs initUris to have run, or it stays null.
            contentUri = Event.EVENT_URI;
            // Each read below mirrors the matching write in writeToParcel, in the same order.
            rowId = source.readLong();
            uid = source.readString();
            cameraUid = source.readString();
            eventName = source.readString();
            eventHistories = source.readString();
            records = source.readString();
            viewed = source.readInt() == 1;
            createdTime = source.readLong();
            thumbnailPath = source.readString();
            thumbnailName = source.readString();
            thumbnailTimestamp = source.readLong();
            priority = source.readInt() == 1;
            priorityEventLength = source.readInt();
            fileDate = source.readString();
            scope = source.readString();
            eventLength = source.readInt();
            thumbnailUpdated = (source.readInt() == 1);
            eventTime = source.readLong();
            correctedEventTime = source.readLong();
        }

        public Event() {
            // Copies EVENT_URI as it is at this moment, which is null if initEventUri has not yet
            // run.
            contentUri = Event.EVENT_URI;
        }

        /**
         * Provider URI for the event table, set by initEventUri and null before that.
         */
        public static Uri EVENT_URI = null;

        /** Event rows grouped by event_time (provider path event/created_date). */
        public static Uri CONTENT_URI_I = null;

        public static void initEventUri() {
            // Both URIs are built from baseUri, so this call requires baseUri to be set already;
            // initUris guarantees that order.
            EVENT_URI = Uri.parse(baseUri + "/event");
            CONTENT_URI_I = Uri.parse(baseUri + "/event/created_date");
        }
    }

    /**
     * One row of the baby_photo table. It is read positionally by readFromCursor or by name
     * through restoreById, equal by objectId, and Parcelable. update writes changed columns back
     * to the row named by rowId.
     */
    public static final class BabyPhoto extends LollipopContent implements Parcelable {
        public String uid;
        public String objectId;
        /**
         * Read from column 3 of a cursor, where only the value 1 counts as dirty.
         */
        public boolean dirty = false;
        public int type;
        public String fileName;
        public String localPath;
        public String parseFileName = null;
        public String caption;
        public long createdTime = 0;
        public long updatedTime = 0;
        /**
         * Never read from a cursor or the database here; it is kept only in memory and travels
         * through the parcel.
         */
        public boolean selected = false;
        /**
         * Set by restoreById and fromId from the baby_photo row; -1 means no row.
         */
        public long id = -1;
        /**
         * Filled only by restoreById. readFromCursor and the parcel constructor leave it at 0, and
         * the two URL fields below stay null.
         */
        public int photoType;
        public String photoUrl;
        public String thumbnailUrl;

        /**
         * The baby_photo columns in table order; the album screens read these by position.
         */
        public static final String[] PROJECTION = {BaseColumns._ID, "camera_uid", "uid",
                "favorite", "photo_type", "remote_path", "local_path", "face_json",
                "created_time_index", "created_time", "last_updated_time"};

        /**
         * The baby_photo row with this _id, or null when there is none.
         */
        public static BabyPhoto restoreById(Context context, long rowId) {
            // The row id is appended as the last path segment, so the query asks for that one row;
            // no selection or sort order is passed.
            Cursor cur = context.getContentResolver().query(
                    Uri.withAppendedPath(CONTENT_URI, String.valueOf(rowId)), PROJECTION,
                    null, null, null);
            // A null cursor from the resolver is handled like a missing row.
            if (cur == null) {
                return null;
            }
            try {
                // An empty cursor means no row has this id, and the finally block still closes it.
                if (!cur.moveToFirst()) {
                    return null;
                }
                BabyPhoto photo = new BabyPhoto();
                // Columns are looked up by name here, so the order of PROJECTION does not matter
                // to this method, only that each name is in it.
                photo.rowId = cur.getLong(cur.getColumnIndex(BaseColumns._ID));
                // id mirrors rowId, so code that reads id sees the same row number.
                photo.id = photo.rowId;
                photo.uid = cur.getString(cur.getColumnIndex("uid"));
                photo.photoType = cur.getInt(cur.getColumnIndex("photo_type"));
                // remote_path becomes photoUrl and local_path becomes thumbnailUrl. readFromCursor
                // instead puts column 5 into fileName and column 6 into localPath.
                photo.photoUrl = cur.getString(cur.getColumnIndex("remote_path"));
                photo.thumbnailUrl = cur.getString(cur.getColumnIndex("local_path"));
                photo.createdTime = cur.getLong(cur.getColumnIndex("created_time"));
                photo.updatedTime = cur.getLong(cur.getColumnIndex("last_updated_time"));
                return photo;
            } finally {
                // Runs on every exit, including the empty-row return and any exception from the
                // reads above.
                cur.close();
            }
        }

        public static BabyPhoto fromId(Context context, long rowId) {
            // Same lookup as restoreById under another name; null when there is no row.
            return restoreById(context, rowId);
        }

        /**
         * Writes the values to this photo's row (by rowId); returns the number of rows updated.
         */
        public int update(Context context, ContentValues values) {
            // Selection and arguments are null, so the row is picked only by the id in the path.
            // The return value is the count the provider reports.
            return context.getContentResolver().update(
                    Uri.withAppendedPath(CONTENT_URI, String.valueOf(rowId)), values, null, null);
        }

        @Override
        public void readFromCursor(Cursor cursor) {
            // Positional mapping, 0 to 10: row id, uid, objectId, dirty flag, type, fileName,
            // localPath, parseFileName, caption, createdTime and updatedTime. The cursor's columns
            // must come in this order.
            rowId = cursor.getLong(0);
            uid = cursor.getString(1);
            objectId = cursor.getString(2);
            dirty = cursor.getInt(3) == 1;
            type = cursor.getInt(4);
            fileName = cursor.getString(5);
            localPath = cursor.getString(6);
            parseFileName = cursor.getString(7);
            caption = cursor.getString(8);
            createdTime = cursor.getLong(9);
            updatedTime = cursor.getLong(10);
        }

        @Override
        public boolean equals(Object o) {
            // A null argument is never equal; the same reference is equal at once, before objectId
            // is looked at.
            if (o == null)
                return false;
            if (o == this) {
                return true;
            }
            final BabyPhoto baby = LollipopContent.BabyPhoto.class.cast(o);

            // Photos match on objectId alone. A photo without an objectId equals only itself.
            return objectId != null && objectId.equals(baby.objectId);
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is the wire format for BabyPhoto(Parcel), with selected last. photoType,
            // photoUrl, thumbnailUrl and id are not written, so they reset on the receiving side.
            dest.writeLong(rowId);
            dest.writeString(uid);
            dest.writeString(objectId);
            dest.writeInt(dirty ? 1 : 0);
            dest.writeInt(type);
            dest.writeString(fileName);
            dest.writeString(localPath);
            dest.writeString(parseFileName);
            dest.writeString(caption);
            dest.writeLong(createdTime);
            dest.writeLong(updatedTime);
            // selected goes out as 1 or 0 and comes back with == 1 in the parcel constructor.
            dest.writeInt(selected ? 1 : 0);
        }


        /**
         * This field is needed for Android to be able to create new objects, individually or as arrays.
         */
        public static final Creator<BabyPhoto> CREATOR = new Creator<BabyPhoto>() {
            @Override
            public BabyPhoto createFromParcel(Parcel source) {
                return new BabyPhoto(source);
            }

            @Override
            public BabyPhoto[] newArray(int size) {
                return new BabyPhoto[size];
            }
        };

        /**
         * Use this constructor to create a new object to de-parcel.
         */
        public BabyPhoto(Parcel source) {
            // Restored from the static PHOTO_URI rather than the parcel, so it is null if initUris
            // has not run in this process.
            contentUri = PHOTO_URI;
            rowId = source.readLong();
            uid = source.readString();
            objectId = source.readString();
            dirty = source.readInt() == 1;
            type = source.readInt();
            fileName = source.readString();
            localPath = source.readString();
            parseFileName = source.readString();
            caption = source.readString();
            createdTime = source.readLong();
            updatedTime = source.readLong();
            // Last read, matching the last write in writeToParcel.
            selected = source.readInt() == 1;
        }

        public BabyPhoto() {
            // Copies PHOTO_URI as it is now, which is null before initUris.
            contentUri = PHOTO_URI;
        }

        // URI
        public static Uri PHOTO_URI = null;
        /**
         * Alias set by initUris to the same Uri as PHOTO_URI.
         */
        public static Uri CONTENT_URI = null;
    }

    /**
     * One row of the baby_video table. It is read positionally from a cursor, equal by objectId,
     * and Parcelable with a few in-memory fields added on top of the stored columns.
     */
    public static final class BabyVideo extends LollipopContent implements Parcelable {
        public String uid;
        public String objectId;
        /**
         * Read from column 3, where only the value 1 counts as dirty.
         */
        public boolean dirty = false;
        public String fileName;
        public String thumbnailFileName;
        public String localPath;
        public String localThumbnailPath;
        public long createdTime = 0;
        public long updatedTime = 0;
        public boolean selected = false;
        /**
         * Not read from a cursor by readFromCursor; it is set by other code and carried only
         * through the parcel, as are recordTime and selected.
         */
        public String name;
        /** When the video was recorded, epoch milliseconds. */
        public long recordTime = 0;

        @Override
        public void readFromCursor(Cursor cursor) {
            // Positional mapping: 0 row id, 1 uid, 2 objectId, 3 dirty, 4 fileName, 5
            // thumbnailFileName, 6 localPath, 7 localThumbnailPath, 8 createdTime, 9 updatedTime.
            // name, recordTime and selected keep the values they had.
            rowId = cursor.getLong(0);
            uid = cursor.getString(1);
            objectId = cursor.getString(2);
            dirty = cursor.getInt(3) == 1;
            fileName = cursor.getString(4);
            thumbnailFileName = cursor.getString(5);
            localPath = cursor.getString(6);
            localThumbnailPath = cursor.getString(7);
            createdTime = cursor.getLong(8);
            updatedTime = cursor.getLong(9);
        }

        @Override
        public boolean equals(Object o) {
            // A null argument is never equal; the same reference is equal before any field is
            // compared.
            if (o == null)
                return false;
            if (o == this) {
                return true;
            }
            final BabyVideo baby = LollipopContent.BabyVideo.class.cast(o);

            // Videos match on objectId alone. A video whose objectId is null equals only itself.
            return objectId != null && objectId.equals(baby.objectId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is the wire format for BabyVideo(Parcel): the stored fields first, then
            // name, recordTime and selected.
            dest.writeLong(rowId);
            dest.writeString(uid);
            dest.writeString(objectId);
            dest.writeInt(dirty ? 1 : 0);
            dest.writeString(fileName);
            dest.writeString(thumbnailFileName);
            dest.writeString(localPath);
            dest.writeString(localThumbnailPath);
            dest.writeLong(createdTime);
            dest.writeLong(updatedTime);
            dest.writeString(name);
            dest.writeLong(recordTime);
            // Boolean written as 1 or 0 and read back with == 1.
            dest.writeInt(selected ? 1 : 0);
        }


        /**
         * This field is needed for Android to be able to create new objects, individually or as arrays.
         */
        public static final Creator<BabyVideo> CREATOR = new Creator<BabyVideo>() {
            @Override
            public BabyVideo createFromParcel(Parcel source) {
                return new BabyVideo(source);
            }

            @Override
            public BabyVideo[] newArray(int size) {
                return new BabyVideo[size];
            }
        };

        /**
         * Use this constructor to create a new object to de-parcel.
         */
        public BabyVideo(Parcel source) {
            // contentUri comes from VIDEO_URI, not the parcel, so it is null if initUris has not
            // run.
            contentUri = VIDEO_URI;
            rowId = source.readLong();
            uid = source.readString();
            objectId = source.readString();
            dirty = source.readInt() == 1;
            fileName = source.readString();
            thumbnailFileName = source.readString();
            localPath = source.readString();
            localThumbnailPath = source.readString();
            createdTime = source.readLong();
            updatedTime = source.readLong();
            name = source.readString();
            recordTime = source.readLong();
            // Last read, matching the last write, so adding a field means adding it after this in
            // both places.
            selected = source.readInt() == 1;
        }

        public BabyVideo() {
            // Copies VIDEO_URI as it is now; an object built before initUris keeps null.
            contentUri = VIDEO_URI;
        }

        /**
         * The baby_video columns in table order.
         */
        public static final String[] CONTENT_PROJECTION = {BaseColumns._ID, "camera_uid", "uid",
                "favorite", "preview_path", "remote_path", "local_path", "name", "created_time",
                "last_updated_time"};

        // URI
        public static Uri VIDEO_URI = null;
        /**
         * Alias that initUris points at the same Uri as VIDEO_URI.
         */
        public static Uri CONTENT_URI = null;
    }

    /**
     * One camera row, read from a cursor by column name and filled from JSON by parseJson. It is
     * written back through toContentValues and passed around as a Parcelable. Its plan, breathing,
     * ownership and admin checks parse the JSON text fields each time they are called, and the
     * ownership and admin checks also read the current user from the user manager.
     */
    public static final class BabyCamera extends LollipopContent implements Parcelable {
        public String mUid;
        public String mUserUid;
        public String mInternalLiveUrl;
        /**
         * Starts as an empty string, but readFromCursor may replace it with null when the column
         * is null.
         */
        public String mPreviewUrl = "";
        public String mName;
        public String mTimezone;
        public String mBluetoothName;
        public String mSignalingHost;
        public String mSensor;
        public String mSensorMac;
        public long mCreatedTime = 0;
        public long mUpdatedTime = 0;
        public String mHashMac;
        public String mModel;
        /**
         * Filled from the update_action key in parseJson and carried through the parcel.
         * toContentValues does not write it, so it is never stored in the table.
         */
        public FirmwareUpdateAction mUpdateAction;
        public String mFirmware;
        public String mSetupStatus;
        /**
         * Raw text that isAdmin searches for the current user's object id.
         */
        public String mAdmins;
        /**
         * The savePlans text is stored and parcelled as is. The v2 plans and freePlan below are
         * parsed on each call by the plan and breathing checks.
         */
        public String mSavePlans = "";
        public String mSavePlansV2 = "";
        public String mFreePlan = "";

        /**
         * Start of clear history time
         */
        public long mClearHistoryAt;
        /**
         * Text from the sceneClassification key; the pointer below keeps only the objectId of a
         * nested JSON object.
         */
        public String mSceneClassification;
        public String mSceneClassificationPointer;
        public String mIpAddress;
        /**
         * Set from the not_rm_baby key in parseJson, which defaults to 0 when the key is absent.
         */
        public int mFlagNotRemoveBaby;

        /**
         * Several of these column names double as JSON keys in parseJson, including
         * internal_live_url, bluetooth_name, signaling_host, sensor, sensor_mac, hash_mac, model,
         * sceneClassification and clearHistoryAt. Renaming one changes both the table column and
         * the JSON key.
         */
        private static final String COLUMN_C_ID = "uid";
        private static final String COLUMN_C_USER_ID = "user_uid";
        private static final String COLUMN_C_NAME = "name";
        private static final String COLUMN_C_TIMEZONE = "timezone";
        private static final String COLUMN_C_INTERNAL_LIVE_URL = "internal_live_url";
        private static final String COLUMN_C_BLE_NAME = "bluetooth_name";
        private static final String COLUMN_C_MQTT_SIGNALING_HOST = "signaling_host";
        private static final String COLUMN_C_SENSOR = "sensor";
        private static final String COLUMN_C_SENSOR_MAC = "sensor_mac";
        private static final String COLUMN_C_HASH_MAC = "hash_mac";
        private static final String COLUMN_C_MODEL = "model";
        private static final String COLUMN_C_FIRMWARE = "firmware";
        private static final String COLUMN_C_SETUP_STATUS = "setup_status";
        private static final String COLUMN_C_ADMINS = "admins";
        private static final String COLUMN_C_PREVIEW_URL = "preview_url";
        private static final String COLUMN_C_CREATED_TIME = "created_time";
        private static final String COLUMN_C_UPDATED_TIME = "last_updated_time";
        private static final String COLUMN_C_FLAG_PLANS_CHANGED = "savePlans";
        private static final String COLUMN_C_FLAG_PLANS_V2_CHANGED = "savePlansV2";
        private static final String COLUMN_C_FREE_PLAN = "freePlan";
        private static final String COLUMN_C_CLEAR_HISTORY_AT = "clearHistoryAt";
        private static final String COLUMN_C_SCENE_CLASSIFICATION = "sceneClassification";
        private static final String COLUMN_C_SCENE_CLASSIFICATION_POINTER = "sceneClassificationPointer";
        private static final String COLUMN_C_IP_ADDRESS = "ip_address";
        private static final String COLUMN_C_FLAG_NOT_REMOVE_BABY = "flag_not_remove_baby";
        /**
         * Projection for camera queries. readFromCursor reads every name listed here by name, so
         * the order is free, but a projection that leaves one out cannot be read by
         * readFromCursor.
         */
        public static final String[] COLUMNS = {BaseColumns._ID, COLUMN_C_ID,
                COLUMN_C_USER_ID, COLUMN_C_INTERNAL_LIVE_URL, COLUMN_C_PREVIEW_URL,
                COLUMN_C_NAME, COLUMN_C_TIMEZONE, COLUMN_C_BLE_NAME, COLUMN_C_MQTT_SIGNALING_HOST,
                COLUMN_C_SENSOR, COLUMN_C_SENSOR_MAC, COLUMN_C_CREATED_TIME, COLUMN_C_UPDATED_TIME,
                COLUMN_C_HASH_MAC, COLUMN_C_MODEL, COLUMN_C_FIRMWARE, COLUMN_C_SETUP_STATUS,
                COLUMN_C_ADMINS, COLUMN_C_FLAG_PLANS_CHANGED, COLUMN_C_CLEAR_HISTORY_AT,
                COLUMN_C_FLAG_PLANS_V2_CHANGED, COLUMN_C_FREE_PLAN, COLUMN_C_SCENE_CLASSIFICATION,
                COLUMN_C_SCENE_CLASSIFICATION_POINTER, COLUMN_C_IP_ADDRESS,
                COLUMN_C_FLAG_NOT_REMOVE_BABY};

        /**
         * The stored camera with this uid, or null when the resolver gives no cursor or no row
         * matches. Only the first row is used.
         */
        public static BabyCamera findByUid(Context context, String uid) {
            // The uid is passed as a bound argument for the ? placeholder rather than placed into
            // the selection text.
            Cursor cur = context.getContentResolver().query(sCameraUri, COLUMNS, COLUMN_C_ID + "=?", new String[]{uid}, null);
            if (cur == null) {
                return null;
            }
            try {
                if (cur.moveToFirst()) {
                    // fromCursor builds the object through the no-argument constructor, so the
                    // user manager is resolved before the columns are read.
                    return fromCursor(cur, LollipopContent.BabyCamera.class);
                } else {
                    return null;
                }
            } finally {
                // Closed on every path. The returned object holds only copied values, not the
                // cursor.
                cur.close();
            }
        }

        @Override
        public void readFromCursor(Cursor cursor) {
            // Every column is found by name, so the cursor may order them freely but must contain
            // each of them, as COLUMNS does.
            rowId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            mUid = cursor.getString(cursor.getColumnIndex(COLUMN_C_ID));
            mUserUid = cursor.getString(cursor.getColumnIndex(COLUMN_C_USER_ID));
            mInternalLiveUrl = cursor.getString(cursor.getColumnIndex(COLUMN_C_INTERNAL_LIVE_URL));
            mPreviewUrl = cursor.getString(cursor.getColumnIndex(COLUMN_C_PREVIEW_URL));
            mName = cursor.getString(cursor.getColumnIndex(COLUMN_C_NAME));
            mTimezone = cursor.getString(cursor.getColumnIndex(COLUMN_C_TIMEZONE));
            mBluetoothName = cursor.getString(cursor.getColumnIndex(COLUMN_C_BLE_NAME));
            mSignalingHost = cursor.getString(cursor.getColumnIndex(COLUMN_C_MQTT_SIGNALING_HOST));
            mSensor = cursor.getString(cursor.getColumnIndex(COLUMN_C_SENSOR));
            mSensorMac = cursor.getString(cursor.getColumnIndex(COLUMN_C_SENSOR_MAC));
            mCreatedTime = cursor.getLong(cursor.getColumnIndex(COLUMN_C_CREATED_TIME));
            mUpdatedTime = cursor.getLong(cursor.getColumnIndex(COLUMN_C_UPDATED_TIME));
            mHashMac = cursor.getString(cursor.getColumnIndex(COLUMN_C_HASH_MAC));
            mModel = cursor.getString(cursor.getColumnIndex(COLUMN_C_MODEL));
            mFirmware = cursor.getString(cursor.getColumnIndex(COLUMN_C_FIRMWARE));
            mSetupStatus = cursor.getString(cursor.getColumnIndex(COLUMN_C_SETUP_STATUS));
            mAdmins = cursor.getString(cursor.getColumnIndex(COLUMN_C_ADMINS));
            mSavePlans = cursor.getString(cursor.getColumnIndex(COLUMN_C_FLAG_PLANS_CHANGED));
            mSavePlansV2 = cursor.getString(cursor.getColumnIndex(COLUMN_C_FLAG_PLANS_V2_CHANGED));
            mFreePlan = cursor.getString(cursor.getColumnIndex(COLUMN_C_FREE_PLAN));
            // Stored as a long time value and read back with getLong, unlike the JSON form, where
            // parseJson takes it from an object's iso text.
            mClearHistoryAt = cursor.getLong(cursor.getColumnIndex(COLUMN_C_CLEAR_HISTORY_AT));
            mSceneClassification = cursor.getString(cursor.getColumnIndex(COLUMN_C_SCENE_CLASSIFICATION));
            mSceneClassificationPointer = cursor.getString(cursor.getColumnIndex(COLUMN_C_SCENE_CLASSIFICATION_POINTER));
            mIpAddress = cursor.getString(cursor.getColumnIndex(COLUMN_C_IP_ADDRESS));
            mFlagNotRemoveBaby = cursor.getInt(cursor.getColumnIndex(COLUMN_C_FLAG_NOT_REMOVE_BABY));
        }

        @Override
        public boolean equals(Object obj) {
            // A null argument is never equal, and the same reference is equal before any field is
            // compared.
            if (obj == null)
                return false;
            if (obj == this) {
                return true;
            }
            if (obj instanceof BabyCamera) {
                BabyCamera other = (BabyCamera) obj;
                // Cameras match on mUid alone. A camera without a uid equals only itself.
                return mUid != null && mUid.equals(other.mUid);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Uses the same field as equals, so cameras that are equal by uid also hash alike.
            return mUid.hashCode();
        }

        /**
         * Transform the remote data (JSONObject) into the local camera instance
         */
        public void parseJson(JSONObject data) {
            Objects.toString(data);

            // optString gives an empty string for a missing key, so the text fields set below
            // become "" rather than null. mUid has to be set first because the live URL below is
            // built from it.
            mUid = data.optString("objectId");
            mUserUid = data.optString("user_id");
            // The raw internal_live_url value is replaced on the next line by the URL
            // RtspUrlBuilder makes from the camera uid and this value; the order of the two lines
            // matters.
            mInternalLiveUrl = data.optString(COLUMN_C_INTERNAL_LIVE_URL);
            mInternalLiveUrl = RtspUrlBuilder.buildRtspUrl(mUid, mInternalLiveUrl);

            mName = data.optString("name");
            // Falls back to "UTC" only when the key is missing; other missing keys give "".
            mTimezone = data.optString("timezone", "UTC");
            // The preview URL is taken from the preview_file entry through ParseJsonUtils.getUrl
            // instead of being read as plain text.
            mPreviewUrl = ParseJsonUtils.getUrl(data, "preview_file");
            mBluetoothName = data.optString(COLUMN_C_BLE_NAME);
            // The signaling host text is passed through AppUtils.keepPrintableAscii before it is
            // stored.
            mSignalingHost = AppUtils.keepPrintableAscii(data.optString(COLUMN_C_MQTT_SIGNALING_HOST));
            mSensor = data.optString(COLUMN_C_SENSOR);
            mSensorMac = data.optString(COLUMN_C_SENSOR_MAC);
            // Both times are ISO text in the JSON and become epoch milliseconds. Unreadable or
            // missing text gives 0.
            mCreatedTime = parseTimestamp(data.optString("createdAt"));
            mUpdatedTime = parseTimestamp(data.optString("updatedAt"));
            mHashMac = data.optString(COLUMN_C_HASH_MAC);
            mModel = data.optString(COLUMN_C_MODEL);
            // The JSON key firmwareVersion differs from the column name firmware.
            mFirmware = data.optString("firmwareVersion");
            mSetupStatus = data.optString("setup_status");
            mAdmins = data.optString("admins");
            mSavePlans = data.optString("savePlans");
            mSavePlansV2 = data.optString("savePlansV2");
            mFreePlan = data.optString("freePlan");
            mIpAddress = data.optString(COLUMN_C_INTERNAL_LIVE_URL);
            mFlagNotRemoveBaby = data.optInt("not_rm_baby", 0);
            mSceneClassification = data.optString(COLUMN_C_SCENE_CLASSIFICATION);
            // The pointer is a nested object, and only its objectId is kept. When the key is
            // absent or not an object, the previous value stays.
            JSONObject pointer = data.optJSONObject("sceneClassificationPointer");
            if (pointer != null) {
                mSceneClassificationPointer = pointer.optString("objectId");
            }

            // clearHistoryAt must be an object whose iso entry holds the time. If the value is not
            // an object, getJSONObject throws, the error is logged, and mClearHistoryAt keeps its
            // previous value.
            if (data.has(COLUMN_C_CLEAR_HISTORY_AT)) {
                try {
                    mClearHistoryAt = parseTimestamp(data.getJSONObject(COLUMN_C_CLEAR_HISTORY_AT).optString("iso"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // update_action carries JSON as text, which is parsed again here. Empty or unparsable
            // text leaves updateActionObj null.
            if (data.has("update_action")) {
                JSONObject updateActionObj = null;
                try {
                    String updateActionJson = data.getString("update_action");
                    if (!TextUtils.isEmpty(updateActionJson)) {
                        updateActionObj = new JSONObject(updateActionJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Created even when the text was empty or bad, so whenever the key is present
                // mUpdateAction ends up non-null. An existing object is reused and refilled, not
                // replaced.
                if (mUpdateAction == null) {
                    mUpdateAction = new FirmwareUpdateAction();
                }
                if (updateActionObj != null) {
                    // Filled only from a parsed object; otherwise the fresh or earlier object
                    // keeps its current values.
                    mUpdateAction.readFromJson(updateActionObj);
                }
            }
        }

        /**
         * Number of playbacks the active plan allows, or 0. While the v2 plan is active it alone
         * decides, from LOLCARE.playbacks in mSavePlansV2. Otherwise a valid free plan supplies
         * its playbacks value. Example: with v2 active and text {"LOLCARE":{"playbacks":5}} the
         * result is 5; if the active v2 text has no LOLCARE entry, the result is 0 and the free
         * plan is not consulted.
         */
        public int getPlaybackQuota() {
            int total = 0;
            if (isSavePlanV2Active()) {//use savePlans_v2
                try {
                    // The text is parsed on every call. optInt returns 0 when LOLCARE has no
                    // playbacks entry.
                    JSONObject lolcare = new JSONObject(mSavePlansV2).optJSONObject("LOLCARE");
                    if (lolcare != null) {
                        total = lolcare.optInt("playbacks");
                    }
                } catch (Exception e) {
                }
            } else {
                // The free-plan helper is reached through its Kotlin companion object.
                FreePlanUtils.Companion freePlanParser = FreePlanUtils.Companion;
                // Used only when the v2 plan is not active. An invalid free plan leaves total at
                // 0.
                if (freePlanParser.isFreePlanValid(mFreePlan)) {//use freeplan set
                    total = freePlanParser.optIntFromJson(mFreePlan, "playbacks");
                }
            }
            return total;
        }

        /**
         * True only when mSetupStatus is JSON whose binding entry is exactly "yes". Example:
         * {"binding":"yes"} gives true, {"binding":"no"} gives false, and a missing binding key or
         * unparsable text is logged and gives false.
         */
        public boolean isBound() {
            try {
                JSONObject obj = new JSONObject(mSetupStatus);
                // Comparing from the literal side keeps a null value from throwing.
                if ("yes".equals(obj.getString("binding")))
                    return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * True when the active v2 plan enables breathing, or when a valid free plan enables it.
         * Unlike getPlaybackQuota, both sources are checked, so an inactive v2 plan does not stop
         * the free plan from granting it.
         */
        public boolean hasBreathingMonitor() {
            boolean savePlanV2Active = isSavePlanV2Active();
            boolean breathing;
            try {
                // Parsed even when the v2 plan is inactive; the result only counts when
                // savePlanV2Active is true. Any failure, including null text, is caught and gives
                // false.
                JSONObject lolcare = new JSONObject(mSavePlansV2).optJSONObject("LOLCARE");
                if (lolcare != null) {
                    breathing = lolcare.optBoolean("breathing");
                } else {
                    breathing = false;
                }
            } catch (Exception e) {
                breathing = false;
            }
            FreePlanUtils.Companion freePlanParser = FreePlanUtils.Companion;
            boolean freePlanValid = freePlanParser.isFreePlanValid(mFreePlan);
            boolean freePlanBreathing = freePlanParser.isBreathingEnabled(mFreePlan);
            // && binds tighter than ||, so this reads (v2 active and breathing) or (free plan
            // valid and breathing enabled). Example: v2 expired with breathing true, and an
            // invalid free plan, gives false.
            return savePlanV2Active && breathing || freePlanValid && freePlanBreathing;
        }

        /**
         * The plan checker decides whether an active plan covers the playbacks feature, separately
         * from the count given by getPlaybackQuota.
         */
        public boolean hasPlaybacks() {
            return PlanUtils.INSTANCE.getPlanChecker().hasActivePlan(this, "playbacks");
        }

        /**
         * Owners are always admins. Other users count as admins when their object id appears in
         * the mAdmins text.
         */
        public boolean isAdmin() {
            ParsePrimaryUser currentUser = mUserManager.getCurrentUser();
            // Short-circuits: without a current user the result is false and mAdmins is not
            // touched, and an owner returns true before the contains check. contains is a plain
            // text search in the stored admins string.
            return currentUser != null && (isOwner() || mAdmins.contains(currentUser.getObjectId()));
        }

        /**
         * True when the current user's object id equals the camera's user uid, and false when no
         * user is signed in.
         */
        public boolean isOwner() {
            ParsePrimaryUser currentUser = mUserManager.getCurrentUser();
            if (currentUser != null) {
                // Compares from mUserUid, which parseJson sets to "" when user_id is missing, so
                // such a camera has no owner.
                return mUserUid.equals(currentUser.getObjectId());
            }
            return false;
        }

        /**
         * Asks the plan checker about the velteNiaHistory feature key.
         */
        public boolean hasVelteNia() {
            return PlanUtils.INSTANCE.getPlanChecker().hasActivePlan(this, "velteNiaHistory");
        }

        /**
         * Asks the plan checker about the snapcute feature key.
         */
        public boolean hasSnapcute() {
            return PlanUtils.INSTANCE.getPlanChecker().hasActivePlan(this, "snapcute");
        }

        /**
         * True when the v2 plan text is not empty and its expiredAt field is a time after now.
         * Example: expiredAt one minute ahead gives true; a past time, empty text, or unreadable
         * text (parsed as 0) gives false.
         */
        public boolean isSavePlanV2Active() {
            PlanUtils.SavePlansHolder.SavePlansParser parser = PlanUtils.SavePlansHolder.INSTANCE.getParser();
            // The holder's parser decides what counts as empty; for empty plans the expiry is
            // never read.
            boolean emptyPlans = parser.isEmptyPlans(mSavePlansV2);
            boolean active = false;
            if (!emptyPlans) {
                String expiredAt = parser.readPlanField(mSavePlansV2, "expiredAt");
                // The expiry is compared with the device clock in epoch milliseconds, so changing
                // the clock changes the result.
                if (!TextUtils.isEmpty(expiredAt) && parseTimestamp(expiredAt) > System.currentTimeMillis()) {
                    active = true;
                }
            }
            return active;
        }

        /**
         * Holds every column in COLUMNS except _ID, so an insert lets the provider assign the row
         * id. mUpdateAction, mCamSetting, pairingData and mUserManager are not stored.
         */
        public ContentValues toContentValues() {
            final ContentValues cv = new ContentValues();
            cv.put(COLUMN_C_ID, mUid);
            cv.put(COLUMN_C_USER_ID, mUserUid);
            cv.put(COLUMN_C_INTERNAL_LIVE_URL, mInternalLiveUrl);
            cv.put(COLUMN_C_PREVIEW_URL, mPreviewUrl);
            cv.put(COLUMN_C_NAME, mName);
            cv.put(COLUMN_C_TIMEZONE, mTimezone);
            cv.put(COLUMN_C_BLE_NAME, mBluetoothName);
            cv.put(COLUMN_C_MQTT_SIGNALING_HOST, mSignalingHost);
            cv.put(COLUMN_C_SENSOR, mSensor);
            cv.put(COLUMN_C_SENSOR_MAC, mSensorMac);
            cv.put(COLUMN_C_CREATED_TIME, mCreatedTime);
            cv.put(COLUMN_C_UPDATED_TIME, mUpdatedTime);
            cv.put(COLUMN_C_HASH_MAC, mHashMac);
            cv.put(COLUMN_C_MODEL, mModel);
            cv.put(COLUMN_C_FIRMWARE, mFirmware);
            cv.put(COLUMN_C_SETUP_STATUS, mSetupStatus);
            cv.put(COLUMN_C_ADMINS, mAdmins);
            cv.put(COLUMN_C_FLAG_PLANS_CHANGED, mSavePlans);
            cv.put(COLUMN_C_FLAG_PLANS_V2_CHANGED, mSavePlansV2);
            cv.put(COLUMN_C_FREE_PLAN, mFreePlan);
            cv.put(COLUMN_C_CLEAR_HISTORY_AT, mClearHistoryAt);
            cv.put(COLUMN_C_SCENE_CLASSIFICATION, mSceneClassification);
            cv.put(COLUMN_C_SCENE_CLASSIFICATION_POINTER, mSceneClassificationPointer);
            cv.put(COLUMN_C_IP_ADDRESS, mIpAddress);
            cv.put(COLUMN_C_FLAG_NOT_REMOVE_BABY, mFlagNotRemoveBaby);
            return cv;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is the wire format read back by BabyCamera(Parcel). The two nested
            // parcelables go last, and the parcel constructor must read them in the same order.
            dest.writeLong(rowId);
            dest.writeString(mUid);
            dest.writeString(mUserUid);
            dest.writeString(mInternalLiveUrl);
            dest.writeString(mPreviewUrl);
            dest.writeString(mName);
            dest.writeString(mTimezone);
            dest.writeString(mBluetoothName);
            dest.writeString(mSignalingHost);
            dest.writeString(mSensor);
            dest.writeString(mSensorMac);
            dest.writeLong(mCreatedTime);
            dest.writeLong(mUpdatedTime);
            dest.writeString(mHashMac);
            dest.writeString(mModel);
            dest.writeString(mFirmware);
            dest.writeString(mSetupStatus);
            dest.writeString(mAdmins);
            dest.writeString(mSavePlans);
            dest.writeString(mSavePlansV2);
            dest.writeString(mFreePlan);
            dest.writeLong(mClearHistoryAt);
            dest.writeString(mSceneClassification);
            dest.writeString(mSceneClassificationPointer);
            dest.writeString(mIpAddress);
            dest.writeInt(mFlagNotRemoveBaby);
            // writeParcelable records the class name with the contents, or a null marker, so a
            // null setting or update action round-trips as null.
            dest.writeParcelable(mCamSetting, 0);
            dest.writeParcelable(mUpdateAction, 0);
        }

        /**
         * This field is needed for Android to be able to create new objects, individually or as arrays.
         */
        public static final Creator<BabyCamera> CREATOR = new Creator<BabyCamera>() {
            @Override
            public BabyCamera createFromParcel(Parcel source) {
                return new BabyCamera(source);
            }

            @Override
            public BabyCamera[] newArray(int size) {
                return new BabyCamera[size];
            }
        };

        /**
         * Use this constructor to create a new object to deparcel.
         */
        public BabyCamera(Parcel source) {
            // Resolved from Koin, so the Koin container must hold a ParsePrimaryUserManager before
            // a camera is unparcelled. The manager itself is not in the parcel.
            mUserManager = (ParsePrimaryUserManager) KoinJavaComponent.get(ParsePrimaryUserManager.class);
            // Taken from the static sCameraUri, not from the parcel.
            contentUri = sCameraUri;
            rowId = source.readLong();
            mUid = source.readString();
            mUserUid = source.readString();
            mInternalLiveUrl = source.readString();
            mPreviewUrl = source.readString();
            mName = source.readString();
            mTimezone = source.readString();
            mBluetoothName = source.readString();
            mSignalingHost = source.readString();
            mSensor = source.readString();
            mSensorMac = source.readString();
            mCreatedTime = source.readLong();
            mUpdatedTime = source.readLong();
            mHashMac = source.readString();
            mModel = source.readString();
            mFirmware = source.readString();
            mSetupStatus = source.readString();
            mAdmins = source.readString();
            mSavePlans = source.readString();
            mSavePlansV2 = source.readString();
            mFreePlan = source.readString();
            mClearHistoryAt = source.readLong();
            mSceneClassification = source.readString();
            mSceneClassificationPointer = source.readString();
            mIpAddress = source.readString();
            mFlagNotRemoveBaby = source.readInt();
            // Each nested object is read with its own class's loader so the unmarshaller can find
            // the concrete class.
            mCamSetting = source.readParcelable(CamSetting.class.getClassLoader());
            mUpdateAction = source.readParcelable(FirmwareUpdateAction.class.getClassLoader());
        }

        public BabyCamera(Cursor cursor) {
            // The same Koin lookup as the other constructors, with an explicit null qualifier and
            // no parameters.
            mUserManager = (ParsePrimaryUserManager) KoinJavaComponent.get(ParsePrimaryUserManager.class, null, null);
            contentUri = sCameraUri;
            // The cursor must already be on a row and contain every column readFromCursor asks for
            // by name.
            readFromCursor(cursor);
        }

        public BabyCamera() {
            // Used by fromCursor through newInstance, so cameras from findByUid get their user
            // manager here.
            mUserManager = (ParsePrimaryUserManager) KoinJavaComponent.get(ParsePrimaryUserManager.class);
            contentUri = sCameraUri;
        }

        /**
         * Not read from a cursor or JSON; it is set by other code, and only writeToParcel and the
         * parcel constructor carry it.
         */
        public CamSetting mCamSetting = null;

        // URI
        public static Uri sCameraUri = null;
        // The same uri under the name newer callers use; set with sCameraUri in initUris.
        public static Uri CONTENT_URI = null;
        /**
         * Per-instance user manager that isAdmin and isOwner read the current user from. It is not
         * parcelled, and every constructor resolves it again.
         */
        public ParsePrimaryUserManager mUserManager;
        // BLE pairing payload the camera sent during setup; kept in memory only.
        public String pairingData;

        /**
         * Plain accessor for mUid, which is null on a new camera until readFromCursor, parseJson
         * or the parcel sets it.
         */
        public String getUid() {
            return mUid;
        }
    }

    /**
     * One row of the baby table, linked to a camera by cameraUid. It is read by position, filled
     * from JSON, written back as ContentValues and Parcelable.
     */
    public static final class Baby extends LollipopContent implements Parcelable {
        public String uid;
        public String cameraUid;
        public String birthday;
        /**
         * Defaults to 1, and parseJson falls back to the same value when baby_gender is missing.
         */
        public int gender = 1;
        public String name;
        public String picture;
        public long createdTime;
        public long updatedTime;
        /**
         * Stored in the table and the parcel; parseJson does not touch it, so it keeps its value
         * across a JSON refresh.
         */
        public int pictureDirty;

        /**
         * readFromCursor reads by position, so this projection's order is the order it expects:
         * index 0 _ID through 9 baby_picture_dirty. Reordering it changes which field gets which
         * column.
         */
        public static final String[] COLUMNS = {BaseColumns._ID, "uid",
                "camera_uid", "baby_birthday", "baby_gender", "baby_name",
                "baby_picture", "created_time", "last_updated_time", "baby_picture_dirty"};

        @Override
        public void readFromCursor(Cursor cursor) {
            // Positions match COLUMNS, so any cursor passed here needs that same column order.
            rowId = cursor.getLong(0);
            uid = cursor.getString(1);
            cameraUid = cursor.getString(2);
            birthday = cursor.getString(3);
            gender = cursor.getInt(4);
            name = cursor.getString(5);
            picture = cursor.getString(6);
            createdTime = cursor.getLong(7);
            updatedTime = cursor.getLong(8);
            pictureDirty = cursor.getInt(9);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (obj == this) {
                return true;
            }
            if (obj instanceof Baby) {
                Baby other = (Baby) obj;
                // Babies match on uid alone. A baby without a uid equals only itself.
                return uid != null && uid.equals(other.uid);
            }
            return false;
        }

        /**
         * Missing string keys become "", and the picture URL comes from the baby_picture_file
         * entry through ParseJsonUtils.getUrl. rowId and pictureDirty are left as they were.
         */
        public void parseJson(JSONObject data) {
            uid = data.optString("objectId");
            cameraUid = data.optString("camera_id");
            name = data.optString("baby_name");
            gender = data.optInt("baby_gender", 1);
            birthday = data.optString("baby_birthday");
            picture = ParseJsonUtils.getUrl(data, "baby_picture_file");
            createdTime = parseTimestamp(data.optString("createdAt"));
            updatedTime = parseTimestamp(data.optString("updatedAt"));
        }

        /**
         * Every column except _ID, so the object can be used for both inserts and updates.
         */
        public ContentValues toContentValues() {
            final ContentValues cv = new ContentValues();
            cv.put("uid", uid);
            cv.put("camera_uid", cameraUid);
            cv.put("baby_birthday", birthday);
            cv.put("baby_gender", gender);
            cv.put("baby_name", name);
            cv.put("baby_picture", picture);
            cv.put("created_time", createdTime);
            cv.put("last_updated_time", updatedTime);
            cv.put("baby_picture_dirty", pictureDirty);
            return cv;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is name, gender, then birthday, which is not the field declaration
            // order. Baby(Parcel) reads in exactly this order.
            dest.writeLong(rowId);
            dest.writeString(uid);
            dest.writeString(cameraUid);
            dest.writeString(name);
            dest.writeInt(gender);
            dest.writeString(birthday);
            dest.writeString(picture);
            dest.writeLong(createdTime);
            dest.writeLong(updatedTime);
            dest.writeInt(pictureDirty);
        }

        /**
         * This field is needed for Android to be able to create new objects, individually or as arrays.
         */
        public static final Creator<Baby> CREATOR = new Creator<Baby>() {
            @Override
            public Baby createFromParcel(Parcel source) {
                return new Baby(source);
            }

            @Override
            public Baby[] newArray(int size) {
                return new Baby[size];
            }
        };

        /**
         * Use this constructor to create a new object to deparcel.
         */
        public Baby(Parcel source) {
            // Restored from BABY_URI, which is null until initUris has run in this process.
            contentUri = BABY_URI;
            rowId = source.readLong();
            uid = source.readString();
            cameraUid = source.readString();
            name = source.readString();
            gender = source.readInt();
            birthday = source.readString();
            picture = source.readString();
            createdTime = source.readLong();
            updatedTime = source.readLong();
            pictureDirty = source.readInt();
        }

        public Baby() {
            contentUri = BABY_URI;
        }

        public Baby(Cursor cursor) {
            contentUri = BABY_URI;
            readFromCursor(cursor);
        }

        public static Baby findByUid(Context context, String uid) {
            // The uid is bound as the argument of the uid=? selection.
            Cursor cur = context.getContentResolver().query(BABY_URI, COLUMNS, "uid=?",
                    new String[]{uid}, null);
            if (cur == null) {
                return null;
            }
            try {
                if (cur.moveToFirst()) {
                    // fromCursor creates the Baby through its no-argument constructor and reads
                    // columns by position, matching COLUMNS.
                    Baby b = LollipopContent.fromCursor(cur, Baby.class);
                    return b;
                } else {
                    return null;
                }
            } finally {
                cur.close();
            }
        }

        /**
         * The camera's first baby, or null when the resolver gives no cursor or no row matches.
         */
        public static Baby getByCameraUid(Context context, String cameraUid) {
            // No sort order is given, so when a camera has several babies the returned one is the
            // first in the provider's default order.
            Cursor cur = context.getContentResolver().query(BABY_URI, COLUMNS, "camera_uid=?",
                    new String[]{cameraUid}, null);
            if (cur == null) {
                return null;
            }
            try {
                return cur.moveToFirst() ? LollipopContent.fromCursor(cur, Baby.class) : null;
            } finally {
                cur.close();
            }
        }

        // URI
        public static Uri BABY_URI = null;
    }

    /**
     * One entry of an event's history, with a time range and a value. It has no provider URI here,
     * so contentUri is always null.
     */
    public static final class EventHistory extends LollipopContent implements Parcelable {
        public String uid;
        public String eventUid;
        public long startTime = 0;
        public long endTime = 0;
        public int value = 0;
        public long createdTime = 0;
        public long updatedTime = 0;

        @Override
        public void readFromCursor(Cursor cursor) {
            // Positional mapping: 0 row id, 1 uid, 2 eventUid, 3 startTime, 4 endTime, 5 value, 6
            // createdTime, 7 updatedTime.
            rowId = cursor.getLong(0);
            uid = cursor.getString(1);
            eventUid = cursor.getString(2);
            startTime = cursor.getLong(3);
            endTime = cursor.getLong(4);
            value = cursor.getInt(5);
            createdTime = cursor.getLong(6);
            updatedTime = cursor.getLong(7);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (obj == this) {
                return true;
            }
            EventHistory other = EventHistory.class.cast(obj);
            // Entries match on uid alone. An entry without a uid equals only itself.
            return uid != null && uid.equals(other.uid);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is the wire format for EventHistory(Parcel), which reads the same eight
            // values in this order.
            dest.writeLong(rowId);
            dest.writeString(uid);
            dest.writeString(eventUid);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeInt(value);
            dest.writeLong(createdTime);
            dest.writeLong(updatedTime);
        }

        /**
         * Creates entries from a parcel through the parcel constructor, and sizes arrays when a
         * list is unmarshalled.
         */
        public static final Parcelable.Creator<EventHistory> CREATOR = new Parcelable.Creator<EventHistory>() {
            @Override
            public EventHistory createFromParcel(Parcel source) {
                return new EventHistory(source);
            }

            @Override
            public EventHistory[] newArray(int size) {
                return new EventHistory[size];
            }
        };

        /**
         * Reads the values in writeToParcel's order; contentUri stays null because the class has
         * no URI.
         */
        public EventHistory(Parcel source) {
            contentUri = null;
            rowId = source.readLong();
            uid = source.readString();
            eventUid = source.readString();
            startTime = source.readLong();
            endTime = source.readLong();
            value = source.readInt();
            createdTime = source.readLong();
            updatedTime = source.readLong();
        }

        public EventHistory() {
            contentUri = null;
        }
    }

    /**
     * A user's setting row holding a flags integer. It has no provider URI in this file, so
     * contentUri is always null.
     */
    public static final class UserSetting extends LollipopContent implements Parcelable {
        public String uid;
        public String userUid;
        /**
         * Starts at 3 until a cursor or parcel supplies the stored value.
         */
        public int flags = 3;
        public long createdTime = 0;
        public long updatedTime = 0;

        public UserSetting() {
            contentUri = null;
        }

        @Override
        public void readFromCursor(Cursor cursor) {
            // Positional mapping: 0 row id, 1 uid, 2 userUid, 3 flags, 4 createdTime, 5
            // updatedTime.
            rowId = cursor.getLong(0);
            uid = cursor.getString(1);
            userUid = cursor.getString(2);
            flags = cursor.getInt(3);
            createdTime = cursor.getLong(4);
            updatedTime = cursor.getLong(5);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (obj == this) {
                return true;
            }
            UserSetting other = UserSetting.class.cast(obj);

            // Settings match on uid alone. A setting without a uid equals only itself.
            return uid != null && uid.equals(other.uid);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(rowId);
            dest.writeString(uid);
            dest.writeString(userUid);
            // The parameter named flags hides the field, so this.flags is needed. Writing flags
            // alone would store the parcel's write flags, for example 0, instead of the setting's
            // value, for example 3.
            dest.writeInt(this.flags);
            dest.writeLong(createdTime);
            dest.writeLong(updatedTime);
        }

        /**
         * Creates settings from a parcel through the parcel constructor and sizes arrays for
         * lists.
         */
        public static final Parcelable.Creator<UserSetting> CREATOR = new Parcelable.Creator<UserSetting>() {
            @Override
            public UserSetting createFromParcel(Parcel source) {
                return new UserSetting(source);
            }

            @Override
            public UserSetting[] newArray(int size) {
                return new UserSetting[size];
            }
        };

        public UserSetting(Parcel source) {
            contentUri = null;
            rowId = source.readLong();
            uid = source.readString();
            userUid = source.readString();
            // Reads back the field value that writeToParcel wrote through this.flags.
            flags = source.readInt();
            createdTime = source.readLong();
            updatedTime = source.readLong();
        }
    }

    /**
     * One camera share: the owner, the user it is shared with, and the camera, plus the share's
     * options as text. It is read from a cursor partly by position and partly by name, Parcelable,
     * and convertible to ContentValues.
     */
    public static final class SharedUser extends LollipopContent implements Parcelable {
        public String uid;
        public String ownerUid;
        /**
         * The empty-string default can be replaced by null from a cursor whose column is null;
         * sharedUserPicture is handled the same way.
         */
        public String ownerPicture = "";
        public String ownerEmail;
        public String ownerName;
        public String sharedUserUid;
        public String sharedUserPicture = "";
        public String sharedUserName;
        public String cameraUid;
        public String sharedUserMail;
        /**
         * pauseShare, videoOnly and permissions are kept as raw text and read by name from the
         * cursor.
         */
        public String pauseShare;
        public String videoOnly;
        public String permissions;
        public String relationship;
        public long createdTime = 0;
        public long updatedTime = 0;
        /**
         * Integer read from the invalid column and carried through the parcel and ContentValues.
         */
        public int invalid = 0;

        private static final String COLUMN_OWNER_ID = "owner_uid";
        private static final String COLUMN_OWNER_PICTURE = "owner_picture";
        private static final String COLUMN_OWNER_EMAIL = "owner_email";
        private static final String COLUMN_OWNER_NAME = "owner_name";
        private static final String COLUMN_SHARED_USER_ID = "shared_user_uid";
        private static final String COLUMN_SHARED_USER_PICTURE = "shared_user_picture";
        private static final String COLUMN_SHARED_USER_NAME = "shared_user_name";
        private static final String COLUMN_CAMERA_ID = "camera_uid";
        private static final String COLUMN_SHARED_USER_EMAIL = "shared_user_mail";
        private static final String COLUMN_SHARE_TIME = "created_time";
        private static final String COLUMN_CAMERA_UPDATED_TIME = "last_updated_time";
        private static final String COLUMN_VIDEO_ONLY = "video_only";
        private static final String COLUMN_PAUSE_SHARE = "pause_share";
        private static final String COLUMN_PERMISSIONS = "permissions";
        private static final String COLUMN_RELATIONSHIP = "relationship";
        private static final String COLUMN_INVALID = "invalid";
        /**
         * readFromCursor reads the first 13 entries, _ID through last_updated_time, by position,
         * and the last five by name. Only those first 13 must stay in this order. pause_share
         * comes before video_only here.
         */
        public static final String[] COLUMNS = {BaseColumns._ID, "uid",
                COLUMN_OWNER_ID, COLUMN_OWNER_PICTURE, COLUMN_OWNER_EMAIL, COLUMN_OWNER_NAME,
                COLUMN_SHARED_USER_ID, COLUMN_SHARED_USER_PICTURE, COLUMN_SHARED_USER_NAME,
                COLUMN_CAMERA_ID, COLUMN_SHARED_USER_EMAIL, COLUMN_SHARE_TIME,
                COLUMN_CAMERA_UPDATED_TIME, COLUMN_PAUSE_SHARE, COLUMN_VIDEO_ONLY,
                COLUMN_PERMISSIONS, COLUMN_RELATIONSHIP, COLUMN_INVALID};

        @Override
        public void readFromCursor(Cursor cursor) {
            // Positions 0 to 12 must match the first 13 names in COLUMNS.
            rowId = cursor.getLong(0);
            uid = cursor.getString(1);
            ownerUid = cursor.getString(2);
            ownerPicture = cursor.getString(3);
            ownerEmail = cursor.getString(4);
            ownerName = cursor.getString(5);
            sharedUserUid = cursor.getString(6);
            sharedUserPicture = cursor.getString(7);
            sharedUserName = cursor.getString(8);
            cameraUid = cursor.getString(9);
            sharedUserMail = cursor.getString(10);
            createdTime = cursor.getLong(11);
            updatedTime = cursor.getLong(12);
            // The remaining five columns are found by name, so their order in the projection does
            // not matter, but each must be present.
            videoOnly = cursor.getString(cursor.getColumnIndex(COLUMN_VIDEO_ONLY));
            pauseShare = cursor.getString(cursor.getColumnIndex(COLUMN_PAUSE_SHARE));
            permissions = cursor.getString(cursor.getColumnIndex(COLUMN_PERMISSIONS));
            relationship = cursor.getString(cursor.getColumnIndex(COLUMN_RELATIONSHIP));
            invalid = cursor.getInt(cursor.getColumnIndex(COLUMN_INVALID));
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (obj == this) {
                return true;
            }
            if (obj instanceof SharedUser) {
                SharedUser other = SharedUser.class.cast(obj);
                // Shares match on uid alone. A share without a uid equals only itself.
                return uid != null && uid.equals(other.uid);
            }
            return false;
        }

        /**
         * This field is needed for Android to be able to create new objects, individually or as arrays.
         */
        public static final Creator<SharedUser> CREATOR = new Creator<SharedUser>() {
            @Override
            public SharedUser createFromParcel(Parcel source) {
                return new SharedUser(source);
            }

            @Override
            public SharedUser[] newArray(int size) {
                return new SharedUser[size];
            }
        };

        /**
         * Use this constructor to create a new object to deparcel.
         */
        public SharedUser(Parcel source) {
            // Restored from SHARED_USER_URI, which is null until initUris has run here.
            contentUri = SHARED_USER_URI;
            rowId = source.readLong();
            uid = source.readString();
            ownerUid = source.readString();
            ownerPicture = source.readString();
            ownerEmail = source.readString();
            ownerName = source.readString();
            sharedUserUid = source.readString();
            sharedUserPicture = source.readString();
            sharedUserName = source.readString();
            cameraUid = source.readString();
            sharedUserMail = source.readString();
            createdTime = source.readLong();
            updatedTime = source.readLong();
            // pauseShare is read before videoOnly, mirroring writeToParcel.
            pauseShare = source.readString();
            videoOnly = source.readString();
            permissions = source.readString();
            relationship = source.readString();
            invalid = source.readInt();
        }

        public SharedUser() {
            contentUri = SHARED_USER_URI;
        }

        public SharedUser(Cursor cursor) {
            contentUri = SHARED_USER_URI;
            readFromCursor(cursor);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is the wire format for SharedUser(Parcel), with pauseShare before
            // videoOnly and invalid last.
            dest.writeLong(rowId);
            dest.writeString(uid);
            dest.writeString(ownerUid);
            dest.writeString(ownerPicture);
            dest.writeString(ownerEmail);
            dest.writeString(ownerName);
            dest.writeString(sharedUserUid);
            dest.writeString(sharedUserPicture);
            dest.writeString(sharedUserName);
            dest.writeString(cameraUid);
            dest.writeString(sharedUserMail);
            dest.writeLong(createdTime);
            dest.writeLong(updatedTime);
            dest.writeString(pauseShare);
            dest.writeString(videoOnly);
            dest.writeString(permissions);
            dest.writeString(relationship);
            dest.writeInt(invalid);
        }

        /**
         * Every column except _ID, keyed by the same names as COLUMNS.
         */
        public ContentValues toContentValues() {
            final ContentValues cv = new ContentValues();
            cv.put("uid", uid);
            cv.put(COLUMN_OWNER_ID, ownerUid);
            cv.put(COLUMN_OWNER_PICTURE, ownerPicture);
            cv.put(COLUMN_OWNER_EMAIL, ownerEmail);
            cv.put(COLUMN_OWNER_NAME, ownerName);
            cv.put(COLUMN_SHARED_USER_ID, sharedUserUid);
            cv.put(COLUMN_SHARED_USER_PICTURE, sharedUserPicture);
            cv.put(COLUMN_SHARED_USER_NAME, sharedUserName);
            cv.put(COLUMN_CAMERA_ID, cameraUid);
            cv.put(COLUMN_SHARED_USER_EMAIL, sharedUserMail);
            cv.put(COLUMN_SHARE_TIME, createdTime);
            cv.put(COLUMN_CAMERA_UPDATED_TIME, updatedTime);
            cv.put(COLUMN_VIDEO_ONLY, videoOnly);
            cv.put(COLUMN_PAUSE_SHARE, pauseShare);
            cv.put(COLUMN_PERMISSIONS, permissions);
            cv.put(COLUMN_RELATIONSHIP, relationship);
            cv.put(COLUMN_INVALID, invalid);
            return cv;
        }

        // URI
        public static Uri SHARED_USER_URI = null;
    }

    /**
     * A camera's raw sensor payload kept as a text column, with uid and timestamps. It is read by
     * position and written as ContentValues.
     */
    public static final class SensorRawData extends LollipopContent implements Parcelable {
        public String uid;
        public String cameraUid;
        /**
         * The payload text is stored as is; nothing in this class parses it.
         */
        public String data;
        public long createdTime = 0;
        public long updatedTime = 0;

        private static final String COLUMN_DATA = "data";
        /**
         * readFromCursor reads by position in this order. The update time column here is named
         * updated_time, not the last_updated_time of the camera, baby and share tables.
         */
        public static final String[] COLUMNS = {BaseColumns._ID, "uid", "camera_uid",
                COLUMN_DATA, "created_time", "updated_time"};

        @Override
        public void readFromCursor(Cursor cursor) {
            // Positions 0 to 5 follow COLUMNS: row id, uid, camera uid, data, created and updated
            // time.
            rowId = cursor.getLong(0);
            uid = cursor.getString(1);
            cameraUid = cursor.getString(2);
            data = cursor.getString(3);
            createdTime = cursor.getLong(4);
            updatedTime = cursor.getLong(5);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (obj == this) {
                return true;
            }
            SensorRawData other = SensorRawData.class.cast(obj);
            // Rows match on uid alone. A row without a uid equals only itself.
            return uid != null && uid.equals(other.uid);
        }

        /**
         * Every column except _ID, using the same updated_time name as COLUMNS.
         */
        public ContentValues toContentValues() {
            final ContentValues cv = new ContentValues();
            cv.put("uid", uid);
            cv.put("camera_uid", cameraUid);
            cv.put(COLUMN_DATA, data);
            cv.put("created_time", createdTime);
            cv.put("updated_time", updatedTime);
            return cv;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is the wire format read back by SensorRawData(Parcel).
            dest.writeLong(rowId);
            dest.writeString(uid);
            dest.writeString(cameraUid);
            dest.writeString(data);
            dest.writeLong(createdTime);
            dest.writeLong(updatedTime);
        }

        /**
         * This field is needed for Android to be able to create new objects, individually or as arrays.
         */
        public static final Creator<SensorRawData> CREATOR = new Creator<SensorRawData>() {
            @Override
            public SensorRawData createFromParcel(Parcel source) {
                return new SensorRawData(source);
            }

            @Override
            public SensorRawData[] newArray(int size) {
                return new SensorRawData[size];
            }
        };

        /**
         * Use this constructor to create a new object to deparcel.
         */
        public SensorRawData(Parcel source) {
            // Restored from sRawDataUri, which is null until initUris has run here.
            contentUri = sRawDataUri;
            rowId = source.readLong();
            uid = source.readString();
            cameraUid = source.readString();
            data = source.readString();
            createdTime = source.readLong();
            updatedTime = source.readLong();
        }

        public SensorRawData() {
            // Copies sRawDataUri as it is now.
            contentUri = sRawDataUri;
        }

        // URI
        public static Uri sRawDataUri = null;
    }

    /**
     * A camera's settings row: virtual wall lines, sensor limits, detection switches and video
     * options. One row is kept per camera, and equality is by camera. It is read by column name,
     * filled from JSON with defaults, written through save and update, and Parcelable. A copy
     * constructor makes an unsaved duplicate.
     */
    public static final class CamSetting extends LollipopContent implements Parcelable {
        public String uid;
        public String cameraUid;

        /**
         * Virtual wall parameters
         */
        public int virtualWallOn;
        /**
         * The four virtual wall lines are kept as text. virtualWallOn above is stored as 1 or 0,
         * turned from the vw_on boolean in parseJson.
         */
        public String virtualWallLine1;
        public String virtualWallLine2;
        public String virtualWallLine3;
        public String virtualWallLine4;
        /**
         * Not set by parseJson; it comes from the table or the parcel and is written back by
         * toContentValues.
         */
        public String cryLearningFile;
        /**
         *  Sensor limits
         */
        public int airQualityLimit;
        /**
         * Integer limit; parseJson falls back to 80 when sensor_noise is missing, and
         * airQualityLimit above falls back to 800.
         */
        public int noiseLimit;
        /**
         * The temperature bounds are floats; parseJson falls back to 32.0 for the maximum and 20.0
         * for the minimum.
         */
        public float temperatureMax;
        public float temperatureMin;
        /**
         * parseJson falls back to 80 for the humidity maximum and 20 for the minimum.
         */
        public int humidityMax;
        public int humidityMin;
        public float crydetectorSensitivity;

        /**
         * The detection switches default to 1 and are stored as 1 or 0, converted from JSON
         * booleans in parseJson.
         */
        public int cryDetectOn = 1;
        public int sensorOn = 1;
        public int noiseDetectOn = 1;
        public int eventUploadOption = 0;
        public long createdTime = 0;
        public long updatedTime = 0;
        public int audioModeAlert = 1;
        /**
         * Starts at 15. parseJson uses the current value as the fallback, so a missing key keeps
         * whatever the object held.
         */
        public int audioModeAlertTime = 15;
        public int privacyMode = 1;
        public int mqttEnable = 1;
        public int rotateVideo = 0;
        public int standbyMode = 0;
        public int ircutAlg = 0;
        public int ircutValue = 0;
        /**
         * Starts at -1, which is also the fallback parseJson uses when security_level is missing.
         */
        public int securityLevel = -1;
        /**
         * The setting's type as the server gives it; not kept in the database.
         */
        public int mType;

        private static final String COLUMN_C_ID = "uid";
        private static final String COLUMN_C_CAMERA_ID = "camera_uid";
        private static final String COLUMN_C_VW_ON = "virtual_wall_on";
        private static final String COLUMN_C_VW_LINE1 = "virtual_wall_line1";
        private static final String COLUMN_C_VW_LINE2 = "virtual_wall_line2";
        private static final String COLUMN_C_VW_LINE3 = "virtual_wall_line3";
        private static final String COLUMN_C_VW_LINE4 = "virtual_wall_line4";
        private static final String COLUMN_C_LEARNING_SETTING = "cry_learning_file";
        private static final String COLUMN_C_AIR_QUALITY_LIMIT = "air_quality_limit";
        private static final String COLUMN_C_NOISE_LIMIT = "noise_limit";
        private static final String COLUMN_C_TEMP_MAX = "temperature_max";
        private static final String COLUMN_C_TEMP_MIN = "temperature_min";
        private static final String COLUMN_C_HUMIDITY_MAX = "humidity_max";
        private static final String COLUMN_C_HUMIDITY_MIN = "humidity_min";
        private static final String COLUMN_C_CRYDETECTOR_SENSOR = "crydetector_sensitivity";
        private static final String COLUMN_C_CRY_DETECTOR_ON = "cry_detect_on";
        private static final String COLUMN_C_SENSOR_ON = "sensor_on";
        private static final String COLUMN_C_NOISE_DETECTOR_ON = "noise_detect_on";
        private static final String COLUMN_C_EVENT_UPLOAD_OPTION = "event_opload_option";
        private static final String COLUMN_C_CREATED_TIME = "created_time";
        private static final String COLUMN_C_UPDATED_TIME = "updated_time";
        private static final String COLUMN_C_AUDIO_MODE_ALERT = "audio_mode_alert";
        private static final String COLUMN_C_AUDIO_MODE_ALERT_TIME = "audio_mode_alert_time";
        private static final String COLUMN_C_PRIVACY_MODE = "privacy_mode";
        private static final String COLUMN_C_ROTATE_VIDEO = "rotate_video";
        private static final String COLUMN_C_STANDBY_MODE = "standby_mode";
        private static final String COLUMN_C_IRCUT_ALG = "ircut_alg";
        private static final String COLUMN_C_IRCUT_VALUE = "ircut_value";
        private static final String COLUMN_C_MQTT_ENABLE = "mqtt_enable";
        private static final String COLUMN_C_SECURITY_LEVEL = "security_level";
        /**
         * Projection for settings queries. readFromCursor reads every entry by name, so the order
         * is free but each column must be included.
         */
        public static final String[] COLUMNS = {BaseColumns._ID, COLUMN_C_ID,
                COLUMN_C_CAMERA_ID, COLUMN_C_VW_ON, COLUMN_C_VW_LINE1, COLUMN_C_VW_LINE2,
                COLUMN_C_VW_LINE3, COLUMN_C_VW_LINE4, COLUMN_C_LEARNING_SETTING,
                COLUMN_C_AIR_QUALITY_LIMIT, COLUMN_C_NOISE_LIMIT, COLUMN_C_TEMP_MAX, COLUMN_C_TEMP_MIN,
                COLUMN_C_HUMIDITY_MAX, COLUMN_C_HUMIDITY_MIN, COLUMN_C_CRYDETECTOR_SENSOR,
                COLUMN_C_CRY_DETECTOR_ON, COLUMN_C_SENSOR_ON, COLUMN_C_NOISE_DETECTOR_ON,
                COLUMN_C_EVENT_UPLOAD_OPTION, COLUMN_C_CREATED_TIME, COLUMN_C_UPDATED_TIME,
                COLUMN_C_AUDIO_MODE_ALERT, COLUMN_C_AUDIO_MODE_ALERT_TIME, COLUMN_C_PRIVACY_MODE,
                COLUMN_C_MQTT_ENABLE, COLUMN_C_ROTATE_VIDEO, COLUMN_C_STANDBY_MODE,
                COLUMN_C_IRCUT_ALG, COLUMN_C_IRCUT_VALUE, COLUMN_C_SECURITY_LEVEL};

        @Override
        public void readFromCursor(Cursor cursor) {
            // Every column is found by name, so any cursor holding all of COLUMNS works regardless
            // of order.
            rowId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            uid = cursor.getString(cursor.getColumnIndex(COLUMN_C_ID));
            cameraUid = cursor.getString(cursor.getColumnIndex(COLUMN_C_CAMERA_ID));
            virtualWallOn = cursor.getInt(cursor.getColumnIndex(COLUMN_C_VW_ON));
            virtualWallLine1 = cursor.getString(cursor.getColumnIndex(COLUMN_C_VW_LINE1));
            virtualWallLine2 = cursor.getString(cursor.getColumnIndex(COLUMN_C_VW_LINE2));
            virtualWallLine3 = cursor.getString(cursor.getColumnIndex(COLUMN_C_VW_LINE3));
            virtualWallLine4 = cursor.getString(cursor.getColumnIndex(COLUMN_C_VW_LINE4));
            cryLearningFile = cursor.getString(cursor.getColumnIndex(COLUMN_C_LEARNING_SETTING));
            airQualityLimit = cursor.getInt(cursor.getColumnIndex(COLUMN_C_AIR_QUALITY_LIMIT));
            noiseLimit = cursor.getInt(cursor.getColumnIndex(COLUMN_C_NOISE_LIMIT));
            // The temperature bounds and sensitivity are float columns, read with getFloat.
            temperatureMax = cursor.getFloat(cursor.getColumnIndex(COLUMN_C_TEMP_MAX));
            temperatureMin = cursor.getFloat(cursor.getColumnIndex(COLUMN_C_TEMP_MIN));
            humidityMax = cursor.getInt(cursor.getColumnIndex(COLUMN_C_HUMIDITY_MAX));
            humidityMin = cursor.getInt(cursor.getColumnIndex(COLUMN_C_HUMIDITY_MIN));
            crydetectorSensitivity = cursor.getFloat(cursor.getColumnIndex(COLUMN_C_CRYDETECTOR_SENSOR));
            cryDetectOn = cursor.getInt(cursor.getColumnIndex(COLUMN_C_CRY_DETECTOR_ON));
            noiseDetectOn = cursor.getInt(cursor.getColumnIndex(COLUMN_C_NOISE_DETECTOR_ON));
            eventUploadOption = cursor.getInt(cursor.getColumnIndex(COLUMN_C_EVENT_UPLOAD_OPTION));
            createdTime = cursor.getLong(cursor.getColumnIndex(COLUMN_C_CREATED_TIME));
            updatedTime = cursor.getLong(cursor.getColumnIndex(COLUMN_C_UPDATED_TIME));
            sensorOn = cursor.getInt(cursor.getColumnIndex(COLUMN_C_SENSOR_ON));
            audioModeAlert = cursor.getInt(cursor.getColumnIndex(COLUMN_C_AUDIO_MODE_ALERT));
            audioModeAlertTime = cursor.getInt(cursor.getColumnIndex(COLUMN_C_AUDIO_MODE_ALERT_TIME));
            privacyMode = cursor.getInt(cursor.getColumnIndex(COLUMN_C_PRIVACY_MODE));
            mqttEnable = cursor.getInt(cursor.getColumnIndex(COLUMN_C_MQTT_ENABLE));
            rotateVideo = cursor.getInt(cursor.getColumnIndex(COLUMN_C_ROTATE_VIDEO));
            standbyMode = cursor.getInt(cursor.getColumnIndex(COLUMN_C_STANDBY_MODE));
            ircutAlg = cursor.getInt(cursor.getColumnIndex(COLUMN_C_IRCUT_ALG));
            ircutValue = cursor.getInt(cursor.getColumnIndex(COLUMN_C_IRCUT_VALUE));
            securityLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_C_SECURITY_LEVEL));
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            if (obj == this) {
                return true;
            }
            if (obj instanceof CamSetting) {
                final CamSetting other = CamSetting.class.cast(obj);
                // Settings match on cameraUid, not on their own uid, so two rows for the same
                // camera count as equal.
                return cameraUid != null && cameraUid.equals(other.cameraUid);
            }
            return false;
        }

        public static CamSetting findByCameraUid(Context context, String uid) {
            // Looks up by camera uid, not by the setting's uid, and returns the first row or null.
            Cursor cur = context.getContentResolver().query(CamSetting.sCamSettingUri, COLUMNS,
                    COLUMN_C_CAMERA_ID + "=?", new String[]{uid}, null);
            if (cur == null) {
                return null;
            }
            try {
                if (cur.moveToFirst()) {
                    // fromCursor builds the setting with the no-argument constructor, which copies
                    // sCamSettingUri.
                    return fromCursor(cur, CamSetting.class);
                } else {
                    return null;
                }
            } finally {
                cur.close();
            }
        }

        /**
         * Missing keys fall back to the defaults given below. Booleans become 1 or 0, and the
         * times become epoch milliseconds, with 0 when the text is unreadable. cryLearningFile and
         * rowId are left as they were.
         */
        public void parseJson(JSONObject data) {
            uid = data.optString("objectId");
            cameraUid = data.optString("camera_id");
            // optBoolean with false: a missing vw_on key turns the wall off (0).
            virtualWallOn = data.optBoolean("vw_on", false) ? 1 : 0;
            virtualWallLine1 = data.optString("vw_line1");
            virtualWallLine2 = data.optString("vw_line2");
            virtualWallLine3 = data.optString("vw_line3");
            virtualWallLine4 = data.optString("vw_line4");
            // These literal fallbacks are what a setting gets when the JSON omits the key, for
            // example 800 for air quality and 80 for noise.
            airQualityLimit = data.optInt("sensor_air_quality", 800);
            noiseLimit = data.optInt("sensor_noise", 80);
            temperatureMax = (float) data.optDouble("sensor_temperature_max", 32.0);
            temperatureMin = (float) data.optDouble("sensor_temperature_min", 20.0);
            humidityMax = data.optInt("sensor_humidity_max", 80);
            humidityMin = data.optInt("sensor_humidity_min", 20);
            crydetectorSensitivity = (float) data.optDouble("crydetector_sensitivity", 1.0);
            cryDetectOn = data.optBoolean("cry_on", true) ? 1 : 0;
            noiseDetectOn = data.optBoolean("noise_on", true) ? 1 : 0;
            sensorOn = data.optBoolean("sensor_on", true) ? 1 : 0;
            eventUploadOption = data.optInt("event_upload_option", 0);
            createdTime = parseTimestamp(data.optString("createdAt"));
            updatedTime = parseTimestamp(data.optString("updatedAt"));
            audioModeAlert = data.optInt("audio_mode_alert", 1);
            // Falls back to the field's current value, 15 on a fresh object, instead of a fixed
            // number.
            audioModeAlertTime = data.optInt("audio_mode_alert_time", audioModeAlertTime);
            privacyMode = data.optBoolean("privacy_mode", true) ? 1 : 0;
            mqttEnable = data.optBoolean("mqtt_enable", true) ? 1 : 0;
            rotateVideo = data.optInt("rotate_video", 0);
            standbyMode = data.optBoolean("standby_mode", false) ? 1 : 0;
            ircutAlg = data.optInt("ircut_alg", 0);
            ircutValue = data.optInt("ircut_value", 0);
            securityLevel = data.optInt("security_level", -1);
            // The setting's type from JSON, with 0 when the key is absent.
            mType = data.optInt("type");
        }

        /**
         * Writes the values to this setting's row (by rowId); returns the number of rows updated.
         */
        public int update(Context context, ContentValues values) {
            // Selection is null, so the row is chosen only by the id in the path. Call save first,
            // or load the row, so rowId is the real id.
            return context.getContentResolver().update(
                    Uri.withAppendedPath(sCamSettingUri, String.valueOf(rowId)), values, null, null);
        }

        /**
         * Inserts this setting as a new row and keeps the row id it got, so update then writes
         * to that row.
         */
        public Uri save(Context context) {
            // Inserts every column except _ID, so the provider assigns the new row's id.
            Uri uri = context.getContentResolver().insert(sCamSettingUri, toContentValues());
            if (uri != null) {
                // The new row's id is the URI's last path segment: for .../cam_setting/42, rowId
                // becomes 42. A null URI leaves rowId as it was, and a non-numeric segment makes
                // Long.parseLong throw.
                rowId = Long.parseLong(uri.getLastPathSegment());
            }
            return uri;
        }

        /**
         * Every column in COLUMNS except _ID; mType is not stored.
         */
        public ContentValues toContentValues() {
            final ContentValues cv = new ContentValues();
            cv.put(COLUMN_C_ID, uid);
            cv.put(COLUMN_C_CAMERA_ID, cameraUid);
            cv.put(COLUMN_C_VW_ON, virtualWallOn);
            cv.put(COLUMN_C_VW_LINE1, virtualWallLine1);
            cv.put(COLUMN_C_VW_LINE2, virtualWallLine2);
            cv.put(COLUMN_C_VW_LINE3, virtualWallLine3);
            cv.put(COLUMN_C_VW_LINE4, virtualWallLine4);
            cv.put(COLUMN_C_LEARNING_SETTING, cryLearningFile);
            cv.put(COLUMN_C_AIR_QUALITY_LIMIT, airQualityLimit);
            cv.put(COLUMN_C_NOISE_LIMIT, noiseLimit);
            cv.put(COLUMN_C_TEMP_MAX, temperatureMax);
            cv.put(COLUMN_C_TEMP_MIN, temperatureMin);
            cv.put(COLUMN_C_HUMIDITY_MAX, humidityMax);
            cv.put(COLUMN_C_HUMIDITY_MIN, humidityMin);
            cv.put(COLUMN_C_CRYDETECTOR_SENSOR, crydetectorSensitivity);
            cv.put(COLUMN_C_CRY_DETECTOR_ON, cryDetectOn);
            cv.put(COLUMN_C_SENSOR_ON, sensorOn);
            cv.put(COLUMN_C_NOISE_DETECTOR_ON, noiseDetectOn);
            cv.put(COLUMN_C_EVENT_UPLOAD_OPTION, eventUploadOption);
            cv.put(COLUMN_C_CREATED_TIME, createdTime);
            cv.put(COLUMN_C_UPDATED_TIME, updatedTime);
            cv.put(COLUMN_C_AUDIO_MODE_ALERT, audioModeAlert);
            cv.put(COLUMN_C_AUDIO_MODE_ALERT_TIME, audioModeAlertTime);
            cv.put(COLUMN_C_PRIVACY_MODE, privacyMode);
            cv.put(COLUMN_C_MQTT_ENABLE, mqttEnable);
            cv.put(COLUMN_C_ROTATE_VIDEO, rotateVideo);
            cv.put(COLUMN_C_STANDBY_MODE, standbyMode);
            cv.put(COLUMN_C_IRCUT_ALG, ircutAlg);
            cv.put(COLUMN_C_IRCUT_VALUE, ircutValue);
            cv.put(COLUMN_C_SECURITY_LEVEL, securityLevel);
            return cv;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is the wire format for CamSetting(Parcel), with noiseDetectOn before
            // sensorOn. mType is not written.
            dest.writeLong(rowId);
            dest.writeString(uid);
            dest.writeString(cameraUid);
            dest.writeInt(virtualWallOn);
            dest.writeString(virtualWallLine1);
            dest.writeString(virtualWallLine2);
            dest.writeString(virtualWallLine3);
            dest.writeString(virtualWallLine4);
            dest.writeString(cryLearningFile);
            dest.writeInt(airQualityLimit);
            dest.writeInt(noiseLimit);
            dest.writeFloat(temperatureMax);
            dest.writeFloat(temperatureMin);
            dest.writeInt(humidityMax);
            dest.writeInt(humidityMin);
            dest.writeFloat(crydetectorSensitivity);
            dest.writeInt(cryDetectOn);
            dest.writeInt(noiseDetectOn);
            dest.writeInt(sensorOn);
            dest.writeInt(eventUploadOption);
            dest.writeLong(createdTime);
            dest.writeLong(updatedTime);
            dest.writeInt(audioModeAlert);
            dest.writeInt(audioModeAlertTime);
            dest.writeInt(privacyMode);
            dest.writeInt(mqttEnable);
            dest.writeInt(rotateVideo);
            dest.writeInt(standbyMode);
            dest.writeInt(ircutAlg);
            dest.writeInt(ircutValue);
            dest.writeInt(securityLevel);
        }

        /**
         * This field is needed for Android to be able to create new objects, individually or as arrays.
         */
        public static final Creator<CamSetting> CREATOR = new Creator<CamSetting>() {
            @Override
            public CamSetting createFromParcel(Parcel source) {
                return new CamSetting(source);
            }

            @Override
            public CamSetting[] newArray(int size) {
                return new CamSetting[size];
            }
        };

        /**
         * Use this constructor to create a new object to deparcel.
         */
        public CamSetting(Parcel source) {
            // Restored from sCamSettingUri, which is null until initUris has run here.
            contentUri = sCamSettingUri;
            rowId = source.readLong();
            uid = source.readString();
            cameraUid = source.readString();
            virtualWallOn = source.readInt();
            virtualWallLine1 = source.readString();
            virtualWallLine2 = source.readString();
            virtualWallLine3 = source.readString();
            virtualWallLine4 = source.readString();
            cryLearningFile = source.readString();
            airQualityLimit = source.readInt();
            noiseLimit = source.readInt();
            temperatureMax = source.readFloat();
            temperatureMin = source.readFloat();
            humidityMax = source.readInt();
            humidityMin = source.readInt();
            crydetectorSensitivity = source.readFloat();
            // cryDetectOn, noiseDetectOn and then sensorOn, the same order writeToParcel uses.
            cryDetectOn = source.readInt();
            noiseDetectOn = source.readInt();
            sensorOn = source.readInt();
            eventUploadOption = source.readInt();
            createdTime = source.readLong();
            updatedTime = source.readLong();
            audioModeAlert = source.readInt();
            audioModeAlertTime = source.readInt();
            privacyMode = source.readInt();
            mqttEnable = source.readInt();
            rotateVideo = source.readInt();
            standbyMode = source.readInt();
            ircutAlg = source.readInt();
            ircutValue = source.readInt();
            securityLevel = source.readInt();
        }

        public CamSetting() {
            // Copies sCamSettingUri as it is now, which is null before initUris.
            contentUri = sCamSettingUri;
        }

        public CamSetting(Cursor cursor) {
            contentUri = sCamSettingUri;
            // The cursor must be on a row containing every column in COLUMNS.
            readFromCursor(cursor);
        }

        /**
         * Copies every stored field, but rowId stays -1 and mType stays 0. The copy therefore
         * names no row until save is called or rowId is set. Strings are shared, which is harmless
         * because they are immutable.
         */
        public CamSetting(CamSetting other) {
            contentUri = sCamSettingUri;
            uid = other.uid;
            cameraUid = other.cameraUid;
            virtualWallOn = other.virtualWallOn;
            virtualWallLine1 = other.virtualWallLine1;
            virtualWallLine2 = other.virtualWallLine2;
            virtualWallLine3 = other.virtualWallLine3;
            virtualWallLine4 = other.virtualWallLine4;
            cryLearningFile = other.cryLearningFile;
            airQualityLimit = other.airQualityLimit;
            noiseLimit = other.noiseLimit;
            temperatureMax = other.temperatureMax;
            temperatureMin = other.temperatureMin;
            humidityMax = other.humidityMax;
            humidityMin = other.humidityMin;
            crydetectorSensitivity = other.crydetectorSensitivity;
            cryDetectOn = other.cryDetectOn;
            sensorOn = other.sensorOn;
            noiseDetectOn = other.noiseDetectOn;
            eventUploadOption = other.eventUploadOption;
            createdTime = other.createdTime;
            updatedTime = other.updatedTime;
            audioModeAlert = other.audioModeAlert;
            audioModeAlertTime = other.audioModeAlertTime;
            privacyMode = other.privacyMode;
            mqttEnable = other.mqttEnable;
            rotateVideo = other.rotateVideo;
            standbyMode = other.standbyMode;
            ircutAlg = other.ircutAlg;
            ircutValue = other.ircutValue;
            securityLevel = other.securityLevel;
        }

        // URI
        public static Uri sCamSettingUri = null;
    }
}
