/*
 * Defines the SQLite schema behind the content provider: eight tables for babies, cameras, camera
 * settings, photos, videos, events, sensor data and shared users. It also defines a trigger that
 * removes a camera's dependent rows when the camera row is deleted. LollipopDbHelper builds the
 * schema through createTables on a new file and rebuilds it through createTables on a downgrade.
 * On an upgrade from below 88 it drops every table and recreates the eight current ones inline.
 * The downgrade and upgrade paths both also set the stored photo and video fetch times to 0.
 */
package com.teltavio.lollipop.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.media.AppUtils;

/**
 * Has no instance members; the schema lives in the nested helper.
 */
public final class LollipopDbSchema {

    /**
     * Assigned in the static initializer at the bottom of the class rather than at its
     * declaration.
     */
    public static final int ZERO_VALUE;

    /**
     * Opens LollipopProvider.db at schema version 88. A fresh install runs onCreate, an older file
     * runs onUpgrade and a newer file runs onDowngrade. All three paths end with every table
     * empty.
     */
    public static final class LollipopDbHelper extends SQLiteOpenHelper {

        /**
         * Used by the AppUtils.saveLong calls that reset fetch times during upgrade and downgrade.
         */
        public Context context;

        public LollipopDbHelper(Context context) {
            // onUpgrade only acts when oldVersion is below 88. If this number is raised, files
            // already at 88 get no upgrade step until a matching branch is added.
            super(context, "LollipopProvider.db", null, 88);
            this.context = context;
        }

        /**
         * SQLiteOpenHelper calls this only when the file has no schema yet, so createTables can
         * use plain CREATE statements.
         */
        @Override
        public final void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        /**
         * SQLiteOpenHelper calls this when the file's version is above 88. The drops below are not
         * wrapped in try/catch, so each named table must exist. A missing table throws
         * SQLException out of this method, and SQLiteOpenHelper then does not record the new
         * version.
         */
        @Override
        public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            int zero = ZERO_VALUE;
            if (oldVersion < 85) db.execSQL("DROP TABLE " + "account");
            // baby is dropped on every downgrade, whatever oldVersion is.
            db.execSQL("DROP TABLE " + "baby");
            // Dropping baby_camera also drops its camera_delete trigger, so createTables can
            // create the trigger again without a name clash.
            db.execSQL("DROP TABLE " + "baby_camera");
            db.execSQL("DROP TABLE " + "baby_photo");
            db.execSQL("DROP TABLE " + "baby_video");
            db.execSQL("DROP TABLE " + "cam_setting");
            db.execSQL("DROP TABLE " + "event");
            db.execSQL("DROP TABLE " + "sensor_rawdata");
            db.execSQL("DROP TABLE " + "shared_user");

            // Must come after all the drops, because the CREATE statements have no IF NOT EXISTS
            // and fail on a table that is still present.
            createTables(db);

            // reset the fetch times so photos and videos are fetched again
            AppUtils.saveLong(context, "last_photo_fetch_time", 0L);
            AppUtils.saveLong(context, "last_video_fetch_time", 0L);
        }

