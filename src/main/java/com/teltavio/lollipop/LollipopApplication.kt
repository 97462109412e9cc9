/*
 * Sets up process-wide state when the app starts and ties foreground and background transitions to
 * network, live-query and remote-config connections. onCreate starts Koin in every process. Only
 * in the main process does it run the startup task, register this object with
 * ProcessLifecycleOwner and prepare the caches. It then picks the night mode and rebuilds the
 * notification groups and channels. ON_START and ON_STOP then open and close the connections in
 * mirrored order. The lazy properties at the end read objects from Koin on first access, so none
 * of them may be read before startKoin has run.
 */
package com.teltavio.lollipop

import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.PowerManager
import android.os.Process
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.RemoteConfigCompleteListener
import app.StartupTask
import app.camera.dialog.ThermalStatusListener
import com.teltavio.lollipop.data.AppDatabase
import com.teltavio.lollipop.provider.LollipopContent
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import app.manager.CoroutineManager
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.manager.NetworkManager
import app.di.KoinInitializer
import java.io.File
import java.util.Objects
import kotlin.LazyThreadSafetyMode.SYNCHRONIZED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.socket.LiveQueryClient
import org.koin.android.ext.android.get
import org.koin.core.context.startKoin
import app.repository.MelvaVexRepository
import app.repository.SnapshotFetcher
import app.repository.CameraPreferences
import app.repository.CameraVersionCache
import app.repository.MqttRepository
import app.repository.CompanionListHolder
import app.repository.InboxRemoteFetcher
import app.repository.VelteNiaRepository
import app.repository.RecordRepository
import app.repository.CameraRepository
import app.repository.VideoSummaryRepository
import app.repository.EventRepository
import app.repository.VersionRepository
import app.repository.CamSettingRepository
import app.repository.SharedUserRepository
import app.repository.VideoSummaryScheduleRepository
import app.camerasettings.plans.ServiceHolder
import app.camerasettings.plans.SubscriptionRepository
import messaging.MessagingManager
import util.CacheCleaner
import app.media.EventCacheRegistry
import app.media.EventCacheCleaner
import app.media.AppUtils
import kotlinx.coroutines.SupervisorJob

