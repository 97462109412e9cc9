/*
 * Background thread that scans EventCacheRegistry.cacheDir and keeps only the newest files named
 * as 1 to 256 letters or digits plus .event_cache. It registers those files in the shared cache
 * map under cacheLock and deletes the older matches. cacheDir must be set before the thread
 * starts.
 */
package app.media;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

public final class EventCacheCleaner extends Thread {
    @Override
    public final void run() {
        int i = 0;
        File[] listFiles = EventCacheRegistry.cacheDir.listFiles();
        Arrays.sort(listFiles, new ModifiedTimeComparator());
        for (File file : listFiles) {
            if (Pattern.compile("[a-zA-Z0-9]{1,256}\\.event_cache").matcher(file.getName()).matches()) {
                String[] split = file.getName().split("\\.");
                if (split.length == 2) {
                    // Files are sorted newest first, so with 12 matches the first 10 are
                    // registered by name prefix and the two oldest are deleted; non-matching files
                    // are left alone.
                    if (i >= 10) {
                        file.delete();
                    } else {
                        synchronized (EventCacheRegistry.cacheLock) {
                            EventCacheRegistry.cache.put(split[0], new EventCacheRegistry.CacheEntry());
                        }
                        i++;
                    }
                }
            }
        }
        HashMap<String, EventCacheRegistry.CacheEntry> cache = EventCacheRegistry.cache;
    }
}