        /**
         * Unlike onDowngrade, this repeats the CREATE statements inline instead of calling
         * createTables. A column change therefore has to be made in both places for upgraded and
         * new installs to get the same tables.
         */
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every version below 88 takes this same path. Each table is rebuilt empty, so all
            // local rows are discarded and have to be fetched again.
            if (oldVersion < 88) {

                // every table is recreated; a table that is missing may fail to drop
                try {
                    // account is dropped but never recreated; no table of that name is in the
                    // current schema.
                    db.execSQL("drop table " + "account");
                } catch (SQLException e) { }
                int zero = ZERO_VALUE;

                try {
                    // Dropping first lets the CREATE below succeed whether or not an older
                    // baby_photo existed; the empty catch covers the case where it did not.
                    db.execSQL("drop table " + "baby_photo");
                } catch (SQLException e) { }
                // Rows are unique by uid; a camera can have many photos.
                db.execSQL("create table baby_photo ("
                        + "_id integer primary key autoincrement, "
                        + "camera_uid text, "
                        + "uid text unique, "
                        + "favorite integer, "
                        + "photo_type integer, "
                        + "remote_path text, "
                        + "local_path text, "
                        + "face_json text, "
                        + "created_time_index text,"
                        + "created_time integer, "
                        + "last_updated_time integer"
                        + ");");

                try {
                    // event is the only table keyed by object_id rather than uid. Its camera link
                    // is camera_id, which is the column the camera_delete trigger matches for this
                    // table.
                    db.execSQL("drop table " + "event");
                } catch (SQLException e) { }
                // object_id is unique, so an insert that repeats an existing object_id is
                // rejected.
                db.execSQL("create table event ("
                        + "_id integer primary key autoincrement, "
                        + "object_id text unique, "
                        + "camera_id text, "
                        + "preview_url text, "
                        + "video_url text, "
                        + "audio_url text, "
                        + "is_read integer,"
                        + "createdAt integer,"
                        + "cry_path text,"
                        + "types text,"
                        + "type_bits integer,"
                        + "param text,"
                        + "queued_event integer,"
                        + "event_time integer,"
                        + "delete_flag integer,"
                        + "upload_flag integer,"
                        + "created_date text,"
                        + "updated_at integer,"
                        + "corrected_event_time integer"
                        + ");");

                try {
                    db.execSQL("drop table " + "baby_video");
                } catch (SQLException e) { }
                // baby_video has the same keys as baby_photo, a unique uid and a camera_uid link,
                // but no photo_type or face_json.
                db.execSQL("create table baby_video ("
                        + "_id integer primary key autoincrement, "
                        + "camera_uid text, "
                        + "uid text unique, "
                        + "favorite integer, "
                        + "preview_path text, "
                        + "remote_path text, "
                        + "local_path text, "
                        + "name text, "
                        + "created_time integer, "
                        + "last_updated_time integer"
                        + ");");

                try {
                    // Dropping baby_camera here also removes any existing camera_delete trigger,
                    // which is why the CREATE TRIGGER below needs no drop of its own.
                    db.execSQL("drop table " + "baby_camera");
                } catch (SQLException e) { }
                // uid identifies the camera, and the dependent tables store it as camera_uid or
                // camera_id. user_uid is the column BabyCameraQueryTask filters on.
                db.execSQL("create table baby_camera ("
                        + "_id integer primary key autoincrement, "
                        + "uid text unique, "
                        + "user_uid text, "
                        + "internal_live_url text, "
                        + "preview_url text, "
                        + "name text, "
                        + "timezone text, "
                        + "bluetooth_name text, "
                        + "signaling_host text, "
                        + "sensor text, "
                        + "sensor_mac text, "
                        + "created_time integer, "
                        + "last_updated_time integer, "
                        + "hash_mac text, "
                        + "model text, "
                        + "firmware text, "
                        + "setup_status text, "
                        + "admins text, "
                        + "savePlans text, "
                        + "savePlansV2 text, "
                        + "freePlan text, "
                        + "clearHistoryAt integer, "
                        + "sceneClassification text, "
                        + "sceneClassificationPointer text, "
                        + "ip_address text, "
                        + "flag_not_remove_baby integer"
                        + ");");

                // Before a baby_camera row is deleted, this deletes the rows in seven tables whose
                // camera column equals the old row's uid. For example, deleting camera C1 also
                // removes the photos, babies, videos, settings, events, sensor data and shared
                // users whose camera_uid or camera_id is C1.
                db.execSQL("create trigger camera_delete before delete on baby_camera begin "
                        + "delete from "
                        + "baby_photo"
                        + "  where camera_uid=old.uid; "
                        + "delete from "
                        + "baby"
                        + " where camera_uid=old.uid; "
                        + "delete from "
                        + "baby_video"
                        + " where camera_uid=old.uid; "
                        + "delete from "
                        + "cam_setting"
                        + " where camera_uid=old.uid; "
                        + "delete from "
                        + "event"
                        + " where camera_id=old.uid; "
                        + "delete from "
                        + "sensor_rawdata"
                        + " where camera_uid=old.uid; "
                        + "delete from "
                        + "shared_user"
                        + " where camera_uid=old.uid; "
                        + "end");

                try {
                    db.execSQL("drop table " + "baby");
                } catch (SQLException e) { }
                // baby_picture_dirty is the flag BabySyncTask sets to 1 when a synced picture URL
                // differs from the stored one, and to 0 otherwise.
                db.execSQL("create table baby ("
                        + "_id integer primary key autoincrement, "
                        + "uid text unique, "
                        + "camera_uid text, "
                        + "baby_birthday text, "
                        + "baby_gender text, "
                        + "baby_name text, "
                        + "baby_picture text, "
                        + "created_time integer, "
                        + "last_updated_time integer, "
                        + "baby_picture_dirty integer"
                        + ");");

                try {
                    db.execSQL("drop table " + "shared_user");
                } catch (SQLException e) { }
                // uid is unique here, so an update with the selection uid=?, as SharedUserSyncTask
                // builds, touches at most one row.
                db.execSQL("create table shared_user ("
                        + "_id integer primary key autoincrement, "
                        + "uid text unique, "
                        + "owner_uid text, "
                        + "owner_picture text, "
                        + "owner_email text, "
                        + "owner_name text, "
                        + "shared_user_uid text, "
                        + "shared_user_picture text, "
                        + "shared_user_name text, "
                        + "camera_uid text, "
                        + "shared_user_mail text, "
                        + "created_time integer, "
                        + "last_updated_time integer, "
                        + "pause_share text, "
                        + "video_only text, "
                        + "relationship text, "
                        + "permissions text, "
                        + "invalid integer"
                        + ");");

                try {
                    db.execSQL("drop table " + "sensor_rawdata");
                } catch (SQLException e) { }
                // data is kept as text; the table adds only a uid, a camera link and two
                // timestamps around it.
                db.execSQL("create table sensor_rawdata ("
                        + "_id integer primary key autoincrement, "
                        + "uid text unique, "
                        + "camera_uid text, "
                        + "data text, "
                        + "created_time integer, "
                        + "updated_time integer"
                        + ");");

                try {
                    db.execSQL("drop table " + "cam_setting");
                } catch (SQLException e) { }
                // The temperature bounds and crydetector_sensitivity are real columns; the other
                // settings are integer or text.
                db.execSQL("create table cam_setting ("
                        + "_id integer primary key autoincrement, "
                        + "uid text unique, "
                        + "camera_uid text, "
                        + "virtual_wall_on integer, "
                        + "virtual_wall_line1 text, "
                        + "virtual_wall_line2 text, "
                        + "virtual_wall_line3 text, "
                        + "virtual_wall_line4 text, "
                        + "cry_learning_file text, "
                        + "air_quality_limit integer, "
                        + "noise_limit integer, "
                        + "temperature_max real, "
                        + "temperature_min real, "
                        + "humidity_max integer, "
                        + "humidity_min integer, "
                        + "crydetector_sensitivity real, "
                        + "cry_detect_on integer, "
                        + "noise_detect_on integer, "
                        + "sensor_on integer, "
                        + "event_opload_option integer, "
                        + "created_time integer, "
                        + "updated_time integer,"
                        + "audio_mode_alert integer,"
                        + "audio_mode_alert_time integer,"
                        + "privacy_mode integer,"
                        + "mqtt_enable integer,"
                        + "rotate_video integer,"
                        + "standby_mode integer,"
                        + "ircut_alg integer,"
                        + "ircut_value integer,"
                        + "security_level integer"
                        + ");");

                // reset the fetch times so photos and videos are fetched again
                AppUtils.saveLong(context, "last_photo_fetch_time", 0L);
                // These keys are reset on this upgrade path and in onDowngrade. onCreate leaves
                // them as they are.
                AppUtils.saveLong(context, "last_video_fetch_time", 0L);
            }
        }

        /**
         * Creates all eight tables and the camera_delete trigger with plain CREATE statements. It
         * must run on a database that has none of them, as in onCreate or after the drops in
         * onDowngrade.
         */
        public final void createTables(SQLiteDatabase db) {
            int zero = ZERO_VALUE;

            db.execSQL("create table baby ("
                    + "_id integer primary key autoincrement, "
                    + "uid text unique, "
                    + "camera_uid text, "
                    + "baby_birthday text, "
                    + "baby_gender text, "
                    + "baby_name text, "
                    + "baby_picture text, "
                    + "created_time integer, "
                    + "last_updated_time integer, "
                    + "baby_picture_dirty integer"
                    + ");");

            // baby_camera must exist before the trigger statement that follows, because a trigger
            // can only be attached to an existing table.
            db.execSQL("create table baby_camera ("
                    + "_id integer primary key autoincrement, "
                    + "uid text unique, "
                    + "user_uid text, "
                    + "internal_live_url text, "
                    + "preview_url text, "
                    + "name text, "
                    + "timezone text, "
                    + "bluetooth_name text, "
                    + "signaling_host text, "
                    + "sensor text, "
                    + "sensor_mac text, "
                    + "created_time integer, "
                    + "last_updated_time integer, "
                    + "hash_mac text, "
                    + "model text, "
                    + "firmware text, "
                    + "setup_status text, "
                    + "admins text, "
                    + "savePlans text, "
                    + "savePlansV2 text, "
                    + "freePlan text, "
                    + "clearHistoryAt integer, "
                    + "sceneClassification text, "
                    + "sceneClassificationPointer text, "
                    + "ip_address text, "
                    + "flag_not_remove_baby integer"
                    + ");");

            // Any delete of a camera row fires this trigger, so callers do not have to delete that
            // camera's dependent rows themselves.
            db.execSQL("create trigger camera_delete before delete on baby_camera begin "
                    + "delete from "
                    + "baby_photo"
                    + "  where camera_uid=old.uid; "
                    + "delete from "
                    + "baby"
                    + " where camera_uid=old.uid; "
                    + "delete from "
                    + "baby_video"
                    + " where camera_uid=old.uid; "
                    + "delete from "
                    + "cam_setting"
                    + " where camera_uid=old.uid; "
                    + "delete from "
                    + "event"
                    + " where camera_id=old.uid; "
                    + "delete from "
                    + "sensor_rawdata"
                    + " where camera_uid=old.uid; "
                    + "delete from "
                    + "shared_user"
                    + " where camera_uid=old.uid; "
                    + "end");

            // Photos link to their camera by camera_uid and are unique by uid. created_time_index
            // is stored as text beside the integer created_time.
            db.execSQL("create table baby_photo ("
                    + "_id integer primary key autoincrement, "
                    + "camera_uid text, "
                    + "uid text unique, "
                    + "favorite integer, "
                    + "photo_type integer, "
                    + "remote_path text, "
                    + "local_path text, "
                    + "face_json text, "
                    + "created_time_index text,"
                    + "created_time integer, "
                    + "last_updated_time integer"
                    + ");");

            db.execSQL("create table baby_video ("
                    + "_id integer primary key autoincrement, "
                    + "camera_uid text, "
                    + "uid text unique, "
                    + "favorite integer, "
                    + "preview_path text, "
                    + "remote_path text, "
                    + "local_path text, "
                    + "name text, "
                    + "created_time integer, "
                    + "last_updated_time integer"
                    + ");");

            // cam_setting, like sensor_rawdata, names its update timestamp updated_time rather
            // than last_updated_time.
            db.execSQL("create table cam_setting ("
                    + "_id integer primary key autoincrement, "
                    + "uid text unique, "
                    + "camera_uid text, "
                    + "virtual_wall_on integer, "
                    + "virtual_wall_line1 text, "
                    + "virtual_wall_line2 text, "
                    + "virtual_wall_line3 text, "
                    + "virtual_wall_line4 text, "
                    + "cry_learning_file text, "
                    + "air_quality_limit integer, "
                    + "noise_limit integer, "
                    + "temperature_max real, "
                    + "temperature_min real, "
                    + "humidity_max integer, "
                    + "humidity_min integer, "
                    + "crydetector_sensitivity real, "
                    + "cry_detect_on integer, "
                    + "noise_detect_on integer, "
                    + "sensor_on integer, "
                    + "event_opload_option integer, "
                    + "created_time integer, "
                    + "updated_time integer,"
                    + "audio_mode_alert integer,"
                    + "audio_mode_alert_time integer,"
                    + "privacy_mode integer,"
                    + "mqtt_enable integer,"
                    + "rotate_video integer,"
                    + "standby_mode integer,"
                    + "ircut_alg integer,"
                    + "ircut_value integer,"
                    + "security_level integer"
                    + ");");

            // event uses its own timestamp names, createdAt, event_time, updated_at and
            // corrected_event_time, instead of created_time or last_updated_time.
            db.execSQL("create table event ("
                    + "_id integer primary key autoincrement, "
                    + "object_id text unique, "
                    + "camera_id text, "
                    + "preview_url text, "
                    + "video_url text, "
                    + "audio_url text, "
                    + "is_read integer,"
                    + "createdAt integer,"
                    + "cry_path text,"
                    + "types text,"
                    + "type_bits integer,"
                    + "param text,"
                    + "queued_event integer,"
                    + "event_time integer,"
                    + "delete_flag integer,"
                    + "upload_flag integer,"
                    + "created_date text,"
                    + "updated_at integer,"
                    + "corrected_event_time integer"
                    + ");");

            db.execSQL("create table sensor_rawdata ("
                    + "_id integer primary key autoincrement, "
                    + "uid text unique, "
                    + "camera_uid text, "
                    + "data text, "
                    + "created_time integer, "
                    + "updated_time integer"
                    + ");");

            // shared_user links to its camera through camera_uid, which the camera_delete trigger
            // clears by.
            db.execSQL("create table shared_user ("
                    + "_id integer primary key autoincrement, "
                    + "uid text unique, "
                    + "owner_uid text, "
                    + "owner_picture text, "
                    + "owner_email text, "
                    + "owner_name text, "
                    + "shared_user_uid text, "
                    + "shared_user_picture text, "
                    + "shared_user_name text, "
                    + "camera_uid text, "
                    + "shared_user_mail text, "
                    + "created_time integer, "
                    + "last_updated_time integer, "
                    + "pause_share text, "
                    + "video_only text, "
                    + "relationship text, "
                    + "permissions text, "
                    + "invalid integer"
                    + ");");
        }
    }

    static {
        // Runs once when the class is initialized, before any helper code can read the constant.
        ZERO_VALUE = 0;
    }

}
