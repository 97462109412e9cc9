/*
 * Keeps the signed-in user and this device's push installation in step across memory, the local
 * repositories and the server. init loads both from the stores. signup and fetchRemoteUser write
 * the user through userStore and then read it back into currentUser. initializeInstallation and
 * fetchRemoteInstallation merge the server's installation into the local one and push back any
 * changes. The update methods work on the in-memory installation, so init or
 * initializeInstallation must have set it first, and they change local state only after the server
 * accepts the change; installation set-up runs one caller at a time behind a mutex.
 */
package app.manager

import android.content.Context
import android.os.Bundle
import apiresult.ApiResult
import app.api.FileUploader
import app.api.ServerApi
import app.api.UploadStateListener
import app.json.MoshiParser
import app.log.Logger
import app.media.MediaUtils
import app.repository.ParsePrimaryInstallationRepository
import app.repository.ParsePrimaryUserRepository
import app.result.Result3
import com.teltavio.lollipop.apis.postbody.ParsePrimaryPostBody
import com.teltavio.lollipop.apis.postbody.SignUpPostBody
import com.teltavio.lollipop.apis.response.ParseErrorResponse
import com.teltavio.lollipop.apis.response.ParsePrimaryInstallationResponse
import com.teltavio.lollipop.data.ParsePrimaryInstallation
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.ui.activity.StartPageActivity
import com.teltavio.lollipop.usersettings.EventType
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * - This is the manager to update user data. All the methods are suspending methods. It should always be called in a coroutine.
 */
