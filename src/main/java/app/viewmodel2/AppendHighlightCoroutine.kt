/*
 * Merges stories that are still uploading into an existing timeline. Stories of the current album
 * that have reached STEP_TAG_CREATED are grouped by story date, and each date not already on the
 * timeline becomes a new PelvoFenData entry. The result is a new list sorted newest first, and the
 * input list stays unchanged.
 */
package app.viewmodel2

import app.media.DateTracker
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.data.ui.AlbumData
import com.teltavio.lollipop.data.ui.PelvoFenData
import com.teltavio.lollipop.data.ui.StoryUploadMedia

class AppendHighlightCoroutine(
    private val currentDataList: List<PelvoFenData>,
    private val viewModel: PelvoTraViewModel
) {

    suspend fun run(): List<PelvoFenData> {

        val resultList = ArrayList(currentDataList)
        val dateTracker: DateTracker = DateTracker()
        val currentBaby: Baby = viewModel.currentBaby
        // DateTracker receives the birthday string, or the due day when the birthday is empty. Its
        // timeMillis later decides whether a story date is a pre-date.
        dateTracker.setServerDate(
            if (currentBaby.babyBirthday.isNotEmpty())
                currentBaby.babyBirthday
            else currentBaby.babyDueDay
        )

        // 只讀取當前Album可以讀取到的Story
        val currentAlbum: AlbumData = viewModel.currentAlbum
        val storyUploadMediaList: List<StoryUploadMedia>
        = viewModel.storyRepository.loadStoryUploadMediaList(currentAlbum.objectId).filter { ite ->
            ite.processStep == StoryUploadMedia.ProcessStep.STEP_TAG_CREATED
        }

        // Keys are exact millisecond values, so two uploads share a group only when their
        // storyDateInMillis values are identical.
        val groupMap: MutableMap<Long, MutableList<StoryUploadMedia>> = mutableMapOf()
        storyUploadMediaList.forEach { uploadMedia ->
            groupMap.getOrPut(uploadMedia.storyDateInMillis) {
                ArrayList()
            }.add(uploadMedia)
        }

        groupMap.forEach { (key, value) ->
            val dateStoryFound = currentDataList.find { ite ->
                ite.storyDateInMillis == key
            }
            // Dates already on the timeline are skipped entirely, so their uploading media are
            // never merged into the existing entry.
            if (dateStoryFound == null) {
                val iStoryDateInMillis = key
                val iIsPreDate = key < dateTracker.timeMillis
                val rMediaList: MutableList<PelvoFenData.Media> = ArrayList()
                value.forEach media@ { ite: StoryUploadMedia ->
                    val sImageOverlayTagsText = ite.tagList.firstOrNull() ?: ""
                    val sImageThumbnailUrl: String = ite.thumbnailImageFileInfo.imagePreviewUrl
                    PelvoFenData.Media("", sImageOverlayTagsText, 0, "", sImageThumbnailUrl).let(rMediaList::add)
                }
                PelvoFenData(
                    "",
                    "",
                    "",
                    iStoryDateInMillis,
                    iIsPreDate,
                    rMediaList,
                    true
                ).let(resultList::add)
            }
        }

        // 排序
        resultList.sortWith(TimelineStoryDateComparator())

        // 僅取得字串表示，不輸出
        resultList.forEach { i ->
            viewModel.logTag
            i.toString()
        }

        return resultList.toList()
    }

    private class TimelineStoryDateComparator : Comparator<PelvoFenData> {
        override fun compare(o1: PelvoFenData, o2: PelvoFenData): Int {
            // The arguments are swapped so that larger millisecond values sort first; for example,
            // 2000 comes before 1000.
            return compareValues(o2.storyDateInMillis, o1.storyDateInMillis)
        }
    }
}
