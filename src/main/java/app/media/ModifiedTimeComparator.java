/*
 * Raw Comparator over File objects by lastModified, used by EventCacheCleaner to sort the cache
 * directory; elements that are not Files throw ClassCastException.
 */
package app.media;

import android.annotation.TargetApi;

import java.io.File;
import java.util.Comparator;

/** Orders files newest first. */
public final class ModifiedTimeComparator implements Comparator {
    @Override
    @TargetApi(19)
    public final int compare(Object first, Object second) {
        return Long.compare(((File) second).lastModified(), ((File) first).lastModified());
    }
}
