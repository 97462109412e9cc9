/*
 * Loads one row per created_time_index for one camera's photos with a given type bit, which gives
 * the day groups for the gallery's expandable list. Filtering matches PhotoGalleryCursorLoader,
 * except that every selection it builds ends with a GROUP BY on created_time_index.
 */
package com.teltavio.lollipop.photo.album;

import android.content.Context;
import android.database.Cursor;
import androidx.loader.content.CursorLoader;

import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.util.BabyCameraManager;

import java.util.ArrayList;

public class PhotoGalleryGroupCursorLoader extends CursorLoader {

    /**
     * Within each group min(_id) yields the smallest photo id, next to the group key.
     */
    private static String[] PROJECTION = new String[] {
            "min(_id)", "created_time_index", "_id"
    };
    
    private String cameraSelection = "camera_uid=?";
    private String[] selectionArgs;
    private String photoTypeSelection;
    private String currentCameraUid = "";

    private Context context;

    public PhotoGalleryGroupCursorLoader(Context context, String uid) {
        super(context);

        // With no uid the first camera is used, so at least one camera must exist or get(0)
        // throws.
        if (uid == null) {
            ArrayList<LollipopContent.BabyCamera> cameras = BabyCameraManager.getInstance(context)
                    .getCameras();
            this.selectionArgs = new String[] {
                cameras.get(0).mUid
            };
            this.currentCameraUid = cameras.get(0).mUid;

        } else {
            this.selectionArgs = new String[] {
                uid
            };
            this.currentCameraUid = uid;
        }
        this.photoTypeSelection = "photo_type&4=4";

        this.context = context;

    }

    public void filterByPhotoType(int photoType) {
        this.photoTypeSelection = "photo_type&" + photoType + "=" + photoType;
        // Example: bit 8 gives "camera_uid=? and photo_type&8=8 GROUP BY created_time_index", and
        // the grouping clause travels inside the selection string.
        setSelection(cameraSelection + " and " + photoTypeSelection
                + " GROUP BY created_time_index");
        setSelectionArgs(selectionArgs);
        forceLoad();
    }

    public void setCameraUid(String uid) {
        // Null, empty or unchanged uids are ignored, so no reload happens for the current camera.
        if ((uid != null) && (uid.length() > 0) && (!this.currentCameraUid.equals(uid))) {
            this.currentCameraUid = uid;
            this.selectionArgs = new String[] {
                this.currentCameraUid
            };

            String[] args = this.selectionArgs;

            args[0] = this.currentCameraUid;

            setSelection(cameraSelection + " and " + photoTypeSelection
                    + " GROUP BY created_time_index");
            setSelectionArgs(args);
            forceLoad();
        }
    }

    @Override
    protected Cursor onLoadInBackground() {

        return queryGroups();
    }

    protected Cursor queryGroups() {
        // A selection set earlier by filterByPhotoType or setCameraUid is kept, and the grouped
        // defaults are used only when none has been set.
        if (getSelection() == null || getSelection().length() == 0) {
            setSelection(cameraSelection + " and " + photoTypeSelection
                    + " GROUP BY created_time_index");
            setSelectionArgs(selectionArgs);
        }
        setProjection(PROJECTION);
		setUri(LollipopContent.BabyPhoto.PHOTO_URI);

        // The groups come back ordered by created_time, oldest first.
        String sortKey = "created_time asc";

        setSortOrder(sortKey);

        return super.loadInBackground();
    }

}