class LollipopApplication : Application(), LifecycleObserver {
    /**
     * Scope used in onCreate to run StartupTask off the creation path; its dispatcher and lifetime
     * come from CoroutineManager.
     */
    private val appScope = CoroutineManager.scopeFor(this)
    private val mainScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }
    /**
     * The safe cast gives null when the service is unavailable, and both thermal methods then skip
     * the PowerManager call instead of throwing.
     */
    private val powerManagerLazy = lazy { applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager }
    var thermalListener: ThermalStatusListener? = null
    /**
     * Set true by onAppStart and false by onAppStop, so it only changes in the main process, where
     * the lifecycle observer is registered.
     */
    var isInForeground = false
    var retryCount = 0
    /**
     * Captured when the Application object is constructed, which happens before onCreate.
     */
    var startTime = System.currentTimeMillis()
    /**
     * Kept so each foreground entry can drop the previous realtime listener before adding a new
     * one, and so onAppStop can remove it; without this, listeners would pile up across start/stop
     * cycles.
     */
    private var configUpdateRegistration: ConfigUpdateListenerRegistration? = null

    /**
     * Creates the listener only once and reuses that instance, so unregisterThermalListener
     * removes exactly the object that was added.
     */
    fun registerThermalListener() {
        if (thermalListener == null) {
            thermalListener = ThermalStatusListener(this)
        }
        powerManagerLazy.value?.addThermalStatusListener(thermalListener!!)
    }

    /**
     * Leaves thermalListener set, so a later registerThermalListener registers the same instance
     * again.
     */
    fun unregisterThermalListener() {
        thermalListener?.let { listener -> powerManagerLazy.value?.removeThermalStatusListener(listener) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppStart() {
        isInForeground = true
        // The MessagingManager instance registers itself as a network listener and registers its
        // changeObserver on the camera URI; onAppStop removes both from the same instance, so the
        // two methods must stay symmetric.
        MessagingManager.getInstance(applicationContext).apply {
            networkManager.addListener(this, false)
            // notifyForDescendants is false, so only changes reported on exactly sCameraUri reach
            // the observer.
            contentResolver.registerContentObserver(LollipopContent.BabyCamera.sCameraUri, false, changeObserver)
        }
        LiveQueryClient.getInstance().connect()

        // Remote config: settings, defaults from XML, activation and realtime updates
        val remoteConfig = Firebase.remoteConfig
        // 3600 seconds is one hour; a fetch within an hour of the last successful one is served
        // from the cached values.
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings { minimumFetchIntervalInSeconds = 3600L })
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // Runs on every foreground entry, so values fetched earlier but not yet activated become
        // active here.
        remoteConfig.fetchAndActivate().addOnCompleteListener(RemoteConfigCompleteListener)
        configUpdateRegistration?.remove()
        configUpdateRegistration = remoteConfig.addOnConfigUpdateListener(object : ConfigUpdateListener {
            // A realtime update only announces changed keys; fetchAndActivate is needed to apply
            // them.
            override fun onUpdate(configUpdate: ConfigUpdate) {
                Objects.toString(configUpdate.updatedKeys)
                remoteConfig.fetchAndActivate().addOnCompleteListener(RemoteConfigCompleteListener)
            }

            override fun onError(error: FirebaseRemoteConfigException) {
                error.toString()
            }
        })
    }

    /**
     * Undoes onAppStart in the same order: messaging hooks first, then the live-query socket, then
     * the config listener.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStop() {
        isInForeground = false
        MessagingManager.getInstance(applicationContext).apply {
            networkManager.listeners.remove(this)
            contentResolver.unregisterContentObserver(changeObserver)
            // Each session is disconnected before the map is cleared, so no connection stays open
            // after the map forgets it.
            val sessions = connectionManager.connections
            sessions.values.forEach { it.disconnectQuietly() }
            sessions.clear()
        }
        LiveQueryClient.getInstance().disconnect()
        configUpdateRegistration?.remove()
        configUpdateRegistration = null
    }

    override fun onCreate() {
        super.onCreate()
        // Runs in every process and before anything else, because the lazy Koin lookups below fail
        // if no Koin context exists.
        startKoin(KoinInitializer(this))
        // A null process name, meaning the pid was not found, counts as a non-main process.
        val isMainProcess = packageName == getCurrentProcessName()
        if (isMainProcess) {
            appScope.launch { StartupTask(this@LollipopApplication)() }
            // URIs are initialised before the lifecycle observer is added, since onAppStart
            // registers an observer on LollipopContent.BabyCamera.sCameraUri.
            LollipopContent.initUris(applicationContext)
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            CacheCleaner.clean(CacheCleaner.getDir(this, 1))
            CacheCleaner.clean(CacheCleaner.getDir(this, 2))
            CacheCleaner.clean(CacheCleaner.getDir(this, 3))
            CacheCleaner.clean(CacheCleaner.getDir(this, 5))
            // mkdir creates a single level, which is enough because cacheDir already exists.
            EventCacheRegistry.cacheDir = File("${cacheDir}/event_video_cache")
            if (!EventCacheRegistry.cacheDir.exists()) EventCacheRegistry.cacheDir.mkdir()
            EventCacheCleaner().apply { isDaemon = false }.start()
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Order of precedence: the boolean key wins if present; otherwise a stored appearance that
        // is not the follow-system string decides; otherwise the system setting applies. For
        // example, with no boolean stored and appearance set to the appearance_dark string, the
        // mode is MODE_NIGHT_YES; with any other non-follow-system string, it is MODE_NIGHT_NO.
        val mode = if (AppUtils.hasPreference(this, "settings_dark_theme")) {
            if (AppUtils.getBooleanPrefOrDefault(this, "settings_dark_theme", false)) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        } else if (AppUtils.hasPreference(this, "settings_appearance")
            && AppUtils.getStringPref(this, "settings_appearance") != getString(R.string.appearance_follow_system)
        ) {
            if (AppUtils.getStringPref(this, "settings_appearance") == getString(R.string.appearance_dark)) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        } else {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        AppCompatDelegate.setDefaultNightMode(mode)
        val context = applicationContext

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // group
        val noticeGroups = ArrayList<NotificationChannelGroup>()
        // The first argument of each group is its ID; channels refer to that string through their
        // group field, so an ID must match exactly.
        noticeGroups.add(NotificationChannelGroup("0010_camera", context.getString(R.string.notice_category_camera)))
        noticeGroups.add(NotificationChannelGroup("0020_sensor", context.getString(R.string.notice_category_sensor)))
        noticeGroups.add(NotificationChannelGroup("0030_setting", context.getString(R.string.notice_category_setting)))
        noticeGroups.add(NotificationChannelGroup("0050_breathing", context.getString(R.string.notice_category_breath)))

        // channels
        val channels = ArrayList<NotificationChannel>().apply {
            // NotificationChannels.alertChannel receives the channel ID, the display name and the
            // ID of the group to join.
            add(NotificationChannels.alertChannel(context, "0010_crying", context.getString(R.string.settings_notification_crying_detection), "0010_camera"))
            add(NotificationChannels.alertChannel(context, "0011_crossing", context.getString(R.string.settings_notification_virtual_wall), "0010_camera"))
            add(
                NotificationChannels.alertChannel(
                    context,
                    "0012_noise",
                    context.getString(R.string.settings_notification_noise),
                    "0010_camera"
                )
            )
            add(
                NotificationChannels.alertChannel(
                    context,
                    "0022_humidity",
                    context.getString(R.string.settings_notification_humidity),
                    "0020_sensor"
                )
            )
            add(
                NotificationChannels.alertChannel(
                    context,
                    "0020_temperature",
                    context.getString(R.string.settings_notification_temperature),
                    "0020_sensor"
                )
            )
            add(
                NotificationChannels.alertChannel(
                    context,
                    "0021_air_quality",
                    context.getString(R.string.settings_notification_air_quality),
                    "0020_sensor"
                )
            )
            // Built directly rather than through alertChannel, with default importance, inside the
            // settings group.
            add(NotificationChannel("0030_camera_settings", context.getString(R.string.notice_setting), NotificationManager.IMPORTANCE_DEFAULT).apply {
                group = "0030_setting"
            })
            add(NotificationChannel("0031_permission", context.getString(R.string.camera_detection_permissions), NotificationManager.IMPORTANCE_DEFAULT).apply {
                group = "0030_setting"
            })
            add(
                NotificationChannels.alertChannel(
                    context,
                    "0050_no_breath",
                    context.getString(R.string.critical_row_alert_title),
                    "0050_breathing"
                )
            )
            add(
                NotificationChannels.alertChannel(
                    context,
                    "0051_breath_normal",
                    context.getString(R.string.settings_notification_breath_normal),
                    "0050_breathing"
                )
            )
            // These four channels set no group, so the system lists them outside the groups above.
            add(NotificationChannel("0040_new_features", context.getString(R.string.notice_new_feature), NotificationManager.IMPORTANCE_DEFAULT))
            add(NotificationChannel("0041_promotions", context.getString(R.string.notice_promotion), NotificationManager.IMPORTANCE_DEFAULT))
            add(NotificationChannel("0042_video_summary", context.getString(R.string.video_summary), NotificationManager.IMPORTANCE_DEFAULT))
            add(NotificationChannel("0043_general", context.getString(R.string.notice_general), NotificationManager.IMPORTANCE_DEFAULT))
            // High importance with the sound cleared and no badge.
            add(NotificationChannel("0091_alarm_sound", context.getString(R.string.notice_alarm_sound), NotificationManager.IMPORTANCE_HIGH).apply {
                setShowBadge(false)
                setSound(null, null)
            })
            // Low importance and no badge.
            add(NotificationChannel("0092_streaming", context.getString(R.string.notice_streaming), NotificationManager.IMPORTANCE_LOW).apply {
                setShowBadge(false)
            })
            add(NotificationChannel("0093_share_limit", context.getString(R.string.notice_share_limit), NotificationManager.IMPORTANCE_LOW).apply {
                setShowBadge(false)
            })
        }

        // Remove previously used groups and channels before recreating them
        val oldGroupIds = NotificationChannels.OLD_GROUP_IDS
        // The bounds are fixed at 2 and 18, so OLD_GROUP_IDS and OLD_CHANNEL_IDS must hold at
        // least that many entries or the indexing throws.
        for (i in 0 until 2) {
            notificationManager.deleteNotificationChannelGroup(oldGroupIds[i])
        }
        val oldChannelIds = NotificationChannels.OLD_CHANNEL_IDS
        for (i in 0 until 18) {
            notificationManager.deleteNotificationChannel(oldChannelIds[i])
        }

        // Groups are created before channels so that each channel's group reference exists.
        // Recreating an existing channel ID updates its name, but the importance and sound the
        // user may have changed are kept.
        notificationManager.createNotificationChannelGroups(noticeGroups)
        notificationManager.createNotificationChannels(channels)
    }

    /**
     * Walks the running processes and returns the name of the one whose pid matches this process,
     * or null if none matches.
     */
    private fun getCurrentProcessName(): String? {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (appProcess in manager.runningAppProcesses) {
            if (appProcess.pid == Process.myPid()) {
                return appProcess.processName
            }
        }
        return null
    }

    companion object {
        /**
         * All four accessors go through getInstance, which casts applicationContext and throws
         * ClassCastException if the application is not a LollipopApplication.
         */
        @JvmStatic
        operator fun get(context: Context): LollipopApplication = getInstance(context)

        @JvmStatic
        fun from(context: Context): LollipopApplication = getInstance(context)

        @JvmStatic
        fun getAppInstance(context: Context): LollipopApplication = getInstance(context)

        @JvmStatic
        fun getInstance(context: Context): LollipopApplication {
            return context.applicationContext as LollipopApplication
        }
    }

    /**
     * SYNCHRONIZED makes concurrent first reads resolve the Koin lookup only once per property.
     */
    val coreManager by lazy(SYNCHRONIZED) { this@LollipopApplication.get<ParsePrimaryUserManager>() }
    private val networkManager by lazy(SYNCHRONIZED) { get<NetworkManager>() }
    val networkStore by lazy(SYNCHRONIZED) { this@LollipopApplication.get<CameraPreferences>() }
    /**
     * Alias with a getter, returning the same object as networkStore.
     */
    val cameraPreferences get() = networkStore
    val database by lazy(SYNCHRONIZED) { get<AppDatabase>() }
    val deviceRepository by lazy(SYNCHRONIZED) { get<InboxRemoteFetcher>() }
    val sensorRepository by lazy(SYNCHRONIZED) { get<EventRepository>() }
    val notificationStore by lazy(SYNCHRONIZED) { get<VelteNiaRepository>() }
    /**
     * Assigned with = instead of by, so callers get the Lazy wrapper and must read .value; the
     * same holds for the other properties declared this way.
     */
    val alertRepository = lazy(SYNCHRONIZED) { get<MelvaVexRepository>() }
    val sessionStore = lazy(SYNCHRONIZED) { get<VersionRepository>() }
    val settingsStore = lazy(SYNCHRONIZED) { get<CamSettingRepository>() }
    val cameraRepository = lazy(SYNCHRONIZED) { get<CameraVersionCache>() }
    val settingsRepository by lazy(SYNCHRONIZED) { get<RecordRepository>() }
    private val breathingRepository by lazy(SYNCHRONIZED) { get<SnapshotFetcher>() }
    /**
     * Resolves the same type, RecordRepository, as settingsRepository, each through its own lazy.
     */
    val recordRepository by lazy(SYNCHRONIZED) {  get<RecordRepository>() }
    val videoRepository = lazy(SYNCHRONIZED) { get<SharedUserRepository>() }
    val reportRepository by lazy(SYNCHRONIZED) { get<VideoSummaryRepository>() }
    val usageRepository by lazy(SYNCHRONIZED) { get<VideoSummaryScheduleRepository>() }
    val deviceSyncRepository by lazy(SYNCHRONIZED) { get<CompanionListHolder>() }
    val cloudRepository = lazy(SYNCHRONIZED) { get<MqttRepository>() }
    val statusRepository = lazy(SYNCHRONIZED) { get<ServiceHolder>() }
    val userRepository by lazy(SYNCHRONIZED) { get<SubscriptionRepository>() }
    val recordingRepository by lazy(SYNCHRONIZED) {  get<CameraRepository>() }
    val momentRepository by lazy(SYNCHRONIZED) { get<app.repository.MomentRepository>() }
    // The plan features each camera may use.
    val serviceManager get() = app.camerasettings.plans.PlanUtils.planChecker
}
