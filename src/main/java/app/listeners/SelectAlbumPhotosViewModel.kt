/*
 * Reads images from the device MediaStore that were modified on or after a fixed date, newest
 * first, and publishes them grouped under a day label through imagesByDate. Loading starts in
 * init, so constructing the view model triggers the query. loadImages runs queryImages off the
 * main thread, buckets each MediaStoreImage by its formatted capture day, and posts the finished
 * map in one step. selectedCount is not read or written here.
 */
package app.listeners

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import android.content.ContentUris
import android.provider.MediaStore
import com.teltavio.lollipop.babyalbum.MediaStoreImage
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class SelectAlbumPhotosViewModel(app: Application) : AndroidViewModel(app) {
    // Map of photos grouped by date
    val imagesByDate = MutableLiveData<Map<String, List<MediaStoreImage>>>()
    var selectedCount = 0

    init {
        loadImages()
    }

    /**
     * Truncates a timestamp to local midnight in the default time zone. For example, 15:30:12.400
     * on some day returns that same day at 00:00:00.000. A fresh Calendar is used, and every field
     * below the day is set explicitly.
     */
    private fun startOfDayMillis(captureTime: Long): Long {
        val cal = Calendar.getInstance().apply { timeInMillis = captureTime }
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)
        return Calendar.getInstance().apply {
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month)
            set(Calendar.DAY_OF_MONTH, day)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    private suspend fun queryImages(): MutableList<MediaStoreImage> {
        val images = mutableListOf<MediaStoreImage>()
        withContext(Dispatchers.IO) {
            val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.DATA
            )
            // projection[2] is DATE_MODIFIED, so rows come newest first.
            val sortOrder = "${projection[2]} DESC"
            val baseDateTime = "22.10.2008"
            val format = SimpleDateFormat("dd.MM.yyyy")
            // DATE_MODIFIED is stored in seconds, so the parsed date is converted from
            // milliseconds to seconds before it is compared. The parse uses the default time zone.
            // If parse yields null, the bound falls back to 0, the epoch.
            val baseDateMicroSec =
                TimeUnit.MILLISECONDS.toSeconds(format.parse(baseDateTime)?.time ?: 0)
            val selection = "${projection[2]} >= ?"
            // Binds that seconds value to the single ? placeholder in the selection.
            val selectionArgs = arrayOf("$baseDateMicroSec")

            // A null cursor leaves the list empty, and use closes the cursor even if reading
            // throws.
            getApplication<Application>().contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder
            )?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val dateModifiedColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)
                val displayNameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                val dataColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA)
                val totalCount = cursor.count

                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idColumn)
                    // Date modified is in second, need to convert to millisecond
                    val captureTime = TimeUnit.SECONDS.toMillis(cursor.getLong(dateModifiedColumn))
                    val displayName = cursor.getString(displayNameColumn)
                    val imageData = cursor.getString(dataColumn)
                    val contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                    // createdDate holds the day start in milliseconds, while captureTime keeps the
                    // exact modification time.
                    val createdDate = startOfDayMillis(captureTime)
                    val image = MediaStoreImage(
                        id,
                        displayName,
                        captureTime,
                        createdDate,
                        contentUri,
                        imageData,
                        -1,
                        false
                    )
                    images += image
                }
            }
        }
        return images
    }

    /**
     * mutableMapOf keeps insertion order, and queryImages returns rows newest first, so the day
     * groups also come out newest first. postValue is required because this coroutine runs on
     * Dispatchers.IO and not on the main thread.
     */
    fun loadImages() {
        viewModelScope.launch(Dispatchers.IO) {
            val groupedImages = mutableMapOf<String, MutableList<MediaStoreImage>>()
            queryImages().forEach {
                // The key is a locale-dependent label such as "Mar 05, 2021", so two images share
                // a group only when their labels match.
                val date = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
                    .format(it.captureTime)
                // On the first image of a day, a new list is created and then stored back under
                // that key. Later images for that day append to the same list.
                val images = groupedImages.getOrDefault(date, mutableListOf())
                images.add(it)
                groupedImages[date] = images
            }
            imagesByDate.postValue(groupedImages)
        }
    }
}
