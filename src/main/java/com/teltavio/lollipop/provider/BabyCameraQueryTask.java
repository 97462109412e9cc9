/*
 * Loads baby camera rows from the content provider on a background thread and returns them as a
 * list. The current user comes from the Koin-provided ParsePrimaryUserManager, and that user's
 * object id filters the user_uid column. The result is null when no user is signed in.
 */
package com.teltavio.lollipop.provider;

import android.content.Context;
import android.database.Cursor;

import app.manager.ParsePrimaryUserManager;
import app.media.BackgroundTask;
import org.koin.java.KoinJavaComponent;

import com.teltavio.lollipop.data.ParsePrimaryUser;

import java.util.ArrayList;

public class BabyCameraQueryTask extends BackgroundTask {

    /**
     * Resolved from Koin when the task is constructed; doInBackground reads the current user from
     * it when it runs.
     */
    public ParsePrimaryUserManager session = (ParsePrimaryUserManager) KoinJavaComponent.get(ParsePrimaryUserManager.class, null,
            null);

    public final Context context;
    /**
     * Final and set only in the one constructor shown, so the switch below always takes case 2.
     */
    public final int mode;

    public BabyCameraQueryTask(Context context, CallbackHolder callback) {
        super(callback);
        this.context = context;
        // cameras shared with the current user
        this.mode = 2;
    }

	@Override
    public final Object doInBackground(Object[] params) {

        ArrayList<LollipopContent.BabyCamera> array = new ArrayList<LollipopContent.BabyCamera>();

        ParsePrimaryUser user = session.getCurrentUser();

        // Returning null here, rather than an empty list, lets a caller tell "no signed-in user"
        // apart from "a user with no matching cameras".
        if (user != null) {
            String selection = null;
            switch (mode) {
            case 1: // cameras owned by the current user
                selection = new StringBuilder("user_uid=\"").append(user.getObjectId()).append("\"")
                        .toString();
                break;
            case 2: // cameras owned by other users
                selection = new StringBuilder("user_uid!=\"").append(user.getObjectId()).append("\"")
                        .toString();
                break;
            default:
                break;
            }
            
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(LollipopContent.BabyCamera.sCameraUri,
                        LollipopContent.BabyCamera.COLUMNS, selection, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        array.add((LollipopContent.BabyCamera) LollipopContent.fromCursor(cursor,
                                LollipopContent.BabyCamera.class));
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) cursor.close();
            } finally {
                // Closes the cursor if an exception left it open before the close inside the try
                // block ran.
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }

        } else {
            array = null;
        }
        
        return array;
	}
}
