/*
 * Holds the selected baby and album for a timeline screen and loads that screen's data through the
 * injected repositories. fetchAll must finish first: it fetches albums, runs FetchAllBlock on IO,
 * then selects the album matching the last opened id and that album's baby. fetchPelvoFenDataList
 * and appendHighlightData read currentBaby and currentAlbum, which throw if no selection has been
 * made yet.
 */
package app.viewmodel2

import androidx.lifecycle.ViewModel
import app.manager.ParsePrimaryUserManager
import app.manager.StoryUploadTaskManager
import app.repository.AlbumRepository
import app.repository.BabyRepository
import app.repository.CameraPreferences
import app.repository.PelvoFenFetchJob
import app.util.createDateFormat
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.data.ui.AlbumData
import com.teltavio.lollipop.data.ui.PelvoFenData
import java.text.ParseException
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PelvoTraViewModel(
    val dataSource: BabyRepository,
    val babyRepository: ParsePrimaryUserManager,
    val albumRepository: AlbumRepository,
    val session: CameraPreferences,
    val storyRepository: StoryUploadTaskManager
) : ViewModel() {

    val logTag: String              = "PelvoTraViewModel"
    private  val               imageLoadingObserverMap: MutableMap<String, Boolean> = ConcurrentHashMap<String, Boolean>()

    val currentBaby: Baby get() = currentSelectedBaby
    val currentAlbum: AlbumData get() = currentSelectedAlbum

    val babyList: ArrayList<Baby> = ArrayList()
    private lateinit var currentSelectedBaby: Baby
    private lateinit var currentSelectedAlbum: AlbumData


    suspend fun fetchAll() {

        // Albums are fetched before FetchAllBlock runs, and the selection step below reads
        // getAlbums only after both have completed.
        albumRepository.fetchAlbums()

        withContext(Dispatchers.IO) {

            FetchAllBlock(this@PelvoTraViewModel).run()

        }

        // 當前相簿
        albumRepository.getAlbums().find { album ->
            album.objectId == session.lastOpenedAlbumId
        }?.apply {
            // If no album matches lastOpenedAlbumId, neither selection changes. If the album's
            // babyObjectId is not in babyList, the baby selection keeps its previous value.
            currentSelectedAlbum = this
            // update 當前寶寶為相簿所屬寶寶
            val i = babyList.find { baby: Baby ->
                baby.objectId == this.babyObjectId
            }
            i?.apply {
                currentSelectedBaby = this
            }
        }

    }

    /*
        按照Story Date取得StoryHighlightData
    */
    suspend fun fetchPelvoFenDataList(month: AlbumData.StoryMonthData): List<PelvoFenData> {

        // Holds the reference date passed to PelvoFenFetchJob. The branches below set it to the
        // parsed birthday or due day, or to the current time.
        val calendar: Calendar = Calendar.getInstance().apply { timeInMillis = 0L }

        val d = "yyyy-MM-dd"
        // The stored date is parsed as a UTC calendar day; for example, 2020-03-05 becomes
        // midnight UTC of that day.
        val dateUTCFormat = d.createDateFormat().apply { timeZone = TimeZone.getTimeZone("UTC") }
        val dateFormat    = "MMMM dd, yyyy".createDateFormat().apply { timeZone = TimeZone.getDefault() }

        // birthday 或是 due day 的毫秒單位; 兩者皆空時使用目前時間
        val babyBirthday = if (currentBaby.babyBirthday.isNotEmpty()) currentBaby.babyBirthday
        else currentBaby.babyDueDay
        if (babyBirthday.isNullOrEmpty()) {
            calendar.timeInMillis = Calendar.getInstance().timeInMillis
        } else {
            try {
                dateUTCFormat.parse(babyBirthday)?.also {
                    calendar.time = it
                }
            } catch (e: ParseException) {
                calendar.timeInMillis = Calendar.getInstance().timeInMillis
                e.printStackTrace()
            }
        }

        val objectId = currentAlbum.objectId
        val timeInMillis = calendar.timeInMillis
        val pelvoFenDataList = withContext(Dispatchers.IO) {
            PelvoFenFetchJob(
                albumRepository, month,
                objectId, timeInMillis
            ).run()
        }

        // The result is copied and sorted newest first by story date, the same order that
        // AppendHighlightCoroutine produces.
        return ArrayList(pelvoFenDataList).sortedWith(HighlightStoryDateComparator())

    }

    /** Adds the highlights of stories still uploading (temporary days) to a timeline page. */
    suspend fun appendHighlightData(current: List<PelvoFenData>): List<PelvoFenData> =
        withContext(Dispatchers.IO) { AppendHighlightCoroutine(current, this@PelvoTraViewModel).run() }

    private class HighlightStoryDateComparator : Comparator<PelvoFenData> {
        override fun compare(o1: PelvoFenData, o2: PelvoFenData): Int {
            // Reversed arguments give descending order, so a story at 2000 ms sorts ahead of one
            // at 1000 ms.
            return compareValues(o2.storyDateInMillis, o1.storyDateInMillis)
        }
    }

}
