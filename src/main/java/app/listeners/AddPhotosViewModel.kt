/*
 * Assigns each photo a head index by grouping photos on their capture date and matching each
 * photo's similarity feature against the features already kept for that date. It also keeps
 * per-date counters that callers raise or lower. updateImageHeadIndices writes headIdx into the
 * passed entries in place, so callers read the results from that same list.
 */
package app.listeners

import android.app.Application
import com.teltavio.lollipop.babyalbum.MediaStoreImage
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddPhotosViewModel(app: Application) : SelectAlbumPhotosViewModel(app) {

    val headRepository = PhotoInferRepository()
    val similarityProcessor = FaceModelInstaller(app, FaceModelInstaller.FaceModel.Similarity)

    val imagesByDate2 = LinkedHashMap<String, Int>()
    /** 日期數量：dateKey -> count */
    val dateCounts = LinkedHashMap<String, Int>()

    // The add-photos screen observes the grouped photos and reloads them by these names
    val imagesLiveData get() = imagesByDate
    fun refresh() = loadImages()

    /** 變更日期數量 */
    fun adjustDateCount(dateKey: String, increment: Boolean) {
        // A date with no entry starts at 0, so a first decrement stores -1 rather than failing.
        var countValue = dateCounts.getOrDefault(dateKey, 0)
        if (increment) {
            countValue++
            dateCounts[dateKey] = countValue
        } else {
            countValue--
            dateCounts[dateKey] = countValue
        }
    }

    /**
     * Entries are handled in list order, and each date's stored features are searched in insertion
     * order. For one day with photos A, B and C where only B matches A, A gets 0, B gets 0 and C
     * gets 2, because the date's counter advances for every photo, matched or not.
     */
    suspend fun updateImageHeadIndices(entries : MutableList<MediaStoreImage>) : Boolean {
        val featMap = LinkedHashMap< String, MutableMap< Int, FloatArray> >()
        val feaIdxMap = LinkedHashMap< String, Int>()
        var headIdx2 : Int = 0
        val totalIdx = entries.size
        for (i in 0 until totalIdx) {
            val headFea = headRepository.findSimilarity(similarityProcessor.similarityPath, entries[i].path)

            val dateStr = formatDateLabel(entries[i].captureTime)
            var headMap : MutableMap< Int, FloatArray > = featMap.getOrDefault(dateStr, LinkedHashMap())
            val feaIdx = feaIdxMap.getOrDefault(dateStr, 0)
            // headIdx2 is set to each key before its comparison, so when any stops on a match it
            // holds the matching key; an empty map yields false at once.
            val found = headMap.any {
                headIdx2 = it.key
                // Only the comparison is moved to IO; the feature lookup above runs on the
                // caller's dispatcher.
                withContext(Dispatchers.IO) {
                    compareSimilarity(headFea, it.value)
                }
            }
            if (!found) {
                headMap[feaIdx] = headFea
                headMap.apply {
                    headIdx2 = feaIdx
                }
            }
            featMap[dateStr] = headMap
            feaIdxMap[dateStr] = feaIdx + 1

            entries[i].headIdx = headIdx2
        }
        for (x in entries) {
            formatDateLabel(x.captureTime)
        }

        return true
    }

    private fun formatDateLabel(date: Long): String {
        // Formats in the default time zone and locale, so photos group by local calendar day.
        return SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(date)
    }
}
