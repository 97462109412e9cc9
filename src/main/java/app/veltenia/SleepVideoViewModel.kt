/*
 * Loads a camera's records and sleep-state entries for one day from a start time, then lets the
 * user navigate through them. On creation it refreshes both repositories in parallel on the IO
 * dispatcher. It then queries the stored ranges, posts the results to records and sleeps, and
 * toggles loading around the work. nextEventTime and prevEventTime search sleeps from the current
 * position, using the state filters in prefs. seekTo turns the chosen time into a position plus a
 * record index and offset.
 */
package app.veltenia

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.data.Record
import com.teltavio.lollipop.data.VelteNia
import app.repository.CameraPreferences
import app.repository.RecordRepository
import app.repository.VelteNiaRepository
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SleepVideoViewModel(application: Application, savedStateHandle: SavedStateHandle)
    : AndroidViewModel(application) {

    // Arg cameraId is the camera whose data is loaded.
    val cameraId: String = savedStateHandle.get<String>("camera_id")
            ?: throw java.lang.IllegalArgumentException("missing camera id")
    // Arg timestamp is the point the video collection is loaded from.
    private var timestamp: Long = savedStateHandle.get<Long>("from")
            ?: throw java.lang.IllegalArgumentException("missing timestamp")

    /**
     * Each of these three is resolved on first access by casting the application to
     * LollipopApplication.
     */
    val prefs: CameraPreferences by lazy { (application as LollipopApplication).networkStore }

    private val sleepRepository: VelteNiaRepository by lazy {  (application as LollipopApplication).notificationStore }
    private val recordRepository: RecordRepository by lazy {  (application as LollipopApplication).settingsRepository }

    val records = MutableLiveData<List<Record>>()
    val sleeps = MutableLiveData<List<VelteNia>>()
    val position = MutableLiveData<Long>(timestamp)
    val inRecord = MutableLiveData<Boolean>(true)
    /**
     * Holds a record index and the millisecond offset into that record, or null when no loaded
     * record ends after the sought time.
     */
    val recordOffset = MutableLiveData<Pair<Int, Long>?>()

    val startTime: Long get() = timestamp

    fun onScrollChanged(timestamp: Long) = ScrollChangedCoroutine(this, timestamp).run()

    suspend fun onScrollIdle(timestamp: Long) = coroutineScope { scrollIdleCoroutine(timestamp, this) }

    val loading = MutableLiveData(false)
    val errorMessage = MutableLiveData<Int>()

    var stateJob: Job? = null
    var scrollJob: Job? = null
    @JvmField
    var dataJob: Job? = null

    fun nextState(): Job = viewModelScope.launch(Dispatchers.IO) { NextStateCoroutine(this@SleepVideoViewModel).run() }

    fun previousState(): Job = viewModelScope.launch { previousStateCoroutine() }

    init {
        viewModelScope.launch {
            try {
                loading.value = true
                withContext(Dispatchers.IO) {
                    // Get data from 5 min before timestamp (records only) up to 24 h after it
                    lateinit var r: List<Record>
                    // Both are assigned inside the async blocks and read only after awaitAll, so
                    // both are set by the time they are posted.
                    lateinit var s: List<VelteNia>
                    val fetchRecords = async {
                        recordRepository.refresh(cameraId)
                        r = recordRepository.recordDao
                                .getRecordsInRange(
                                        cameraId,
                                        timestamp - T5M,
                                        timestamp + DAY_MS)
                    }

                    val fetchSleeps = async {
                        sleepRepository.refresh(cameraId, System.currentTimeMillis())
                        s = sleepRepository.velteNiaDao
                                .getSleepDataInRange(
                                        cameraId,
                                        timestamp,
                                        timestamp + DAY_MS)
                    }
                    // If either fetch throws, the exception leaves withContext, nothing is posted,
                    // and the catch below takes it.
                    listOf(fetchRecords, fetchSleeps).awaitAll()

                    records.postValue(r)
                    sleeps.postValue(s)
                }

            } catch (ce: Throwable) {
                // Load errors are ignored; loading is reset below.
            }
            loading.value = false
        }
    }

    override fun onCleared() {
        stateJob?.cancel()
        scrollJob?.cancel()
        dataJob?.cancel()
    }

    /**
     * T1M steps past the current position, T5M pads the record query, and T10M is the gap under
     * which same-state entries are skipped.
     */
    companion object {
        private const val T1M  = 60000L
        private const val T5M  = 60000L * 5
        private const val T10M = 60000L * 10
        private const val DAY_MS = 86400000L
    }

    /**
     * @throws NoSuchElementException if not found
     */
    fun nextEventTime(): Long {
        // Searching from one minute ahead keeps an event at the current position from being found
        // again: position 600,000 gives pos 660,000.
        val pos = position.value!! + T1M

        // Walks sleeps in reverse and skips an entry whose timestamp is at most T10M beyond the
        // previous walked entry's with the same state; for example, sleep at 0 then sleep at
        // 300,000 skips the second.
        sleeps.value?.asReversed()?.let { list ->
            list.forEachIndexed { index, velteNia ->
                // Ignore data points that are too close
                if (index > 0 && list[index].timestamp - list[index - 1].timestamp <= T10M
                        && list[index].state == list[index - 1].state) {
                    return@forEachIndexed
                }

                // A match lies past pos and has a state whose filter is enabled in prefs.
                if (velteNia.timestamp > pos &&
                        ((prefs.isSleepVideoFilterAwake && velteNia.state == "awake") ||
                        (prefs.isSleepVideoFilterAsleep && velteNia.state == "sleep") ||
                        (prefs.isSleepVideoFilterAway && velteNia.state == "out_of_bed"))) {
                    return velteNia.timestamp
                }
            }
        }

        // This is reached when sleeps is null or empty, or when nothing matches;
        // NextStateCoroutine turns it into an error message.
        throw NoSuchElementException()
    }

    /**
     * @throws NoSuchElementException if not found
     */
    fun prevEventTime(): Long {
        val pos = position.value!! - T1M

        // Walks in stored order and compares each entry with the next one, using the same skip
        // rule, then returns the first match before pos.
        sleeps.value?.let { list ->
            list.forEachIndexed { index, velteNia ->
                // Ignore data points that are too close
                if (index < list.size - 1
                        && list[index].timestamp - list[index + 1].timestamp <= T10M
                        && list[index].state == list[index + 1].state) {
                    return@forEachIndexed
                }

                if (velteNia.timestamp < pos &&
                        ((prefs.isSleepVideoFilterAwake && velteNia.state == "awake") ||
                                (prefs.isSleepVideoFilterAsleep && velteNia.state == "sleep") ||
                                (prefs.isSleepVideoFilterAway && velteNia.state == "out_of_bed"))) {
                    return velteNia.timestamp
                }
            }
        }

        throw NoSuchElementException()
    }

    /**
     * Records are half-open: one at 10,000 lasting 5,000 covers 14,999 but not 15,000. With no
     * records loaded, the answer is false.
     */
    fun isInRecord(t: Long): Boolean =
            records.value?.any { r -> t >= r.timestamp && t < r.timestamp + r.duration } ?: false

    fun promptAppReview(onPrompt: () -> Unit) {
        // Check if we should prompt in-app review
        if (Firebase.remoteConfig.getBoolean("inApp_rating_enable")
                && !prefs.isAppReviewPromoted) {
            // Prompt app review once the screenshot count has reached 3
            val screenshotCount = prefs.getSleepVideoScreenshotCount()
            // The first three eligible calls only raise the count; later calls run onPrompt while
            // isAppReviewPromoted stays false.
            if (screenshotCount >= 3) {
                onPrompt()
            } else {
                prefs.setSleepVideoScreenshotCount(screenshotCount + 1)
            }
        }
    }

    fun seekTo(to: Long) {
        // The value is posted rather than set, so seekTo works from the IO thread that nextState
        // uses.
        position.postValue(to)
        // Uses the first record that ends after to. A record at 10,000 lasting 5,000 with to =
        // 12,000 gives offset 2,000, less the part its media item is clipped at the start (the
        // first from startTime, each later one from the previous record's end).
        recordOffset.postValue(records.value?.run {
            forEachIndexed { index, r ->
                if (r.timestamp + r.duration > to) {
                    val clipStart = if (index == 0) startTime else this[index - 1].timestamp + this[index - 1].duration
                    // maxOf drops the clip when the record starts after clipStart: with clipStart
                    // 11,000, a record at 10,000 and to = 12,000, the offset is 1,000.
                    return@run Pair(index, to - r.timestamp - maxOf(0L, clipStart - r.timestamp))
                }
            }
            // Leaves run with null when no record ends after to; a null records list also posts
            // null.
            return@run null
        })
    }
}
