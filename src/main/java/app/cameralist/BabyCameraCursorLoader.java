/*
 * Loads a cursor of camera rows for the signed-in user on a background thread. Each load reads the
 * current user from the injected ParsePrimaryUserManager. It then picks a content URI, selection,
 * projection and sort order by queryType, stores them on the CursorLoader and lets the base class
 * run the query. The three column arrays go with the URIs: ownerProjection with the
 * camera-with-baby URI, sharedProjection with the grouped camera-with-shared-user URI and
 * basicProjection with the plain camera table. The query parts are rebuilt on every load, so a
 * change of signed-in user shows up on the next reload.
 */
package app.cameralist;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.teltavio.lollipop.data.ParsePrimaryUser;
import com.teltavio.lollipop.provider.LollipopContent;

import androidx.loader.content.CursorLoader;
import app.manager.ParsePrimaryUserManager;
import org.koin.java.KoinJavaComponent;

/**
 * It queries camera related information store in the DB
 */
public final class BabyCameraCursorLoader extends CursorLoader {


    /** Columns for the cameras-with-baby query. */
    public static final String[] ownerProjection = new String[]{
            "DISTINCT baby_camera._id",
            "baby_camera.uid",
            "baby_camera.user_uid",
            "baby_camera.preview_url",
            "baby_camera.name",
            "baby_camera.timezone",
            "baby_camera.sensor",
            "baby_camera.signaling_host",
            "baby_camera.created_time",
            "baby_camera.last_updated_time",
            "baby_camera.setup_status",
            "baby.baby_birthday",
            "baby.baby_gender",
            "baby.baby_name",
            "baby.baby_picture",
            "shared_user.owner_name",
            "cam_setting.privacy_mode",
            "baby_camera.admins",
            "baby_camera.savePlans",
            "baby_camera.model",
            "baby_camera.savePlansV2",
            "baby_camera.freePlan"
    };

    /** Columns for the queries grouped by camera with their shared users. */
    public static final String[] sharedProjection = new String[]{
            "_id",
            "baby_camera_uid",
            "baby_camera_user_uid",
            "baby_camera_preview_url",
            "baby_camera_name",
            "baby_camera_timezone",
            "baby_camera_sensor",
            "baby_camera.signaling_host",
            "baby_camera_created_time",
            "baby_camera_last_updated_time",
            "baby_camera.setup_status",
            "baby_camera_savePlans",
            "baby_camera_savePlansV2",
            "baby_camera_freePlan",
            "group_concat(shared_user_uid)",
            "shared_user_owner_uid",
            "shared_user_owner_picture",
            "shared_user_owner_email",
            "shared_user_owner_name",
            "group_concat(shared_user_shared_user_uid)",
            "group_concat(shared_user_shared_user_picture)",
            "group_concat(shared_user_shared_user_name)",
            "shared_user_camera_uid",
            "count(shared_user_uid)",
            "baby_camera.admins",
            "shared_user_invalid"
    };

    /** Columns for the cameras of the current user. */
    public static final String[] basicProjection = new String[]{
            "_id",
            "baby_camera.uid",
            "baby_camera.user_uid",
            "baby_camera.preview_url",
            "baby_camera.name",
            "baby_camera.timezone",
            "baby_camera.sensor",
            "baby_camera.signaling_host",
            "baby_camera.created_time",
            "baby_camera.last_updated_time",
            "setup_status",
            "baby_camera.savePlans",
            "baby_camera.savePlansV2",
            "baby_camera.freePlan"
    };

    /**
     * Chooses which of the four query shapes loadInBackground builds; it is final and set in the
     * constructor, so one loader instance always runs the same shape.
     */
    public final int queryType;

    /**
     * Always uses the cameras-with-baby query (type 2).
     */
    public BabyCameraCursorLoader(Context context) {
        super(context);
        queryType = 2;
    }

    @Override
    public final Cursor loadInBackground() {
        // userHolder is filled by its field initializer while the constructor runs, so it is
        // resolved before any load can reach this line.
        ParsePrimaryUser currentUser = userHolder.getCurrentUser();
        if (currentUser == null) {
            // With no signed-in user no query runs and the loader delivers a null cursor, so
            // consumers must handle null.
            return null;
        }
        String userUid = currentUser.getObjectId();
        String mail = currentUser.getEmail();
        // Quote the user id for use in the ORDER BY clause.
        String quotedUid = userUid != null ? DatabaseUtils.sqlEscapeString(userUid) : "'null'";
        // These stay null unless a case sets them; a null selection and null arguments mean no
        // filter, and a null sort order leaves row order to the provider.
        String whereClause = null;
        String[] whereArgs = null;
        String[] projection = null;
        String sortOrder = null;
        Uri observedUri = null;

        switch (queryType) {
            case 0:
                whereArgs = new String[]{userUid};
                // sharedProjection holds group_concat and count aggregates and is paired with a
                // groupBy=baby_camera_uid parameter on the URI, so each camera's shared users are
                // gathered into one row.
                projection = sharedProjection;
                observedUri = LollipopContent.cameraWithSharedUserUri.buildUpon()
                        .appendQueryParameter("groupBy", "baby_camera_uid")
                        .build();
                whereClause = "baby_camera_user_uid=?";
                sortOrder = "baby_camera_created_time desc";
                break;
            case 1:
                // This shape filters by the user's email against the shared user's mail column
                // instead of by user id.
                whereArgs = new String[]{mail};
                projection = sharedProjection;
                observedUri = LollipopContent.cameraWithSharedUserUri.buildUpon()
                        .appendQueryParameter("groupBy", "baby_camera_uid")
                        .build();
                whereClause = "shared_user_shared_user_mail=?";
                sortOrder = "baby_camera_created_time desc";
                break;
            case 2:
                // No selection is set, so every row the camera-with-baby URI yields is returned;
                // ownerProjection's first column carries the DISTINCT keyword.
                projection = ownerProjection;
                observedUri = LollipopContent.cameraWithBabyUri;
                // SQLite evaluates user_uid=='u1' to 1 or 0, so with quotedUid 'u1' the cameras
                // owned by u1 sort first and the rest follow, each group newest first.
                // sqlEscapeString doubles embedded quotes, so o'k becomes 'o''k', and a null id
                // becomes the text 'null' so the expression still parses.
                sortOrder = "baby_camera.user_uid==" + quotedUid + " desc, " +
                        "baby_camera.created_time desc";
                break;
            case 3:
                whereArgs = new String[]{userUid};
                // basicProjection reads only the camera table; it keeps the owner-first order of
                // type 2 but is filtered to the user's own cameras.
                projection = basicProjection;
                observedUri = LollipopContent.BabyCamera.CONTENT_URI;
                sortOrder = "baby_camera.user_uid==" + quotedUid + " desc, " +
                        "baby_camera.created_time desc";
                whereClause = "baby_camera.user_uid=?";
                break;
        }

        // All five query parts are set on every load, before the base query runs, so values from
        // an earlier load never carry over.
        setUri(observedUri);
        setSelection(whereClause);
        setSelectionArgs(whereArgs);
        setProjection(projection);
        setSortOrder(sortOrder);

        // The base CursorLoader runs the query through the ContentResolver with these parts and
        // registers a content observer on the returned cursor, so a change to the data triggers a
        // reload.
        return super.loadInBackground();
    }

    /**
     * Resolved once per loader from the Koin container; it is public and non-final, so it can be
     * replaced before a load.
     */
    public ParsePrimaryUserManager userHolder = (ParsePrimaryUserManager) KoinJavaComponent.get(ParsePrimaryUserManager.class, null, null);
}
