/*
 * Builds the camera list query for the current Parse user. loadInBackground picks a content URI,
 * projection, selection and sort order from the mode given at construction, writes them into the
 * CursorLoader, then lets the CursorLoader run its query. Modes 0 and 1 read the camera and
 * shared-user join grouped by camera uid, mode 2 reads cameras joined with baby data, and mode 3
 * reads the camera table alone. With no logged-in user nothing is queried and the loader returns
 * null.
 */
package com.teltavio.lollipop.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import androidx.loader.content.CursorLoader;

import com.parse.ParseUser;

public class CameraListCursorLoader extends CursorLoader {

    /**
     * Read on every load. Values other than 0 to 3 reach the default branch, which leaves URI,
     * projection, selection, args and sort order all null.
     */
    private final int mode;

    /**
     * Used by modes 0 and 1, whose URI is built by addGroupByUri on baby_camera_uid. The
     * group_concat and count columns fold a camera's per-share rows into one row, so the
     * share-side columns come back as joined lists and count(shared_user_uid) gives that camera's
     * number of shares.
     */
    public static final String[] sharedCameraProjection = new String[] {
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
            "baby_camera.admins"
    };

    /**
     * Used by mode 2. DISTINCT drops identical rows that the join with the baby, shared_user and
     * cam_setting columns could repeat.
     */
    public static final String[] dataHistoryProjection = new String[] {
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
            "baby_camera.admins"
    };

    /**
     * Used by mode 3. It holds only camera-table columns and no joined ones.
     */
    public static final String[] cameraProjection = new String[] {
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
            "setup_status"
    };

    private boolean started = false;

    public CameraListCursorLoader(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    public Cursor loadInBackground() {
        ParseUser currentUser = ParseUser.getCurrentUser();
        String selection = null;
        String[] selectionArgs = null;
        String[] babyCameraProjection = null;
        Uri u = null;
        String sortOrder = null;
        // Each query is scoped to the user's object id or e-mail, so without a user no query is
        // attempted.
        if (currentUser == null) {
            return null;
        } else {
            String currentUserId = currentUser.getObjectId();
            String currentUserMail = currentUser.getEmail();
            switch (mode) {
                case 0:
                    // cameras owned by the current user, grouped per camera
                    selection = "baby_camera_user_uid=?";
                    selectionArgs = new String[] {currentUserId};
                    babyCameraProjection = sharedCameraProjection;
                    u = LollipopContent.addGroupByUri(LollipopContent.cameraWithSharedUserUri, "baby_camera_uid");
                    sortOrder = "baby_camera_created_time desc";
                    break;

                case 1:
                    // cameras shared with the current user's e-mail, grouped per camera
                    selection = "shared_user_shared_user_mail=?";
                    selectionArgs = new String[] {currentUserMail};
                    babyCameraProjection = sharedCameraProjection;
                    u = LollipopContent.addGroupByUri(LollipopContent.cameraWithSharedUserUri, "baby_camera_uid");
                    sortOrder = "baby_camera_created_time desc";
                    break;

                case 2:
                    // all cameras with baby data, own cameras first
                    selectionArgs = null;
                    babyCameraProjection = dataHistoryProjection;
                    u = LollipopContent.cameraWithBabyUri;
                    // The first key is 1 for rows owned by the current user and 0 otherwise, so
                    // desc lists own cameras first and then newest first. The sort order takes no
                    // argument list, so the id is written into the SQL text.
                    sortOrder = "baby_camera.user_uid=='" + currentUserId + "' desc, baby_camera.created_time desc";
                    break;

                case 3:
                    // own cameras only
                    selection = "baby_camera.user_uid=?";
                    selectionArgs = new String[] {currentUserId};
                    babyCameraProjection = cameraProjection;
                    u = LollipopContent.BabyCamera.sCameraUri;
                    sortOrder = "baby_camera.user_uid=='" + currentUserId + "' desc, baby_camera.created_time desc";
                    break;

                default:
                    break;
            }

            // All five settings are written on every load, replacing those from the previous load,
            // before the parent runs the query.
            setSelection(selection);
            setSelectionArgs(selectionArgs);
            setProjection(babyCameraProjection);
            setUri(u);
            setSortOrder(sortOrder);

            return super.loadInBackground();
        }
    }
}
