package com.teltavio.lollipop.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.teltavio.lollipop.provider.LollipopContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.manager.ContextHolder;

/**
 * The older screens' view of the stored cameras, and the trimming of a camera's stored photos or
 * videos to what the server still keeps.
 */
public class BabyCameraManager {

    private static BabyCameraManager instance;

    private final ContextHolder store;

    private BabyCameraManager(ContextHolder store) {
        this.store = store;
    }

    /** The one manager; the stored cameras come from the app's ContextHolder. */
    public static synchronized BabyCameraManager getInstance(Context context) {
        if (instance == null) {
            instance = new BabyCameraManager(ContextHolder.getInstance(context));
        }
        return instance;
    }

    /** "?,?,?" for count 3: the placeholders of an SQL "IN (...)" list. */
    public static String makePlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /** The cameras stored in the content provider, in provider order. */
    public ArrayList<LollipopContent.BabyCamera> getCameras() {
        return new ArrayList<>(store.getCameraList());
    }

    public ArrayList<LollipopContent.BabyCamera> getBabyCameras() {
        return getCameras();
    }

    /**
     * The uids of the cameras that have rows in the table at contentUri (baby photos or baby
     * videos), each once. Only for these does the server's oldest time need asking.
     */
    public List<String> getPendingCameraUids(Uri contentUri) {
        List<String> uids = new ArrayList<>();
        ContentResolver resolver = store.context.getContentResolver();
        Cursor cursor = resolver.query(contentUri, new String[] {"camera_uid"}, null, null, null);
        if (cursor == null) {
            return uids;
        }
        try {
            while (cursor.moveToNext()) {
                String uid = cursor.getString(0);
                if (uid != null && !uids.contains(uid)) {
                    uids.add(uid);
                }
            }
        } finally {
            cursor.close();
        }
        return uids;
    }

    public List<String> getObjectIds(Uri contentUri) {
        return getPendingCameraUids(contentUri);
    }

    /**
     * oldestTimes maps a camera uid to the creation time of the oldest item the server still
     * keeps for it. The stored rows of that camera at contentUri made before that time are gone
     * from the server, so they are deleted here.
     */
    public void saveOldestTimes(Uri contentUri, Map<String, Long> oldestTimes) {
        ContentResolver resolver = store.context.getContentResolver();
        for (Map.Entry<String, Long> entry : oldestTimes.entrySet()) {
            resolver.delete(contentUri, "camera_uid=? and created_time<?",
                    new String[] {entry.getKey(), String.valueOf(entry.getValue())});
        }
    }

    public void updateOldest(Uri contentUri, Map<String, Long> oldestObjects) {
        saveOldestTimes(contentUri, oldestObjects);
    }
}