class ParsePrimaryUserManager(
    private val applicationContext: Context,
    val api: ServerApi,
    val userStore: ParsePrimaryUserRepository,
    val installationStore: ParsePrimaryInstallationRepository
) {
    /**
     * Coroutine scope used by updateUserPhoto to continue work after the uploader's callback,
     * which is not itself a coroutine.
     */
    val scope = CoroutineManager.scopeFor(this)
    /**
     * In-memory user: set by init, signup, fetchRemoteUser and getCurrentUserFromDB, and cleared
     * by logoutPreviousUserIfExisted.
     */
    var currentUser: ParsePrimaryUser? = null
    /**
     * In-memory installation that every update method starts from; while it is null, those methods
     * return false or do nothing.
     */
    var installation: ParsePrimaryInstallation? = null
    /** One installation set-up at a time: the start-up's and a screen's fetch would each create one. */
    private val installationLock = Mutex()

    // The signed-in user, under the name the push receiver reads.
    val primaryUser: ParsePrimaryUser? get() = currentUser

    /**
     * Loads both cached objects from the stores; either may stay null if nothing has been saved
     * yet.
     */
    suspend fun init() {
        currentUser = userStore.loadMainUser()
        installation = installationStore.load()
    }
    /**
     * Signs up a new account after ending any existing session, then refreshes the user from the
     * server so the returned value matches the stored one.
     */
    suspend fun signup(
        email: String,
        userName: String,
        password: String,
        nameTab: String
    ): Result3<ParsePrimaryUser> {
        // Runs before the request so an old session token is not left in currentUser if the new
        // sign-up succeeds.
        logoutPreviousUserIfExisted()
        val response = api.signUp(SignUpPostBody(email, userName, password, nameTab))

        // ApiResult has three cases and each returns a Result3, so the when covers every outcome.
        when (response) {
            is ApiResult.Success -> {
                return run {
                    val user = response.data

                    Logger.debug("[ParsePrimaryUserManager] signup, uid: $user")

                    // The user is kept only if the server returned both an id and a session token;
                    // otherwise the store and currentUser are left unchanged.
                    if (user.objectId.isNotEmpty() && user.sessionToken.isNotEmpty()) {
                        currentUser = user
                        userStore.saveAsMainUser(user)
                    }
                    // fetchRemoteUser reads the session token from the stored user, so without the
                    // save above it would fall back to its empty default argument; a failed
                    // refresh becomes Failure with code 0 and an empty message.
                    fetchRemoteUser()?.let {
                        Result3.Success(it)
                    } ?: Result3.Failure(0, "")
                }
            }
            is ApiResult.Error -> {
                run {
                    Logger.error(response.exception)
                    var errorResponse =
                        ParseErrorResponse()
                    try {
                        // A missing error body is treated as an empty JSON object, so the parser
                        // still runs.
                        val json = response.response?.errorBody()?.string() ?: "{}"
                        // If the body cannot be parsed, the catch keeps the default
                        // ParseErrorResponse, and its code and message are what the caller
                        // receives.
                        errorResponse = MoshiParser.instance.parseJson(
                            ParseErrorResponse::class.java,
                            json,
                            true
                        )
                    } catch (t: Throwable) {
                        // We don't need to do anything here
                    }
                    return Result3.Failure(
                        errorResponse.code,
                        errorResponse.errorMessage
                    )
                }
            }

            is ApiResult.Loading -> {
                // A Loading result is reported as Idle instead of a failure.
                return run { Result3.Idle() }
            }
        }
    }

    /**
     * - Request to fetch the latest values of the installation data from the remote DB:
     *      1. Get the latest installation data from the remote server
     *      2. Overwrite any values if they are different from the local values
     */
    suspend fun fetchRemoteInstallation(): ParsePrimaryInstallation? =
        withContext(Dispatchers.IO) {
            // Reloads the user from storage only if memory is empty, for example when this runs
            // before init.
            if (currentUser == null) {
                currentUser = userStore.loadMainUser()
            }
            currentUser?.let { primaryUser ->

                var localInstallation: ParsePrimaryInstallation = getLocalInstallation()
                // An empty objectId means the installation has never been created on the server,
                // so set-up runs first and the result is re-read from the store.
                if (localInstallation.objectId.isEmpty()) {
                    initializeInstallation(false)
                    localInstallation = getLocalInstallation()
                }

                // Becomes true when any server value replaces the local one; it decides whether
                // the merged result is saved.
                var isDataDiff = false
                val fetchedInstallation = installationStore.fetchInstallation(localInstallation.objectId)

                // If the server returns nothing, the local copy is returned unchanged and
                // isDataDiff stays false.
                fetchedInstallation?.run {
                    // An empty server channel list keeps the local one; any non-empty list is
                    // taken and sets isDataDiff, even when it equals the local list.
                    val channels = if (this.channels.isEmpty() && !this.channels.contains(EventType.CRYING.value)) {
                        localInstallation.channels
                    } else {
                        isDataDiff = true
                        this.channels
                    }
                    // For each do-not-disturb and snooze field, the server value wins when it
                    // differs, so server edits overwrite local ones.
                    val disturbFrom = if (this.disturbFrom != localInstallation.disturbFrom) {
                        isDataDiff = true
                        this.disturbFrom
                    } else {
                        localInstallation.disturbFrom
                    }
                    val disturbTo = if (this.disturbTo != localInstallation.disturbTo) {
                        isDataDiff = true
                        this.disturbTo
                    } else {
                        localInstallation.disturbTo
                    }
                    val fromGreaterThanTo = if (this.fromGreaterThanTo != localInstallation.fromGreaterThanTo) {
                        isDataDiff = true
                        this.fromGreaterThanTo
                    } else {
                        localInstallation.fromGreaterThanTo
                    }
                    val snoozeEnd = if (this.snoozeEnd != localInstallation.snoozeEnd) {
                        isDataDiff = true
                        this.snoozeEnd
                    } else {
                        localInstallation.snoozeEnd
                    }
                    // Only the five merged fields are copied; the token, user id and launch time
                    // keep their local values.
                    localInstallation = localInstallation.copy(
                        channels = channels,
                        disturbFrom = disturbFrom,
                        disturbTo = disturbTo,
                        fromGreaterThanTo = fromGreaterThanTo,
                        snoozeEnd = snoozeEnd,
                    )
                }

                Logger.debug("[ParsePrimaryUserManager] fetchRemoteInstallation isDataDiff: $isDataDiff")

                // With no difference, nothing is written and memory simply takes the local copy.
                return@withContext if(!isDataDiff) {
                    installation = localInstallation
                    localInstallation
                } else {
                    // After saving, the store is read again so memory holds exactly what was
                    // persisted.
                    installationStore.save(localInstallation)

                    // sync up updated local installation data with RAM
                    installation = getLocalInstallation()
                    installation
                }
            } ?: run {
                // With no user in memory or storage, the start page is opened from the application
                // context and null is returned.
                Logger.warn("[ParsePrimaryUserManager] Parse CurrentUser is null")

                applicationContext.startActivity(StartPageActivity.launcher.createIntent(applicationContext))
                return@withContext null
            }
    }

    /**
     * Runs on the main dispatcher and switches to IO for the store reads and the network fetch.
     */
    suspend fun fetchRemoteUser(sessionToken: String = ""): ParsePrimaryUser? =
        withContext(Dispatchers.Main) {
            val localUser: ParsePrimaryUser? = withContext(Dispatchers.IO) {
                userStore.loadMainUser()
            }

            Logger.debug("[ParsePrimaryUserManager] fetchRemoteUser getCurrent(): ${localUser?.toString()}")

            val fetchedUser: ParsePrimaryUser? = withContext(Dispatchers.IO) {
                // The stored user's token takes priority; the argument is used only when no user
                // is stored, and the default is an empty string.
                val requestSessionToken = localUser?.sessionToken ?: sessionToken
                userStore.fetchUserBySessionToken(requestSessionToken)
            }

            // On success the user is saved and read back, so currentUser reflects the persisted
            // copy; on failure the function returns null and currentUser is left unchanged.
            fetchedUser?.let { toUser ->
                userStore.saveAsMainUser(toUser)
                currentUser = userStore.loadMainUser()
            } ?: return@withContext null

            Logger.debug("[ParsePrimaryUserManager] fetchRemoteUser: ${currentUser.toString()}")

            return@withContext currentUser
        }

    /**
     * Always overwrites currentUser with what is stored, including null when no user is saved.
     */
    suspend fun getCurrentUserFromDB(): ParsePrimaryUser? {
        return userStore.loadMainUser().apply {
            currentUser = this
        }
    }

    /**
     * Falls back to a freshly generated default when the store is empty; that default is not saved
     * here.
     */
    suspend fun getLocalInstallation(): ParsePrimaryInstallation {
        return installationStore.load() ?: ParsePrimaryInstallation.generateDefaultInstance(applicationContext)
    }

    /**
     * - Request to initialize the installation object information:
     *      1. Determine if any installation data should be re-used from the remote DB
     *      2. Determine if to update the device token, app launch date
     *      3. Determine the channels by the user data instance
     *      4. Set the user id from the Parse user data
     *      5. Create/Update the installation in the remote server by the installation data instance
     */
    suspend fun initializeInstallation(isOpenedTheApp: Boolean): Unit = installationLock.withLock {
        var installation: ParsePrimaryInstallation = getLocalInstallation()

        // Collects only the fields to send in a partial update, keyed by their server field names.
        val update = JSONObject()
        // Server-merged values are added to update but do not set this flag; only the token,
        // default channels, user id and launch time do.
        var isDataDiff = false

        Logger.debug("[ParsePrimaryUserManager] initializeInstallation: ${installation.toString()}")

        // A null result sends the code down the create branch at the end instead of the update
        // branch.
        val fetchedInstallation = installationStore.fetchInstallation(installation.objectId)
        fetchedInstallation?.run {
            // With a user present this is EventType.CRYING's value, otherwise empty. Since the
            // channel list is empty whenever the check runs, the contains test never changes the
            // outcome.
            val userId = currentUser?.run { EventType.CRYING.value } ?: ""
            val channels = if (this.channels.isEmpty() && !this.channels.contains(userId)) {
                installation.channels
            } else {
                // A non-empty server channel list is adopted and also queued for sending back.
                update.put("channels", JSONArray(this.channels))
                this.channels
            }
            val disturbFrom = if (this.disturbFrom != installation.disturbFrom) {
                update.put("disturbFrom", this.disturbFrom)
                this.disturbFrom
            } else {
                installation.disturbFrom
            }
            val disturbTo = if (this.disturbTo != installation.disturbTo) {
                update.put("disturbTo", this.disturbTo)
                this.disturbTo
            } else {
                installation.disturbTo
            }
            val fromGreaterThanTo = if (this.fromGreaterThanTo != installation.fromGreaterThanTo) {
                update.put("fromGreaterThanTo", this.fromGreaterThanTo)
                this.fromGreaterThanTo
            } else {
                installation.fromGreaterThanTo
            }
            val snoozeEnd = if (this.snoozeEnd != installation.snoozeEnd) {
                update.put("snoozeEnd", this.snoozeEnd)
                this.snoozeEnd
            } else {
                installation.snoozeEnd
            }
            installation = installation.copy(channels = channels, disturbFrom = disturbFrom, disturbTo = disturbTo, fromGreaterThanTo = fromGreaterThanTo, snoozeEnd = snoozeEnd)
        }

        // update token if neccessary
        val token: String? = suspendCoroutine { continuation ->
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                continuation.resume(if (task.isSuccessful) task.result else null)
            }
        }
        Logger.debug("[ParsePrimaryUserManager] initializeInstallation token: $token; ${installation.deviceToken}")
        // A null token, meaning the Firebase task failed, leaves the stored token alone; only a
        // new, different token is recorded.
        if (token != null && (token != installation.deviceToken)) {
            isDataDiff = true
            installation = installation.copy(deviceToken =  token)
            update.put("deviceToken", installation.deviceToken)
        }

        // replace channels
        if (installation.channels.isEmpty()) {
            // Default channels are filled in only when a user is signed in; with no user the list
            // stays empty.
            currentUser?.run {
                isDataDiff = true
                val channels = listOf(
                    *arrayOf(
                        EventType.CRYING.value,
                        EventType.CROSSING.value,
                        EventType.NOISE.value,
                        EventType.TEMPERATURE.value,
                        EventType.TVOC.value,
                        EventType.HUMIDITY.value,
                        EventType.DEVICE_CONF.value,
                        EventType.FRIEND.value,
                        EventType.APP_NEWS.value,
                        EventType.PROMOTION.value,
                        EventType.VIDEO_SUMMARY.value,
                        EventType.APP.value,
                        EventType.ONLINE.value,
                        EventType.RED_ALERT.value
                    )
                )
                // Every event type in the list above is subscribed by default.
                installation = installation.copy(channels =  channels)
                update.put("channels", JSONArray(installation.channels))
            }
        }

        // check userId
        currentUser?.run {
            // Links the installation to the current user whenever the two ids differ, including
            // after a change of account.
            if(installation.userId != this.objectId) {
                isDataDiff = true
                installation = installation.copy(userId = this.objectId)
                update.put("user_id", installation.userId)
            }
        }

        // update app launch date
        if (isOpenedTheApp) {
            // Opening the app always counts as a change, so every launch sends an update.
            isDataDiff = true
            installation = installation.copy(appLaunchTime = System.currentTimeMillis())
            update.put("launch", installation.appLaunchTime)
        }

        Logger.debug("[ParsePrimaryUserManager] initializeInstallation isDataDiff: $isDataDiff; ${installation.toString()}")

        // Whether the server had an installation decides between a partial update and creating a
        // new one.
        fetchedInstallation?.apply {
            if (isDataDiff) {
                // process & update installation on remote
                Logger.debug("[ParsePrimaryUserManager] updateInstallation: $update")
                // Local storage and memory change only if the server accepts the update; the
                // analytics event is logged either way.
                if (installationStore.updateInstallation(installation.objectId, update)) {
                    installationStore.save(installation)

                    // update local installation data
                    this@ParsePrimaryUserManager.installation = installation
                }

                FirebaseAnalytics.getInstance(applicationContext).logEvent("parse_installation_request", Bundle().apply {
                    putString("source", "Android")
                    putString("action", "update")
                })
            } else {
                // Logs the property, not the merged local copy, because nothing was changed.
                Logger.debug("[ParsePrimaryUserManager] initializeInstallation isDataDiff: $isDataDiff; ${this@ParsePrimaryUserManager.installation.toString()}")
            }
        } ?: run {
            // create installation
            val creationResult = installationStore.createInstallation(installation)
            // Only CREATED stores the new server objectId; any other result leaves storage and
            // memory unchanged.
            when(creationResult.first) {
                ParsePrimaryInstallationRepository.InstallationSyncResult.CREATED -> {
                    // The server-assigned objectId is what later updates and fetches use.
                    installation = installation.copy(objectId = (creationResult.second as ParsePrimaryInstallationResponse.Creation).objectId)
                    installationStore.save(installation)

                    // update local installation data
                    this@ParsePrimaryUserManager.installation = installation
                }
                else -> {}
            }

            // The create event is logged whatever the creation result was.
            FirebaseAnalytics.getInstance(applicationContext).logEvent("parse_installation_request", Bundle().apply {
                putString("source", "Android")
                putString("action", "create")
            })
        }
    }

    /**
     * Does nothing when no user is in memory; otherwise currentUser always ends as null.
     */
    suspend fun logoutPreviousUserIfExisted() {
        currentUser?.run {
            if (this.sessionToken != null) {
                // The local user table is cleared only if the server confirms the logout; a failed
                // logout still drops the in-memory user but leaves the stored row.
                if(userStore.logout(this.sessionToken)) {
                    userStore.dao.clear()
                    currentUser = null
                } else {
                    currentUser = null
                }
            } else {
                currentUser = null
            }
        }
    }

    /**
     * Turning the feature off stores -1 for both times. Example: enabled with fromTime 1320 and
     * toTime 420 gives fromGreaterThanTo true, which marks a range that wraps past midnight.
     */
    suspend fun updateDoNotDisturbTime(doNotDisturbEnabled: Boolean, fromTime: Long, toTime: Long, ): Boolean {
        // Returns false without contacting the server if no installation has been loaded.
        val currentInstallation: ParsePrimaryInstallation = installation ?: return false

        val updatedInstallation = currentInstallation.copy(disturbFrom = if (doNotDisturbEnabled) fromTime else -1, disturbTo = if (doNotDisturbEnabled) toTime else -1, fromGreaterThanTo = (doNotDisturbEnabled && fromTime > toTime))
        val installationMap = JSONObject().apply {
            put("disturbFrom", updatedInstallation.disturbFrom)
            put("disturbTo", updatedInstallation.disturbTo)
            put("fromGreaterThanTo", updatedInstallation.fromGreaterThanTo)
        }

        // The server is written first; storage and memory follow only on success, so all three
        // stay in step.
        if (installationStore.updateInstallation(updatedInstallation.objectId, installationMap)) {
            installationStore.save(updatedInstallation)

            // update local installation data
            installation = updatedInstallation

            return true
        }

        return false
    }

    /**
     * Changes only snoozeEnd, with the same order: server first, then storage and memory.
     */
    suspend fun updateSnoozeTime(snoozeTime: Long): Boolean {
        val currentInstallation: ParsePrimaryInstallation = installation ?: return false

        val updatedInstallation = currentInstallation.copy(snoozeEnd = snoozeTime)
        val installationMap = JSONObject().apply {
            put("snoozeEnd", updatedInstallation.snoozeEnd)
        }

        if (installationStore.updateInstallation(updatedInstallation.objectId, installationMap)) {
            installationStore.save(updatedInstallation)

            // update local installation data
            installation = updatedInstallation

            return true
        }

        return false
    }

    /**
     * Sends the whole list, so it replaces the server's channels instead of adding to them.
     */
    suspend fun updateChannels(channelsArray: List<String>): Boolean {
        val currentInstallation: ParsePrimaryInstallation = installation ?: return false

        val updatedInstallation = currentInstallation.copy(channels = channelsArray)
        val installationMap = JSONObject().apply {
            put("channels", JSONArray(updatedInstallation.channels))
        }
        if (installationStore.updateInstallation(updatedInstallation.objectId, installationMap)) {
            installationStore.save(updatedInstallation)

            // update local installation data
            installation = updatedInstallation

            return true
        }

        return false
    }

    /**
     * Also sets pushType to gcm on both copies. It returns no result, so a failed update is silent
     * apart from local state staying unchanged.
     */
    suspend fun updateDeviceToken(token: String) {
        val currentInstallation: ParsePrimaryInstallation = installation ?: return

        val updatedInstallation = currentInstallation.copy(deviceToken = token, pushType = "gcm")
        val installationMap = JSONObject().apply {
            put("pushType", "gcm")
            put("deviceToken", updatedInstallation.deviceToken)
        }

        if (installationStore.updateInstallation(updatedInstallation.objectId, installationMap)) {
            installationStore.save(updatedInstallation)

            // update local installation data
            installation = updatedInstallation
        }
    }

    /**
     * Loading counts as failure, so only a completed Success returns true.
     */
    suspend fun resetPassword(email: String): Boolean {
        return when (val response = api.requestPasswordReset(ParsePrimaryPostBody.ResetPassword(email))) {
            is ApiResult.Success -> true
            is ApiResult.Error, is ApiResult.Loading -> {
                false
            }
        }
    }

    /**
     * Uploads the cropped image, makes it the user's profile picture, deletes the file and then
     * calls onDone on the main thread (after a failed upload too).
     */
    fun updateUserPhoto(croppedPath: String, onDone: () -> Unit) {
        // The file is deleted only in the failure callback below; onStarted does nothing.
        val file = File(croppedPath)
        // Serves as the file name for the profile update when the callback provides none.
        val name = MediaUtils.buildFileName("IMG", "", System.currentTimeMillis())
        FileUploader.uploadFile(applicationContext, file, name, object : UploadStateListener {
            override fun onStarted() {}

            override fun onFailed(fileName: String?, roleId: String?, e: Exception?) {
                file.delete()
                // The callback is not suspending, so the profile update runs in the manager's
                // scope.
                scope.launch {
                    // The profile update runs only when the callback has no exception and a
                    // non-empty roleId; onDone runs on the main thread in every case.
                    if (e == null && !roleId.isNullOrEmpty()) {
                        UpdateUserImageProfileFlow(this@ParsePrimaryUserManager, fileName ?: name, roleId).execute()
                    }
                    withContext(Dispatchers.Main) { onDone() }
                }
            }
        })
    }
}
