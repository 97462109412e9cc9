package util

import android.content.Context
import java.io.File

/**
 * Numbered temporary-cache folders under the app's cache directory, emptied at app start.
 */
object CacheCleaner {
    @JvmStatic
    fun getDir(context: Context, index: Int): File = File(context.cacheDir, "temp_cache_$index")

    /** Deletes everything inside dir; the folder itself stays. A missing folder is left alone. */
    @JvmStatic
    fun clean(dir: File) {
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
