/*
 * Runs a bound Android service that keeps one CameraSession per camera row from the content
 * provider, and lets chosen cameras keep playing in the background under a foreground
 * notification. onCreate starts the cursor loader and the network and settings listeners. Each
 * delivered cursor makes onLoadComplete create, update or remove sessions and connect them all.
 * Session callbacks fan out to every CameraEventListener and schedule a debounced camera refresh.
 * On unbind, sessions not in backgroundPlaySet are stopped; a status change on a background camera
 * schedules AlarmService after a configured delay, which stopAlarm cancels once playback recovers
 * or the service finishes.
 */
package com.teltavio.lollipop.media

import telemetry.PlaybackEventReporter
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.database.Cursor
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.view.TextureView
import androidx.collection.ArrayMap
import androidx.collection.ArraySet
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import com.teltavio.lollipop.manager.NetworkManager
import com.teltavio.lollipop.provider.LollipopContent
import com.google.firebase.perf.metrics.Trace
import app.manager.CoroutineManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import notification.NotificationHelper
import org.json.JSONObject
import org.koin.android.ext.android.inject
import camera.session.CameraSession
import app.media.AppUtils
import java.lang.ref.WeakReference

/**
 * Acts as its own loader listener, session listener, preference listener and network listener, so
 * every callback below runs against the shared sessions map and background sets.
 */
