/*
 * Shared static state for event caches: a name-keyed map guarded by cacheLock, and the directory
 * EventCacheCleaner scans.
 */
package app.media;

import java.io.File;
import java.util.HashMap;

public final class EventCacheRegistry {
    public static final HashMap<String, CacheEntry> cache = new HashMap<>();
    public static Object cacheLock = new Object();
    public static File cacheDir = null;

    public static final class CacheEntry {
    }
}
