/*
 * Holds the state of a baby-photo search. When a feature array is supplied, it starts the search
 * over the given album map and exposes the results and a loading flag through LiveData. It also
 * carries a selected-photo count and labels photos with per-date head indices by the same matching
 * as the add-photos view model, keyed on a numeric year-month-day date.
 */
package app.listeners

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.teltavio.lollipop.babyalbum.MediaStoreImage
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchBabyPhotosViewModel(app: Application,
                   albumImages : Map<String, List<MediaStoreImage>>,
                                                  feats : FloatArray?
) : AndroidViewModel(app) {

    val headRepository = PhotoInferRepository()

    val albumImages : MutableLiveData<Map<String, List<MediaStoreImage>>> = MutableLiveData()
    val loading : MutableLiveData<Boolean> = MutableLiveData()
    var selectedCount : Int = 0
    val featureProcessor = FaceModelInstaller(app, FaceModelInstaller.FaceModel.Embedding)

    /**
     * Inside init, albumImages names the constructor map, not the LiveData property, so the search
     * reads the passed album. A null feats starts no search.
     */
    init {
        feats?.let {
            viewModelScope.launch { // main thread: the search sets its LiveData here; its batches run on Default
                searchBabyImages(this, albumImages, it)
            }
        }
    }

    suspend fun updateImageHeadIndices(entries : MutableList<MediaStoreImage>) : Boolean {
        val featMap = LinkedHashMap< String, MutableMap< Int, FloatArray> >()
        val feaIdxMap = LinkedHashMap< String, Int>()
        var headIdx2 : Int = 0
        val totalIdx = entries.size
        for (i in 0 until totalIdx) {
            // The path is taken from the Embedding installer's similarityPath property.
            val headFea = headRepository.findSimilarity(featureProcessor.similarityPath, entries[i].path)

            val dateStr = formatDateKey(entries[i].captureTime)
            var headMap : MutableMap< Int, FloatArray > = featMap.getOrDefault(dateStr, LinkedHashMap())
            val feaIdx = feaIdxMap.getOrDefault(dateStr, 0)
            // Features are compared only within one date key. If none matches, the new feature is
            // stored under that date's running counter, which counts every photo of the date, so
            // indices can skip numbers.
            val found = headMap.any {
                headIdx2 = it.key
                // Only the comparison runs on IO.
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

            // The result is written into the caller's list, so the passed entries carry their
            // indices after the call.
            entries[i].headIdx = headIdx2
        }
        for (x in entries) {
            formatDateKey(x.captureTime)
        }

        return true
    }

    /**
     * Uses the default time zone, so grouping follows the local calendar day.
     */
    fun formatDateKey(date: Long): String {
        return SimpleDateFormat("yyyy MM dd", Locale.getDefault()).format(date)
    }
}
