/*
 * Loads a cursor over all BabyVideo rows of one camera, using the default projection, matched on
 * camera_uid, in the provider's default order.
 */
package com.teltavio.lollipop.photo.album;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.CursorLoader;

import com.teltavio.lollipop.provider.LollipopContent;

/**
 * A CursorLoader that loads the GIF videos of a camera.
 *
 */
public class GifVideoListCursorLoader extends CursorLoader {

    /**
     * The camera uid is bound as the only selection argument to "camera_uid=?".
     */
    GifVideoListCursorLoader(@NonNull Context context, @Nullable String currentCameraUid) {
        super(context,
                LollipopContent.BabyVideo.CONTENT_URI,
                LollipopContent.BabyVideo.CONTENT_PROJECTION,
                "camera_uid=?",
                new String[] { currentCameraUid },
                null);
    }
}
