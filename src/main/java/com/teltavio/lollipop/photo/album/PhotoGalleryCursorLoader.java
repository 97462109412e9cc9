/*
 * Loads one camera's photos whose type has a given bit set, oldest first, from the photo provider.
 * The selection joins a bound camera clause with a bitmask clause. filterByPhotoType and
 * setCameraUid rebuild that selection and force a reload, while queryPhotos supplies it on a first
 * load that has none.
 */
package com.teltavio.lollipop.photo.album;

import android.content.Context;
import android.database.Cursor;
import androidx.loader.content.CursorLoader;

import com.teltavio.lollipop.provider.LollipopContent;
import com.teltavio.lollipop.util.BabyCameraManager;

import java.util.ArrayList;

public class PhotoGalleryCursorLoader extends CursorLoader {

	private String cameraSelection = "camera_uid=?";
	private String[] selectionArgs;
	private String photoTypeSelection;
	private String currentCameraUid = "";

	private Context context;

	public PhotoGalleryCursorLoader(Context context, String uid) {
		super(context);

		// With no uid the first camera from BabyCameraManager is used, so at least one camera must
		// exist or get(0) throws.
		if (uid == null) {
			ArrayList<LollipopContent.BabyCamera> cameras = BabyCameraManager
					.getInstance(context).getCameras();
			this.selectionArgs = new String[] { cameras.get(0).mUid };
			this.currentCameraUid = cameras.get(0).mUid;

		} else {
			this.selectionArgs = new String[] { uid };
			this.currentCameraUid = uid;
		}
		// The default filter matches rows whose type has bit 4 set, until filterByPhotoType
		// replaces it.
		this.photoTypeSelection = "photo_type&4=4";

		this.context = context;

	}

	public void filterByPhotoType(int photoType) {
		// Example: 8 gives "photo_type&8=8", matching types 8, 12 or 24 but not 4. The number goes
		// into the SQL text, while the camera uid stays a bound argument.
		this.photoTypeSelection = "photo_type&" + photoType + "=" + photoType;
		setSelection(cameraSelection + " and " + photoTypeSelection);
		setSelectionArgs(selectionArgs);
		forceLoad();
	}

	public void setCameraUid(String uid) {
		// Null, empty or unchanged uids are ignored, so selecting the same camera again causes no
		// reload.
		if ((uid != null) && (uid.length() > 0)
				&& (!this.currentCameraUid.equals(uid))) {
			this.currentCameraUid = uid;
			this.selectionArgs = new String[] { this.currentCameraUid };

			String[] args = this.selectionArgs;

			args[0] = this.currentCameraUid;

			setSelection(cameraSelection + " and " + photoTypeSelection);
			setSelectionArgs(args);
			forceLoad();
		}
	}

	@Override
	protected Cursor onLoadInBackground() {

		return queryPhotos();
	}

	protected Cursor queryPhotos() {
		// A selection already set by filterByPhotoType or setCameraUid is kept, and the defaults
		// are used only when none has been set.
		if (getSelection() == null || getSelection().length() == 0) {
			setSelection(cameraSelection + " and " + photoTypeSelection);
			setSelectionArgs(selectionArgs);
		}
		setProjection(LollipopContent.BabyPhoto.PROJECTION);
		setUri(LollipopContent.BabyPhoto.PHOTO_URI);

		String sortKey = "created_time asc";

		setSortOrder(sortKey);

		return super.loadInBackground();
	}

}
