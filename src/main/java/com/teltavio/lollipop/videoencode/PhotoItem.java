package com.teltavio.lollipop.videoencode;

import android.view.View;

import com.teltavio.lollipop.provider.LollipopContent;

/**
 * A photo chosen for a gif video: its baby_photo row id (-1 for a picture picked from the phone),
 * the uri it is shown from, its creation time, and the album cell that
 * shows it as selected.
 */
public class PhotoItem {

    private final long id;
    private final String path;
    private final long timestamp;
    private View view;

    /** localPath and faceJson (the row's face data; null when unknown) are not kept: nothing reads them. */
    public PhotoItem(long id, String path, String localPath, String faceJson, long timestamp) {
        this.id = id;
        this.path = path;
        this.timestamp = timestamp;
    }

    /** The item of a stored photo; position is the album cell it was picked from, not kept. */
    public static PhotoItem fromPhoto(LollipopContent.BabyPhoto photo, int position) {
        return new PhotoItem(photo.id, photo.photoUrl, photo.thumbnailUrl, null, photo.createdTime);
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