class StreamingService : Service(),
    Loader.OnLoadCompleteListener<Cursor>,
    CameraSession.CameraSessionListener,
    SharedPreferences.OnSharedPreferenceChangeListener,
    NetworkManager.NetworkListener {

    companion object {
        /**
         * Builds the explicit intent used to start or bind this service; buildNotification also
         * reuses it for the FINISH pending intent.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, StreamingService::class.java)
        }
    }

    /**
     * Holds the service through a WeakReference, so getService can return null once the service
     * has been collected, and callers must check for that.
     */
    class ServiceBinder(service: StreamingService) : Binder() {

        private val serviceHolder by lazy { WeakReference(service) }

        fun getService(): StreamingService? {
            return serviceHolder.get()
        }
    }

    interface CameraEventListener {
        fun onCameraEvent(cameraId: String)
    }

    interface PipListener {
        fun onPipStateChanged(cameraId: String)
    }

    private val networkManager by inject<NetworkManager>()
    /**
     * Queries the camera URI with no projection, selection or sort order, so every column of every
     * row is loaded.
     */
    private val cameraLoader by lazy {
        CursorLoader(
            applicationContext, LollipopContent.BabyCamera.sCameraUri, null,
            null, null, null
        )
    }
    private val cameraRepository by lazy {
        (application as LollipopApplication).recordingRepository
    }
    /**
     * Notified with a camera id on almost every session change; a LinkedHashSet keeps registration
     * order and ignores duplicate registrations.
     */
    var listeners = LinkedHashSet<CameraEventListener>()
    val settings by lazy { (application as LollipopApplication).networkStore }

    /**
     * Chooses between the two notification variants in buildNotification.
     */
    private var isBound = false
    var lastCameraId: String? = null
    // The camera whose preview is being handed over, e.g. into picture-in-picture.
    var pendingCameraId: String? = null
    var pipListener: PipListener? = null
    /**
     * Keyed by camera uid; onLoadComplete adds, updates and removes entries to match the provider
     * rows.
     */
    val sessions = ArrayMap<String, CameraSession>()
    /**
     * Cameras that keep playing after the last client unbinds; onUnbind spares their sessions.
     */
    val backgroundPlaySet = ArraySet<String>()
    /**
     * elapsedRealtime of the moment background play started or last resumed, used to compute
     * durations for the reporter.
     */
    val backgroundStartTimes = HashMap<String, Long>()

    // Indicates whether we have successfully loaded the cameras at least once since service has
    // started.
    val hasLoadedCameras = MutableLiveData(false)

    private val scope = CoroutineManager.scopeFor(this)
    private var alarmJob: Job? = null
    /**
     * The serviceBinder field keeps a strong reference once created, so binder.get() in onBind
     * does not return null while the service is alive.
     */
    private val serviceBinder by lazy { ServiceBinder(this) }
    private val binder by lazy { WeakReference(serviceBinder) }
    /**
     * Pending debounced refresh; refreshCamera cancels it before scheduling a new one.
     */
    private var refreshJob: Job? = null
    var startupTrace: Trace? = null

    override fun onBind(intent: Intent?): IBinder? {
        isBound = true
        return binder.get()
    }

    override fun onCreate() {
        // The listener is registered before startLoading, so the first delivered cursor reaches
        // onLoadComplete.
        cameraLoader.registerListener(0, this)
        cameraLoader.startLoading()
        networkManager.addListener(this, true)
        settings.registerListener(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LollipopApplication.getInstance(this).registerThermalListener()
        }
    }

    /**
     * Releases the listeners taken in onCreate, then stops every remaining session and empties the
     * map.
     */
    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LollipopApplication.getInstance(this).unregisterThermalListener()
        }
        settings.unregisterListener(this)
        networkManager.removeListener(this)
        cameraLoader.unregisterListener(this)
        cameraLoader.stopLoading()
        cameraLoader.reset()

        sessions.values.forEach {
            it.stop()
        }
        sessions.clear()

        // If startup trace hasn't been stopped, then stop it now so the metric will be recorded.
        startupTrace?.stop()
        startupTrace = null
    }

    /**
     * Reached because onUnbind returns true; it rebuilds the foreground notification in its bound
     * form, without the Stop action.
     */
    override fun onRebind(intent: Intent?) {
        isBound = true
        if (backgroundPlaySet.isNotEmpty()) {
            startForegroundNotification()
        }
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // Only the muted set matters here; every session reapplies its mute state from settings,
        // so one change can affect several cameras.
        if (key == "muted_camera_set") {
            sessions.forEach {
                it.value.setMuted(settings.isCameraMuted(it.key))
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.action

        // FINISH comes from the notification's Stop action; any other or null action only keeps
        // the sticky start.
        when (intent?.action) {
            "FINISH" -> {
                stopAlarm()
                stopForeground(true)
                stopSelf()
            }

            "DISABLE_BACKGROUND" -> {
                // Copies the set before clearing it, so listeners called in the loop already see
                // each camera as no longer in background play.
                val cameras = ArraySet(backgroundPlaySet)
                backgroundPlaySet.clear()
                for (cameraId in cameras) {
                    val startTime = backgroundStartTimes.remove(cameraId)
                    // Without a recorded start time, the end is reported with a duration of 0.
                    val duration = if (startTime != null) {
                        SystemClock.elapsedRealtime() - startTime
                    } else {
                        0L
                    }
                    listeners.forEach { it.onCameraEvent(cameraId) }
                    val reporter = PlaybackEventReporter.getInstance(this)
                    reporter.reportBackgroundPlayEnd(cameraId, duration)
                }
                stopAlarm()
                stopForeground(true)
                stopSelf()
            }
        }

        return START_STICKY
    }

    /** Keeps the camera playing in the background; false when it has no session to keep. */
    fun startBackgroundPlay(cameraId: String): Boolean {
        // A camera without a session is refused. The foreground notification is not started here;
        // that happens on unbind or in onPlaying. Calling again for the same camera restarts its
        // timer.
        if (sessions[cameraId] == null) return false
        backgroundPlaySet.add(cameraId)
        backgroundStartTimes[cameraId] = SystemClock.elapsedRealtime()
        listeners.forEach { it.onCameraEvent(cameraId) }
        return true
    }

    /** Ends the service, as the FINISH action does. */
    fun exit() {
        stopAlarm()
        stopForeground(true)
        stopSelf()
    }

    /**
     * Stops every session except those in background play. Returning true makes a later bind go
     * through onRebind.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        isBound = false
        sessions.forEach {
            if (!backgroundPlaySet.contains(it.key)) {
                it.value.stopSession()
            }
        }

        if (backgroundPlaySet.isNotEmpty()) {
            startForegroundNotification()
        }

        return true
    }

    /**
     * Stops and drops every session, then asks the loader to load again, so the next cursor it
     * delivers rebuilds sessions for each camera row.
     */
    fun stopAllSessions() {
        sessions.forEach {
            it.value.stop()
        }
        sessions.clear()
        cameraLoader.startLoading()
    }

    /**
     * Returns the status of the camera if there is an active session. Otherwise, it returns null.
     */
    fun getSessionStatus(cameraId: String): Int? {
        return sessions[cameraId]?.state
    }

    fun isCameraStreaming(cameraId: String): Boolean {
        return sessions[cameraId]?.player?.isPlaying() ?: false
    }

    /**
     * Any URL beginning with "rtmp" counts, including "rtmps".
     */
    fun isRtmpStream(cameraId: String): Boolean {
        return sessions[cameraId]?.player?.url?.startsWith("rtmp") ?: false
    }

    /**
     * Reports whatever the session's isRtsp returns; a camera with no session gives false.
     */
    fun isCameraRecording(cameraId: String): Boolean {
        return sessions[cameraId]?.isRtsp() ?: false
    }

    fun isBackgroundPlayEnabled(cameraId: String): Boolean {
        return backgroundPlaySet.contains(cameraId)
    }

    /**
     * Passing null detaches the preview surface from the player.
     */
    fun attachPreview(cameraId: String, view: TextureView?) {
        sessions[cameraId]?.player?.setTextureView(view)
    }

    fun restartSession(cameraId: String) {
        val session = sessions[cameraId]
        session?.start()
    }

    /**
     * Every status change schedules a debounced refresh. For a background camera, it also reports
     * the error and arms the alarm.
     */
    override fun onStatusChanged(cameraId: String, status: Int) {
        refreshCamera()

        if (backgroundPlaySet.contains(cameraId)) {
            // The delay is in seconds and defaults to 10, so delayMs becomes 10,000.
            val alarmDelay = AppUtils.getIntPrefOrDefault(this, "AUDIO_MONITOR_ALARM_DELAY", 10)
            val reporter = PlaybackEventReporter.getInstance(this)
            reporter.sendEvent(cameraId, "background_play_error", JSONObject().apply {
                put("message", status)
                put("alert_delay", alarmDelay)
            })
            val delayMs = alarmDelay * 1000L
            // Only the latest error arms the alarm; an earlier pending one is cancelled, so the
            // countdown restarts.
            alarmJob?.cancel()
            alarmJob = scope.launch(Dispatchers.IO) {
                // Raise the alarm if playback has not recovered within the configured delay.
                delay(delayMs)
                applicationContext.startService(
                    Intent(
                        applicationContext,
                        AlarmService::class.java
                    )
                )
            }
        }
        listeners.forEach { it.onCameraEvent(cameraId) }
    }

    override fun onPlayEnded(cameraId: String) {
        listeners.forEach { it.onCameraEvent(cameraId) }
    }

    override fun onPlaying(cameraId: String) {
        if (backgroundPlaySet.contains(cameraId)) {
            // Measures time since background play started or last resumed, then restarts the
            // clock. Example: a start at 5,000 ms and a resume at 65,000 ms report a duration of
            // 60,000.
            val duration = backgroundStartTimes.remove(cameraId)?.let {
                SystemClock.elapsedRealtime() - it
            } ?: 0L
            backgroundStartTimes[cameraId] = SystemClock.elapsedRealtime()
            val reporter = PlaybackEventReporter.getInstance(this)
            reporter.sendEvent(cameraId, "background_play_resume", JSONObject().apply {
                put("duration", duration)
            })
        }

        // The alarm is cleared only when every background camera's player is playing or its
        // session state is 2. The notification is then refreshed with the current camera count.
        if (backgroundPlaySet.isNotEmpty()
            && backgroundPlaySet.all { sessions[it]?.player?.isPlaying() == true || sessions[it]?.state == 2 }
        ) {
            stopAlarm()
            startForegroundNotification()
        }

        listeners.forEach { it.onCameraEvent(cameraId) }
    }

    override fun onPreparingStarted(cameraId: String) {
        listeners.forEach { it.onCameraEvent(cameraId) }
    }

    override fun onConnecting(cameraId: String) {
        listeners.forEach { it.onCameraEvent(cameraId) }
    }

    /**
     * Regaining the network schedules the same debounced refresh that status changes use.
     */
    override fun onConnected() {
        refreshCamera()
    }

    override fun onDisconnected() {}

    /**
     * A null cursor changes nothing and leaves hasLoadedCameras as it was.
     */
    override fun onLoadComplete(loader: Loader<Cursor>, data: Cursor?) {
        val cursor = data
        cursor?.count

        if (cursor != null) {
            // Starts with every known uid and removes each uid seen in the cursor; what remains
            // are sessions whose camera row is gone.
            val currentCameras = HashSet(sessions.keys)
            // Rewinds first, because a redelivered cursor may not be positioned before its first
            // row.
            cursor.moveToPosition(-1)
            while (cursor.moveToNext()) {
                val camera = LollipopContent.BabyCamera(cursor)
                if (sessions.containsKey(camera.mUid)) {
                    // Notify listener to update the latest camera status.
                    sessions[camera.mUid]?.sourceManager?.updateCamera(camera)
                } else {
                    // If two rows share a uid, the second one updates the session created for the
                    // first.
                    sessions[camera.mUid] = CameraSession(applicationContext, camera, this)
                }

                currentCameras -= camera.mUid
            }

            // Now currentCameras contains the unmatched camera.
            currentCameras.forEach { cameraId ->
                sessions[cameraId]?.stop()
                sessions.remove(cameraId)
            }
            // Connects every session, including those that already existed, after each load.
            sessions.forEach {
                it.value.connect()
            }

            hasLoadedCameras.value = true
        }
    }

    /**
     * Triggers an update on the camera list after a short delay.
     */
    fun refreshCamera() {
        // Debounces refreshes: three calls 1 s apart give a single refresh 3 s after the last
        // call.
        refreshJob?.cancel()
        refreshJob = scope.launch(Dispatchers.IO) {
            // This delay will avoid network call happening in quick sequence. It supports
            // aggregating the events into 1.
            delay(3000)
            cameraRepository.refreshAllCameras()
        }
    }

    private fun buildNotification(): Notification {
        val message = getString(
            R.string.audio_background_description,
            backgroundPlaySet.size
        )
        // The bound form has no content intent or Stop action. The unbound form adds both, and
        // Stop sends FINISH back to onStartCommand.
        return if (isBound) {
            NotificationCompat.Builder(this@StreamingService, "0092_streaming")
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(getString(R.string.notification_background_title))
                .setContentText(message)
                .setColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.md_blueA700
                    )
                )
                .setGroup("com.teltavio.lollipop.Streaming")
                .build()
        } else {
            val exitAction = NotificationCompat.Action.Builder(
                0,
                getString(R.string.notification_background_stop),
                PendingIntent.getService(
                    this,
                    1,
                    createIntent(applicationContext).also {
                        it.action = "FINISH"
                    },
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    } else {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }
                )
            ).build()

            NotificationCompat.Builder(this@StreamingService, "0092_streaming")
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(getString(R.string.notification_background_title))
                .setContentText(message)
                .setContentIntent(NotificationHelper.instance.getDefaultIntent(applicationContext))
                .addAction(exitAction)
                .setColor(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.md_blueA700
                    )
                )
                .setGroup("com.teltavio.lollipop.Streaming")
                .build()
        }
    }

    /**
     * Stops AlarmService whether or not the alarm job ever fired.
     */
    fun stopAlarm() {
        alarmJob?.cancel()
        alarmJob = null

        applicationContext.stopService(
            Intent(
                applicationContext,
                AlarmService::class.java
            )
        )
    }

    /**
     * Reuses notification id 1002, so calling this again updates the existing notification.
     * Android R and later also declare the media playback type.
     */
    fun startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startForeground(
                1002, buildNotification(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
            )
        } else {
            startForeground(
                1002, buildNotification()
            )
        }
    }

    /**
     * Keeps the given camera and every background camera running, and detaches the preview surface
     * from each session it stops.
     */
    fun stopOtherSessions(cameraId: String) {
        sessions.forEach {
            if (it.key != cameraId
                && !backgroundPlaySet.contains(it.key)
            ) {
                it.value.stopSession()
                it.value.player.setTextureView(null)
            }
        }
    }
}
