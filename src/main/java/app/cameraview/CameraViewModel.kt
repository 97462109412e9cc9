/*
 * Backs the screen of one camera. It exposes lazily created LiveData of events, records,
 * snapshots, motions and noises for that camera, and builds from them a timeline of equal time
 * steps, newest first. The timeline view reports scroll positions as fractions. Those fractions
 * become timestamps, and the model then picks the nearest event or lights the motion and noise
 * icons, sets a label and works out whether a previous or next item exists. composeItems must run
 * before scroll callbacks so the window fields that zToTime reads are set. Background jobs and
 * posted runnables are tracked in fields so each can be cancelled or removed before it is replaced
 * or when the model is cleared.
 */
package app.cameraview

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import com.teltavio.lollipop.cameraview.timeline.TimelineRecyclerView
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.data.Event
import com.teltavio.lollipop.data.Motion
import com.teltavio.lollipop.data.Noise
import com.teltavio.lollipop.data.Record
import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.data.VelteNia
import com.teltavio.lollipop.data.Snapshot
import com.teltavio.lollipop.provider.LollipopContent
import app.repository.BabyRepository
import app.repository.CameraVersionCache
import app.repository.CameraStatusHub
import app.service.ServiceType
import app.manager.ParsePrimaryUserManager
import app.media.OneShot
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date
import kotlin.math.abs
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * As the timeline's scroll listener, the view calls onScrolling while it moves and onScrollIdle
 * when it stops, each with a fraction z that zToTime turns into a time inside the window built by
 * composeItems.
 */
