/*
 * Searches the album images for faces that match a given embedding and publishes the matches
 * grouped under readable date labels. The flattened images are capped at 500 and cut into batches
 * that are searched in parallel on Dispatchers.Default. The indices returned for each batch pick
 * out its matches. Matches are regrouped by date key, counted into selectedCount, sorted and
 * relabelled, and then set on albumImages.
 */
package app.listeners

import com.teltavio.lollipop.babyalbum.MediaStoreImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Comparator
import java.util.Locale
import java.util.TreeMap

suspend fun SearchBabyPhotosViewModel.searchBabyImages(
    scope: CoroutineScope,
    albumImagesByDate: Map<String, List<MediaStoreImage>>,
    selectedEmbedding: FloatArray
) {
        loading.value = true

        val maxTemplateImages = 500
        // Number of batches the images are split into for parallel searching
        val totalImageCount = 15
        val flatImages = ArrayList<MediaStoreImage>().apply {
            albumImagesByDate.values.forEach { addAll(it) }
        }
        // Only the first 500 images, in map iteration order, are searched.
        val allImages = if (flatImages.size > maxTemplateImages) {
            flatImages.subList(0, maxTemplateImages)
        } else {
            flatImages
        }

        val splitImages = ArrayList<List<MediaStoreImage>>()
        var start = 0
        // Example: 500 images give a step of 33, so the loop makes 15 batches of 33 and the
        // remaining 5 images form a 16th batch. With fewer than 15 images the step is forced to 1.
        val step = (allImages.size / totalImageCount).coerceAtLeast(1)

        while (start + step <= allImages.size) {
            splitImages.add(allImages.subList(start, start + step))
            start += step
        }

        // The tail batch is always added, so it is empty when the image count divides evenly by
        // step.
        splitImages.add(
            allImages.subList(
                start,
                allImages.size
            )
        )

        val deferredResults = ArrayList<Deferred<List<MediaStoreImage>>>()
        for (i in splitImages.indices) {
            val deferred = scope.async(Dispatchers.Default) {
                val paths = splitImages[i].map { it.path }.toTypedArray()
                val indices =
                    headRepository.searchBabyImages(
                        featureProcessor.detectorPath,
                        featureProcessor.recognizerPath,
                        paths,
                        selectedEmbedding
                    )
                val results = ArrayList<MediaStoreImage>()
                // The indices are positions within this batch's paths array and are mapped back
                // into the same batch. Each matched image is flagged isSelected.
                for (idx in indices) {
                    val image = splitImages[i][idx]
                    image.isSelected = true
                    results.add(image)
                }
                results
            }
            deferredResults.add(deferred)
        }

        // awaitAll keeps the results in batch order and fails if any one search fails.
        val taskResults = deferredResults.awaitAll()
        val mItems = LinkedHashMap<String, MutableList<MediaStoreImage>>()
        for (results in taskResults) {
            for (image in results) {
                val key = formatDateKey(image.captureTime)
                val temp = mItems.getOrDefault(key, ArrayList())
                temp.add(image)
                mItems[key] = temp
            }
        }

        for (entry in mItems) {
            selectedCount += entry.value.size
        }

        loading.value = false

        val newItems = LinkedHashMap<String, List<MediaStoreImage>>()
        val dataTreeMap: TreeMap<String, MutableList<MediaStoreImage>> =
            TreeMap(Comparator.reverseOrder())
        dataTreeMap.putAll(mItems)

        dataTreeMap.forEach { (dateString, value) ->
            val formattedDateString: String = try {
                val formatter = SimpleDateFormat("yyyy MM dd", Locale.getDefault())
                val calendar = Calendar.getInstance()
                calendar.time = formatter.parse(dateString)!!

                SimpleDateFormat(
                    "MMM dd, yyyy",
                    Locale.getDefault()
                ).format(
                    calendar.timeInMillis
                )
            } catch (e: Exception) {
                // A key that does not parse is labelled with today's date instead.
                SimpleDateFormat(
                    "MMM dd, yyyy",
                    Locale.getDefault()
                ).format(
                    Calendar.getInstance().timeInMillis
                )
            }
            newItems[formattedDateString] = value
        }
        albumImages.value = newItems
}
