package com.teltavio.lollipop.utils;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.media.StorageDirs;

/**
 * Where the app keeps videos: the folder saved videos go to, and the video path last used for each
 * event (kept while the process lives), so an event opened again plays the same file.
 */
public final class AppPathUtils {
    private static final Map<String, String> cachedVideoPaths = new ConcurrentHashMap<>();

    private AppPathUtils() {
    }

    /** The video path remembered for the event, or null. */
    public static String getCachedVideoPath(String eventUid) {
        return eventUid == null ? null : cachedVideoPaths.get(eventUid);
    }

    /** Remembers the event's video path; a null or empty path is not kept. */
    public static void cacheVideoPath(String eventUid, String path) {
        if (eventUid != null && path != null && !path.isEmpty()) {
            cachedVideoPaths.put(eventUid, path);
        }
    }

    /** The folder saved videos are written to (Downloads/Lollipop). */
    public static String getStoragePath(Context context) {
        return StorageDirs.getLollipopDir().getAbsolutePath();
    }
}