class CameraViewModel(
    @JvmField val cameraId: String,
    val app: LollipopApplication,
    val babyRepo: BabyRepository,
    val cameraStore: ParsePrimaryUserManager

): ViewModel(), TimelineRecyclerView.ScrollProgressListener {

    /**
     * Data region
     */
    val eventRepo = app.sensorRepository
    private val recordRepo = app.recordRepository
    private val snapshotRepo = app.database.snapshotDao()
    private val momentRepo = app.momentRepository
    val velteNiaRepo = app.notificationStore
    private val cameraRepo = app.cameraRepository
    // The camera records of the account: refreshes and Parse look-ups.
    val deviceRepo get() = app.recordingRepository
    private val versionChecker get() = cameraRepo.value
    // The firmware version each camera last reported in its status.
    private val versionCache = CameraStatusHub.getInstance(app)
    val videoSummaryRepo = app.reportRepository
    val scheduleRepo = app.usageRepository
    // The same repositories under the names the coroutines and widgets read.
    val getRecords get() = recordRepo
    val repository get() = videoSummaryRepo
    // Holds the breathing reports of the breathing widget.
    val cameraAccessRepo get() = app.deviceSyncRepository
    private val subscriptionRepo = app.userRepository
    /**
     * Mode 0 is the private mode, so only this app reads these flags. The event and moment filter
     * keys are read from here, and an absent key counts as on.
     */
    private val sharedPrefs: SharedPreferences = app.getSharedPreferences("lollipop_cam", 0)

    val getPreferences by lazy { app.cameraPreferences }
    val preferences get() = getPreferences
    // Sound of this camera's stream is off while its id is in the muted set.
    val isMuted: Boolean get() = getPreferences.isCameraMuted(cameraId)

    private val serviceManager = app.serviceManager

    @JvmField val selectedCamera = MutableLiveData<LollipopContent.BabyCamera>()
    val pendingCamera = MutableLiveData<LollipopContent.BabyCamera>()
    val selectedCamSetting = MutableLiveData<LollipopContent.CamSetting>()

    @JvmField val isLive = MutableLiveData<Boolean>()
    @JvmField val isAudioOn = MutableLiveData<Boolean>()
    val isPlaying = MutableLiveData<Boolean>()
    val isFullscreen = MutableLiveData<Boolean>()
    // True while a push-to-talk session is active.
    val isLoadingNoises = MutableLiveData(false)
    // True while the video fills the screen.
    @JvmField val isLoadingRecords = MutableLiveData(false)
    // True when the camera's speaker takes two-way talk.
    val isLoadingMotions = MutableLiveData(false)
    // True while the talk stream is being prepared.
    val isLoadingEvents = MutableLiveData(false)
    val isTalkUnsupported = MutableLiveData(false)
    // True while a clip request is on its way; the live view shows its progress.
    val isRequesting = MutableLiveData(false)
    /**
     * This returns the very same object as isRequesting, so both names change together.
     */
    val isEventsEnabled: LiveData<Boolean> get() = isRequesting
    val renameResult = MutableLiveData<Resource<String?>>()

    /**
     * Each query is built on the first read of its property. Every later read returns the same
     * LiveData, so observers and the background jobs all share one source per category.
     */
    private val eventsLazy = lazy { eventRepo.eventDao.getEventsByCameraId(cameraId) }
    private val snapshotsLazy = lazy { snapshotRepo.getSnapshotsByCameraId(cameraId) }
    /**
     * The !! makes the first read of records throw if the DAO gives no LiveData.
     */
    private val recordsLazy = lazy { recordRepo.recordDao.getRecordsByCameraId(cameraId)!! }
    private val motionsLazy = lazy { momentRepo.getLiveMotions(cameraId) }
    private val noisesLazy = lazy { momentRepo.getLiveNoises(cameraId) }
    val sleepLogsLazy: Lazy<LiveData<List<VelteNia>>> =
        lazy { velteNiaRepo.getSleepLogsByCameraId(cameraId) }

    /**
     * asLiveData collects the flow only while the LiveData has active observers.
     */
    val schedules = scheduleRepo.dao.getSchedulesFlow(cameraId).asLiveData()
    val videoSummaries = videoSummaryRepo.summaryDao.getValidVideoSummaries(cameraId).asLiveData()

    // When true the timeline shows motion/noise moments instead of events
    @JvmField val isMomentMode = MutableLiveData(false)
    @JvmField val hasNextEvent = MutableLiveData(false)
    @JvmField val hasPrevEvent = MutableLiveData(false)
    val isLoading = MutableLiveData<Boolean>()
    val toastRes = MutableLiveData<Int>()
    val errorMessage = MutableLiveData<String>()

    val timelineItems4 = MutableLiveData<List<TimelineItemInfo>>()
    val timelinePosition = MutableLiveData<TimelineRecyclerView.Position>()
    /**
     * The time the timeline cursor points at. onScrolling sets it, and the find, position and
     * moment methods measure from it.
     */
    @JvmField var currentTime = System.currentTimeMillis()
    val currentDate = MutableLiveData(formatDate(currentTime))
    val currentTimeText = MutableLiveData(DateFormat.getTimeInstance().format(Date(currentTime)))
    @JvmField val currentEvent = MutableLiveData<Event>()
    // Status, Motions, Sounds
    val statusText = MutableLiveData<String>()
    val motionIconVisibility = MutableLiveData(View.GONE)
    val noiseIconVisibility = MutableLiveData(View.GONE)
    @JvmField val timelineLabel = MutableLiveData(TIMELINE_LABEL_LIVE)
    // Timeline step lengths in milliseconds: 15 min, 30 min, 2 h, 8 h
    @JvmField val speedOptions: ArrayList<Long> = arrayListOf(900000L, 1800000L, 7200000L, 28800000L)
    /**
     * It starts at index 1, whose entry in speedOptions equals the starting stepMillis of 1800000.
     */
    @JvmField val stepIndex = MutableLiveData(1)

    /**
     * Length of one timeline item in milliseconds. composeItems cuts the window into steps of this
     * size, and updateTimelinePosition divides by it.
     */
    @JvmField var stepMillis = 1800000L
    /**
     * Until composeItems first runs, windowStart and timelineSpan are 0, so zToTime gives 0 for
     * any z up to 1.
     */
    private var nowMillis = System.currentTimeMillis()
    private var windowEnd = 0L
    private var windowStart = 0L
    private var timelineSpan = 0L
    @JvmField var isPreviewing = false
    /**
     * A one-shot flag: the next onScrolling clears it and leaves currentTime alone instead of
     * taking it from the scroll.
     */
    @JvmField var skipNextSeek = false

    /**
     * Each job is cancelled before its replacement is launched, so only the latest run of that
     * kind can post results.
     */
    private var composeJob: Job? = null
    private var eventJob: Job? = null
    private var previewJob: Job? = null
    private var momentJob: Job? = null
    @JvmField var isPreviewPending = false

    val isServiceEnabled = MutableLiveData(false)
    val isTwoWayTalkOn = MutableLiveData(false)
    val isNightLightOn = MutableLiveData(false)
    val isLullabyOn = MutableLiveData(false)
    val isRecordingVideo = MutableLiveData(false)
    @JvmField val selectedTab = MutableLiveData(0)
    /**
     * actionResult and resetResult both return this one object, so clearing either clears the
     * other.
     */
    private val resetResultValue = MutableLiveData<Resource<Boolean>>()
    // Progress of a video summary download, shown as a loading dialog by the widgets.
    val actionResult get() = resetResultValue
    val resetResult get() = resetResultValue
    var liveStatusJob: Job? = null
    var navigateBackEvent = MutableLiveData<OneShot<Boolean>>()
    var snapshotJob: Job? = null
    var babyLiveData: LiveData<Baby> = babyRepo.getBabyFlow(cameraId).asLiveData()
    var baby: Baby? = null
    var pendingObjectId = ""
    /**
     * Setting this replaces babyLiveData itself. Observers of the old LiveData keep it until they
     * observe again.
     */
    var babyLive: LiveData<Baby>
        get() = babyLiveData
        set(value) { babyLiveData = value }
    var seekToEvent = MutableLiveData<OneShot<Long>>()
    var refreshEvent = MutableLiveData<OneShot<Boolean>>()
    // Breath detection state of this camera (on/off), as the server or the switch reply gives it.
    val dialogState = MutableLiveData<OneShot<Boolean>>()
    // Fires when the breath detection switch times out or is refused.
    val snapshotResult = MutableLiveData<OneShot<Boolean>>()
    // Wall-clock time posted every second while the breathing history is shown.
    val seekResult = MutableLiveData<OneShot<Long>>()
    // The breath detection state load of the breathing widget.
    var loadJob: Job? = null

    /**
     * onCleared and removeHideCallback remove each of these runnables from the handler named
     * beside its public alias below, so a runnable set through an alias must be posted on that
     * handler.
     */
    private var seekRunnableRef: Runnable? = null
    private var composeRunnableRef: Runnable? = null
    private var eventRunnableRef: Runnable? = null
    var downloadJob: Job? = null
    private var composeItemsRunnable: Runnable? = null
    // The runnables of the breathing widget, each kept with the handler it is posted on.
    var mainRunnable: Runnable? // uiHandler
        get() = seekRunnableRef
        set(value) { seekRunnableRef = value }
    /**
     * The setter stores into eventRunnableRef, which onCleared removes from mainHandler.
     */
    var seekRunnable: Runnable? // mainHandler
        get() = eventRunnableRef
        set(value) { eventRunnableRef = value }
    var eventRunnable: Runnable? // hideHandler
        get() = composeItemsRunnable
        set(value) { composeItemsRunnable = value }
    /**
     * Stored in composeRunnableRef, which onCleared removes from composeHandler.
     */
    var composeRunnable: Runnable? // composeHandler
        get() = composeRunnableRef
        set(value) { composeRunnableRef = value }

    // UI handlers
    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Every handler posts to the main looper, so their runnables run on the UI thread in posting
     * order.
     */
    val composeHandler = Handler(Looper.getMainLooper())
    val mainHandler = Handler(Looper.getMainLooper())
    val hideHandler = Handler(Looper.getMainLooper())

    var countByTypeMap = MutableLiveData<OneShot<Map<String, Int>>>()
    /**
     * A linked map keeps keys in insertion order, so readers see the counts in the order they were
     * put.
     */
    private val timelineMap = linkedMapOf<String, Int>()
    // Today's sleep position counts, by pose.
    val countCache get() = timelineMap
    val countByType get() = countByTypeMap

    /**
     * The three loads run in order in one coroutine. If any of them throws, the rest are skipped,
     * baby stays null and a short toast is shown on the main thread.
     */
    init {
        viewModelScope.launch {
            try {
                scheduleRepo.refresh(cameraId)
                videoSummaryRepo.refresh(cameraId)
                baby = babyRepo.getBaby(cameraId)
            } catch (e: Exception) {
                e.toString()
                Toast.makeText(app, R.string.data_load_exception, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Live Data of each category
     */
    val events: LiveData<List<Event>> get() = eventsLazy.value
    val motions: LiveData<List<Motion>> get() = motionsLazy.value
    val noises: LiveData<List<Noise>> get() = noisesLazy.value
    val records: LiveData<List<Record>> get() = recordsLazy.value
    val snapshots: LiveData<List<Snapshot>> get() = snapshotsLazy.value

    fun eventData() = events
    // The same data under the names the widgets read.
    fun currentCamera(): LiveData<LollipopContent.BabyCamera> = selectedCamera
    val cameraInfo: LiveData<LollipopContent.BabyCamera> get() = pendingCamera
    val eventData get() = events
    val sleepData get() = sleepLogsLazy.value
    val videoSummarySchedules get() = schedules

    fun refreshWidgetData() = refreshCamera()
    fun motionData() = motions
    fun crossData() = snapshots
    fun natureData() = noises
    fun filterData() = records
    /**
     * Both states are the next and previous flags under other names: displayState is hasNextEvent
     * and buttonState is hasPrevEvent.
     */
    val displayState: LiveData<Boolean> get() = hasNextEvent
    val buttonState: LiveData<Boolean> get() = hasPrevEvent

    // A clip can be asked for only where a recording covers the selected time.
    val clipTimestamp: Long get() = currentTime

    /**
     * The same half-open test as isRecordingAt, so a time exactly at a recording's end cannot be
     * requested.
     */
    fun canRequestClip(timestamp: Long): Boolean = isRecordingAt(timestamp)

    fun requestCamera() {
        viewModelScope.launch { requestCameraFromParse() }
    }

    /**
     * Going through launchDataLoad, isLoading is on for the whole refresh and any thrown message
     * lands in errorMessage.
     */
    fun refreshCamera() = launchDataLoad { refreshCameraViewModelCoroutine() }

    /**
     * The parameter hides the property, so the id passed in is refreshed rather than this model's
     * own cameraId.
     */
    fun onCameraUpdated(cameraId: String) {
        viewModelScope.launch { refreshCameraCoroutine(cameraId) }
    }

    fun updatePlaybackTime() = updateTimelinePosition()

    // After currentTime is moved by a button, the timeline follows it without the next scroll
    // moving the time back.
    fun resetCursor() {
        // Set before the update, so the scroll this position change causes is taken by the flag.
        skipNextSeek = true
        updateTimelinePosition()
        updateTimelineLabel()
    }

    /**
     * Motion and noise resets run the same update, since one pass recomputes both icons.
     */
    fun resetMotion() = updateTargetMoments()

    fun resetNoise() = updateTargetMoments()

    fun updateTimeLabel() = updateTimelineLabel()

    // New timeline items move the current time's item, so the position is found again.
    fun refreshViewState() = updateTimelinePosition()

    // After the timeline moves to the playback position, the event or moments shown follow it
    // while the stream plays; otherwise pending look-ups are dropped.
    fun startPlayback() = if (isMomentMode.value == true) updateTargetMoments() else updateTargetEvent()

    /**
     * Only the event and moment look-ups are stopped; a running compose or position job keeps
     * going.
     */
    fun stopPlayback() {
        eventJob?.cancel()
        momentJob?.cancel()
    }

    /**
     * With no selected camera this gives false without asking. Otherwise the camera name and the
     * firmware version cached from its last status go to the version checker; that version may be
     * null when no status has arrived.
     */
    fun isSleepAllowed(): Boolean {
        val cameraName = selectedCamera.value?.mName ?: return false
        return versionChecker.isUpdateAvailable(
            cameraName,
            versionCache.cameraStates[cameraId]?.body?.mFirmwareVersion
        )
    }

    val isMotionFilterOn: Boolean get() = sharedPrefs.getBoolean(MOMENT_FILTER_ACTIVITY, true)

    val isNoiseFilterOn: Boolean get() = sharedPrefs.getBoolean(MOMENT_FILTER_NOISE, true)

    /**
     * type is a bit mask of the EVENT_TYPE_* flags, and one enabled flag is enough to show the
     * event. For example, type 5 (crying plus noise) shows when either filter is on. Type 0, or a
     * mask with only bits outside the seven flags, is always hidden.
     */
    private fun isEventFilterOn(type: Int): Boolean {
        var filterOn = false
        if ((type and EVENT_TYPE_CRYING) > 0)
            filterOn = filterOn or sharedPrefs.getBoolean(EVENT_FILTER_CRYING, true)
        if ((type and EVENT_TYPE_CROSSING) > 0)
            filterOn = filterOn or sharedPrefs.getBoolean(EVENT_FILTER_CROSSING, true)
        if ((type and EVENT_TYPE_NOISE) > 0)
            filterOn = filterOn or sharedPrefs.getBoolean(EVENT_FILTER_NOISE, true)
        if ((type and EVENT_TYPE_TEMPERATURE) > 0)
            filterOn = filterOn or sharedPrefs.getBoolean(EVENT_FILTER_TEMPERATURE, true)
        if ((type and EVENT_TYPE_AIR_QUALITY) > 0)
            filterOn = filterOn or sharedPrefs.getBoolean(EVENT_FILTER_AIR_QUALITY, true)
        if ((type and EVENT_TYPE_HUMIDITY) > 0)
            filterOn = filterOn or sharedPrefs.getBoolean(EVENT_FILTER_HUMIDITY, true)
        if ((type and EVENT_TYPE_BREATHING) > 0)
            filterOn = filterOn or sharedPrefs.getBoolean(EVENT_FILTER_BREATHING, true)
        return filterOn
    }

    fun hasSharedSettings(): Boolean = getPreferences.isSharedSettings(cameraId)

    /**
     * The range is half-open, [timestamp, timestamp + duration). A record at 1000 with duration
     * 500 covers 1000 to 1499 but not 1500. With no records loaded the answer is false.
     */
    fun isRecordingAt(offsetMs: Long): Boolean {
        return records.value?.any { offsetMs >= it.timestamp && offsetMs < it.timestamp + it.duration } ?: false
    }

    fun registerSharedPreferenceListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        getPreferences.registerListener(listener)
    }

    fun unregisterSharedPreferenceListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        getPreferences.unregisterListener(listener)
    }

    /**
     * Finds the timeline item containing the current time and the offset inside it.
     */
    fun updateTimelinePosition() {
        var index = 0
        var found = false
        for (item in timelineItems4.value.orEmpty()) {
            if (currentTime >= item.startTime && currentTime < item.endTime) {
                found = true
                break
            }
            ++index
        }
        // With no match, the index points one past the last item and the offset stays 0.0.
        if (!found) index = timelineItems4.value?.size ?: 0

        var origin = 0.0
        for (item in timelineItems4.value.orEmpty()) {
            if (currentTime >= item.startTime && currentTime < item.endTime) {
                // The offset is the part of a step left between the cursor and the item's end. In
                // a 30-minute item ending at 10:30, a cursor at 10:20 gives 10 / 30, about 0.333.
                origin = 1.0 * (item.endTime - currentTime) / stepMillis
                break
            }
        }
        // postValue lets this run from the background job that onScrolling starts.
        timelinePosition.postValue(TimelineRecyclerView.Position(index, origin))
    }

    // Explains why the video of an event is not available
    private fun onEventUploadFlag(event: Event) {
        // Any other flag value shows no toast.
        when (event.uploadFlag) {
            // The window is 10 × 60 × 1000 = 600000 ms.
            0 -> if (event.eventTime < System.currentTimeMillis() - 10 * 60 * 1000) { // event date is older than 10 mins
                toastRes.postValue(R.string.prompt_restoring_video_unavailable)
            } else {
                toastRes.postValue(R.string.prompt_video_still_processing)
            }
            1 -> toastRes.postValue(R.string.prompt_video_restoring)
            2 -> toastRes.postValue(R.string.prompt_video_restoring_failed)
        }
    }

    fun isServiceAvailable(camera: LollipopContent.BabyCamera, service: ServiceType): Boolean {
        return serviceManager.isServiceAvailable(camera, service)
    }

    /**
     * Walking the list backwards and taking the first match gives the nearest later motion when
     * the list runs newest first. A motion counts only if a recording covers the point 5 s before
     * it.
     */
    fun findNextMotion(): Motion? {
        if (!isMotionFilterOn) return null
        val list = motions.value ?: return null
        for (motion in list.asReversed()) {
            // The 5000 ms lead matches the margin that updateTargetMoments puts around each
            // motion.
            val startTime = motion.timestamp - 5 * 1000
            if (startTime > currentTime) {
                if (isRecordingAt(startTime))
                    return motion
            }
        }
        return null
    }

    /**
     * Works the same as findNextMotion, using the noise filter and list.
     */
    fun findNextNoise(): Noise? {
        if (!isNoiseFilterOn) return null
        val list = noises.value ?: return null
        for (noise in list.asReversed()) {
            val startTime = noise.timestamp - 5 * 1000
            if (startTime > currentTime) {
                if (isRecordingAt(startTime))
                    return noise
            }
        }
        return null
    }

    /**
     * An event has to lie more than EVENT_TIME_FOCUS / 2, that is 30 s, after offsetMs. With
     * offsetMs at 12:00:00, an event at 12:00:20 is skipped and one at 12:00:40 is returned.
     * Unlike moments, no recording is needed.
     */
    fun findNextEvent(offsetMs: Long): Event? {
        val list = events.value ?: return null
        for (event in list.asReversed()) {
            if (event.eventTime > offsetMs + EVENT_TIME_FOCUS / 2 && isEventFilterOn(event.type)) {
                return event
            }
        }
        return null
    }

    /**
     * A forward walk returning the first motion before currentTime. Here the motion's own
     * timestamp is tested, with no 5 s lead.
     */
    fun findPreviousMotion(): Motion? {
        if (!isMotionFilterOn) return null
        val list = motions.value ?: return null
        for (motion in list) {
            val startTime = motion.timestamp
            if (startTime < currentTime) {
                if (isRecordingAt(startTime))
                    return motion
            }
        }
        return null
    }

    fun findPreviousNoise(): Noise? {
        if (isNoiseFilterOn == false) return null
        val list = noises.value ?: return null
        for (noise in list) {
            val startTime = noise.timestamp
            if (startTime < currentTime) {
                if (isRecordingAt(startTime))
                    return noise
            }
        }
        return null
    }

    /**
     * This mirrors findNextEvent: the event must be more than 30 s before offsetMs and pass the
     * filter.
     */
    fun findPreviousEvent(offsetMs: Long): Event? {
        val list = events.value ?: return null
        for (event in list) {
            if (event.eventTime < offsetMs - EVENT_TIME_FOCUS / 2 && isEventFilterOn(event.type)) {
                return event
            }
        }
        return null
    }

    /**
     * Update event for event-type (Non-video)
     */
    private fun updateTargetEvent() {
        // The search runs on the default dispatcher, so a long event list does not hold up the
        // scroll. Cancelling first keeps an older search from posting after a newer one.
        eventJob?.cancel()
        eventJob = CoroutineScope(Dispatchers.Default).launch {
            val target = findEventAt(currentTime)
            // Avoid to fire the event if it is not necessary to do it ( avoiding screen blink)
            if (currentEvent.value?.objectId != target?.objectId) {
                currentEvent.postValue(target)
            }
        }
    }

    /**
     * Update moments for video type (MOTION, NOISE etc.)
     */
    private fun updateTargetMoments() {
        momentJob?.cancel()
        momentJob = CoroutineScope(Dispatchers.Default).launch {
            // An icon shows when the cursor lies within 5 s of a moment's span. A motion at 100000
            // lasting 2000 lights the icon for times from 95000 up to, but not including, 107000.
            motionIconVisibility.postValue(if (isMotionFilterOn && motions.value?.any { currentTime >= it.timestamp - 5000 && currentTime < it.timestamp + it.duration + 5000 } == true) View.VISIBLE else View.GONE)
            noiseIconVisibility.postValue(if (isNoiseFilterOn && noises.value?.any { currentTime >= it.timestamp - 5000 && currentTime < it.timestamp + it.duration + 5000 } == true) View.VISIBLE else View.GONE)
        }
    }

    /**
     * Update timeline label
     */
    private fun updateTimelineLabel() {
        // formatDate gives an empty string for today, so the date field is only filled for other
        // days.
        currentDate.postValue(formatDate(currentTime))
        currentTimeText.postValue(DateFormat.getTimeInstance().format(Date(currentTime)))
    }

    /**
     * The idle position is not written to currentTime. It only picks the label, the event and the
     * next and previous flags.
     */
    override fun onScrollIdle(z: Double) {
        val t = zToTime(z)

        // nowMillis is the time of the last composeItems, so "live" means within 60 s of when the
        // timeline was built.
        if (t >= nowMillis - 60 * 1000) {
            timelineLabel.postValue(TIMELINE_LABEL_LIVE)
        } else if (isRecordingAt(t)) {
            timelineLabel.postValue(TIMELINE_LABEL_CVR)
        } else if (isMomentMode.value == false) {
            // When the event has no video URL, the toast explains why and the label is left as it
            // was.
            findEventAt(t)?.also { event ->
                if (currentEvent.value?.objectId != event.objectId) {
                    currentEvent.postValue(event)
                }
                if (TextUtils.isEmpty(event.videoUrl)) { // restoring...
                    onEventUploadFlag(event)
                } else {
                    timelineLabel.postValue(TIMELINE_LABEL_EVENT)
                }
            }
        }

        // These flags are checked against the idle position even when one of the earlier branches
        // matched.
        hasNextEvent.postValue(findNextEvent(t) != null)
        hasPrevEvent.postValue(findPreviousEvent(t) != null)
    }

    // Nearest event within the focus range that passes the event filter
    fun findEventAt(t: Long): Event? {
        var nearest: Event? = null
        events.value?.forEach { event ->
            if (isEventFilterOn(event.type)) {
                val distance = abs(t - event.eventTime)
                if (distance < EVENT_TIME_FOCUS && (nearest == null || distance < abs(t - nearest!!.eventTime))) {
                    nearest = event
                }
            }
        }
        return nearest
    }

    override fun onScrolling(z: Double) {
        // The preview label is posted before the other work, on every scroll step while
        // previewing.
        if (isPreviewing) {
            timelineLabel.postValue(TIMELINE_LABEL_PREVIEW)
        }
        if (skipNextSeek) {
            skipNextSeek = false
        } else {
            currentTime = zToTime(z)
            updateTimelineLabel()
        }

        // The position search moves to a background job, cancelled on each step so only the latest
        // scroll position is posted.
        previewJob?.cancel()
        previewJob = CoroutineScope(Dispatchers.Default).launch { updateTimelinePosition() }

        if (isMomentMode.value == true) {
            updateTargetMoments()
        } else {
            updateTargetEvent()
        }
    }

    // Maps a scroll fraction of the timeline to a timestamp
    fun zToTime(z: Double) = when {
        z > 1.0 -> nowMillis
        z > 0.0 -> ((timelineSpan) * z).toLong() + windowStart
        else -> windowStart
    }

    /**
     * Data loader
     */
    fun launchDataLoad(block: suspend () -> Unit): Job {
        // The block runs on viewModelScope's main dispatcher. The finally clears isLoading after
        // success, error or cancellation. The returned Job lets a caller cancel the load.
        return viewModelScope.launch {
            try {
                isLoading.value = true
                block()
            } catch (error: Throwable) {
                errorMessage.value = error.message
            } finally {
                isLoading.value = false
            }
        }
    }

    /**
     * Each stored runnable is removed from the handler it is posted on and its field is cleared,
     * so no delayed callback runs after the model is gone.
     */
    override fun onCleared() {
        removeHideCallback()
        eventRunnableRef?.let { mainHandler.removeCallbacks(it) }
        eventRunnableRef = null
        composeRunnableRef?.let { composeHandler.removeCallbacks(it) }
        composeRunnableRef = null
        composeItemsRunnable?.let { hideHandler.removeCallbacks(it) }
        composeItemsRunnable = null
    }

    /**
     * This handles the runnable exposed as mainRunnable, which is posted on uiHandler.
     */
    fun removeHideCallback() {
        seekRunnableRef?.let { uiHandler.removeCallbacks(it) }
        seekRunnableRef = null
    }

    /**
     * Returns the date of the given time, or an empty string when it is today.
     */
    fun formatDate(date: Long) : String {
        // Future times are clamped to now, so a time later today still counts as today. Both dates
        // use the default locale's date format.
        val now = DateFormat.getDateInstance().format(Date(minOf(date, System.currentTimeMillis())))
        val today = DateFormat.getDateInstance().format(Date(System.currentTimeMillis()))
        return if (now == today) "" else now
    }

    fun resetResult() {
        // Setting null lets observers see the result cleared, as distinct from a new Resource.
        resetResultValue.value = null
    }

    fun clearActionResult() = resetResult()

    /**
     * The window always spans a whole number of steps and ends 0.4 step after now. With step
     * 1800000, now 10000000 and oldest item 5000000, windowEnd is 10720000. The gap of 5000000
     * divided by the step is 2.78, which rounds up to 3, and adding 1 gives 4 steps, so
     * windowStart is 3520000. The items then start at 8920000, 7120000, 5320000 and 3520000, and
     * the oldest falls in the last one.
     */
    fun composeItems() {
        nowMillis = System.currentTimeMillis()
        windowEnd = nowMillis + (stepMillis * 0.4f).toLong()
        // Each of the last items stands in for its list's oldest when it is compared. An empty or
        // unloaded list falls back to now, so with no data at all the window is a single step.
        val lastSnapshotTimestamp = snapshots.value?.lastOrNull()?.timestamp ?:  System.currentTimeMillis()


        val lastEventTimestamp = events.value?.lastOrNull()?.eventTime ?: System.currentTimeMillis()
        val lastRecordTimestamp = records.value?.lastOrNull()?.timestamp ?: System.currentTimeMillis()
        windowStart = minOf(lastSnapshotTimestamp, minOf(lastEventTimestamp, lastRecordTimestamp))
        val dataSpan = 1 + ceil((nowMillis - windowStart) / stepMillis.toDouble())
        windowStart = windowEnd - (dataSpan * stepMillis).toLong()
        timelineSpan = windowEnd - windowStart
        // The window fields are already set by the time this job starts, so scroll callbacks
        // during the build use the new window.
        composeJob?.cancel()
        composeJob = CoroutineScope(Dispatchers.Default).launch {
            val items = ArrayList<TimelineItemInfo>()
            for (i in (windowEnd - stepMillis) downTo windowStart step stepMillis) {
                // Checking on each step lets a replaced build stop early instead of finishing work
                // that will not be posted.
                if (!isActive) break
                val itemRecords = ArrayList<Record>()
                // A record belongs to the step its start falls in, [i, i + stepMillis), even if it
                // runs into the next step.
                records.value?.forEach { record ->
                    if (record.timestamp >= i && record.timestamp < i + stepMillis) {
                        itemRecords.add(record)
                    }
                }
                // Only the first snapshot found in each step is kept.
                val itemSnapshot = snapshots.value?.firstOrNull { it.timestamp >= i && it.timestamp < i + stepMillis }

                // null rather than an empty list marks a kind the current mode does not show.
                // Event mode fills events only. Moment mode fills motions and noises, each only
                // while its filter is on.
                val itemEvents: ArrayList<Event>? = if (isMomentMode.value == true) null else ArrayList()
                itemEvents?.apply {
                    events.value?.forEach { event ->
                        if (event.eventTime >= i && event.eventTime < i + stepMillis && isEventFilterOn(event.type)) {
                            add(event)
                        }
                    }
                }

                val itemMotions: ArrayList<Motion>? = if (isMomentMode.value == true && isMotionFilterOn) ArrayList() else null
                itemMotions?.apply {
                    motions.value?.forEach { motion ->
                        if (motion.timestamp >= i && motion.timestamp < i + stepMillis) {
                            add(motion)
                        }
                    }
                }

                val itemNoises: ArrayList<Noise>? = if (isMomentMode.value == true && isNoiseFilterOn) ArrayList() else null
                itemNoises?.apply {
                    noises.value?.forEach { noise ->
                        if (noise.timestamp >= i && noise.timestamp < i + stepMillis) {
                            add(noise)
                        }
                    }
                }

                items.add(TimelineItemInfo(i, stepMillis, itemRecords, itemEvents, itemMotions, itemNoises, itemSnapshot))
            }
            // Empty trailing items so the oldest item can scroll into view
            for (i in 1 until 5) {
                items.add(TimelineItemInfo(0L, 0L, null, null, null, null, null))
            }
            // Nothing is posted by a cancelled build. The next and previous flags are measured
            // from currentTime as it is when the build ends.
            if (isActive) {
                timelineItems4.postValue(items)
                hasNextEvent.postValue(findNextEvent(currentTime) != null)
                hasPrevEvent.postValue(findPreviousEvent(currentTime) != null)
            }
        }
    }

    fun onEventSelected(event: Event?) {
        // A recording under the cursor wins over the chosen event, and in moment mode an event
        // selection changes nothing.
        if (isRecordingAt(currentTime)) {
            timelineLabel.postValue(TIMELINE_LABEL_CVR)
        } else if (isMomentMode.value == false) {
            if (TextUtils.isEmpty(event?.videoUrl)) { // restoring...
                timelineLabel.postValue(TIMELINE_LABEL_PREVIEW)
                event?.let { onEventUploadFlag(it) }
            } else {
                currentEvent.postValue(event)
                timelineLabel.postValue(TIMELINE_LABEL_EVENT)
            }
        }
    }

    /**
     * Whether the camera's plan has the feature of a widget tool: 1 breathing, 3 sleep log, 4 video
     * summary. Any other tool has none.
     */
    fun isFeatureEnabled(camera: LollipopContent.BabyCamera, tool: Int): Boolean = when (tool) {
        1 -> camera.hasBreathingMonitor()
        3 -> camera.hasVelteNia()
        4 -> camera.hasSnapcute()
        else -> false
    }

    /** The sensor row's setup button: this camera's sensor setup page. */
    fun startSensorSetup() {
        // The flag is needed because the activity starts from the application context, not from an
        // activity.
        app.startActivity(com.teltavio.lollipop.camerasettings.sensor.SensorSetupActivity.getLaunchIntent(app, cameraId)
            .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The sensor row's picture: this camera's settings, where its picture is changed. */
    fun editThumbnail() {
        app.startActivity(com.teltavio.lollipop.camerasettings.CameraSettingActivity.createIntent(app, cameraId)
            .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        /**
         * This is the distance within which findEventAt matches an event. Half of it, 30 s, is the
         * dead zone for next and previous.
         */
        private const val EVENT_TIME_FOCUS = 60 * 1000L
        /**
         * These bits are matched against Event.type in isEventFilterOn.
         */
        private const val EVENT_TYPE_CRYING = 1 shl 0
        private const val EVENT_TYPE_CROSSING = 1 shl 1
        private const val EVENT_TYPE_NOISE = 1 shl 2
        private const val EVENT_TYPE_TEMPERATURE = 1 shl 3
        private const val EVENT_TYPE_AIR_QUALITY = 1 shl 4
        private const val EVENT_TYPE_HUMIDITY = 1 shl 5
        private const val EVENT_TYPE_BREATHING = 1 shl 6

        /**
         * These are the keys in sharedPrefs, and each defaults to on when it was never written.
         */
        private const val MOMENT_FILTER_ACTIVITY = "MOMENT_FILTER_ACTIVITY"
        private const val MOMENT_FILTER_NOISE = "MOMENT_FILTER_NOISE"
        private const val EVENT_FILTER_CRYING = "EVENT_FILTER_CRYING"
        private const val EVENT_FILTER_CROSSING = "EVENT_FILTER_CROSSING"
        private const val EVENT_FILTER_NOISE = "EVENT_FILTER_NOISE"
        private const val EVENT_FILTER_TEMPERATURE = "EVENT_FILTER_TEMPERATURE"
        private const val EVENT_FILTER_AIR_QUALITY = "EVENT_FILTER_AIR_QUALITY"
        private const val EVENT_FILTER_HUMIDITY = "EVENT_FILTER_HUMIDITY"
        private const val EVENT_FILTER_BREATHING = "EVENT_FILTER_BREATHING"
        /**
         * These strings are posted to timelineLabel by the scroll and selection methods.
         */
        private const val TIMELINE_LABEL_LIVE = "Live"
        private const val TIMELINE_LABEL_CVR = "CVR"
        private const val TIMELINE_LABEL_PREVIEW = "Preview"
        private const val TIMELINE_LABEL_EVENT = "Event"
    }
}
