/*
 * Keeps an in-memory cache of per-camera settings read from a content-provider cursor, plus a
 * separate map of locally edited settings, and connects both to the messaging client and the
 * request client. Cursor loads for loader id 1012 rebuild the cache, query the server for each
 * camera on the first non-empty load, and notify registered CamSettingsListeners. The setters
 * build a new CamSetting from the cached one, apply the change, store it in editedCamSettingMap
 * and send only the changed fields over messaging. When messaging reports a change for a camera,
 * its whole edited setting is pushed with an update request. Suspend helpers turn callback
 * requests into coroutine results, and syncCamSettings reconciles the provider table with a given
 * list.
 */
package app.repository

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import androidx.loader.content.Loader
import app.network.ApiException
import app.api.ParseClient
import app.api.ParseJsonUtils
import app.api.ParseResultCallback
import app.manager.ParsePrimaryUserManager
import org.koin.java.KoinJavaComponent
import com.teltavio.lollipop.provider.LollipopContent
import messaging.MessagingManager
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class CamSettingRepository(context: Context) :
    MessagingManager.CameraSettingsListener {

    /**
     * The first read of apiClient also registers this repository as the messaging manager's
     * cameraSettingsListener, so that registration does not happen at construction.
     */
    private val apiClientLazy = lazy {
        MessagingManager.getInstance(context).also {
            it.cameraSettingsListener = this
        }
    }
    val apiClient by apiClientLazy

    private val requestClientLazy = lazy { ParseClient.getInstance(context) }
    val requestClient by requestClientLazy

    val contentResolver = context.contentResolver
    /**
     * Keyed by camera uid and rebuilt from scratch on every non-empty 1012 load; getCamSetting
     * reads from it.
     */
    private val camSettingMap = HashMap<String, LollipopContent.CamSetting>()
    /**
     * Keyed by camera id; each setter overwrites the entry and nothing here removes it, so
     * onSettingsChanged sends the most recent edit.
     */
    val editedCamSettingMap = HashMap<String, LollipopContent.CamSetting>()
    private var initialSyncPending = true   // fetch settings from the server on the first load
    val localStore: ParsePrimaryUserManager =
        KoinJavaComponent.get<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java, null, null)

    interface CamSettingsListener {
        fun onCamSettingsReloaded()
        fun onSettingsInvalidated()
        fun onCameraIdChanged()
    }

    /**
     * Adding the same listener twice makes it notified twice, and remove drops one occurrence.
     */
    val listeners = arrayListOf<CamSettingsListener>()

    fun addListener(listener: CamSettingsListener) = listeners.add(listener)

    fun removeListener(listener: CamSettingsListener) = listeners.remove(listener)


    /**
     * Any settings request, whatever the camera id, only tells listeners that the camera id
     * changed.
     */
    override fun onSettingsRequested(cameraId: String) {
        listeners.forEach { it.onCameraIdChanged() }
    }

    /**
     * Does nothing when no edited setting exists for the camera. Int flags become booleans by
     * comparing with 1, so 1 sends true and 0 or 2 send false; the other fields pass through
     * unchanged. The result goes to CamSettingSyncListener with the edited setting.
     */
    override fun onSettingsChanged(cameraId: String) {
        // Send edited settings to the camera.
        editedCamSettingMap[cameraId]?.let { setting ->
            requestClient.update(
                "updateCameraSettings", setting.uid,
                HashMap<String, Any>().also {
                    it["noise_on"] = setting.noiseDetectOn == 1
                    it["sensor_noise"] = setting.noiseLimit
                    it["vw_on"] = setting.virtualWallOn == 1
                    it["vw_line1"] = setting.virtualWallLine1
                    it["vw_line2"] = setting.virtualWallLine2
                    it["vw_line3"] = setting.virtualWallLine3
                    it["vw_line4"] = setting.virtualWallLine4
                    it["sensor_on"] = setting.sensorOn == 1
                    it["sensor_air_quality"] = setting.airQualityLimit
                    it["sensor_temperature_max"] = setting.temperatureMax
                    it["sensor_temperature_min"] = setting.temperatureMin
                    it["sensor_humidity_max"] = setting.humidityMax
                    it["sensor_humidity_min"] = setting.humidityMin
                    it["cry_on"] = setting.cryDetectOn == 1
                    it["crydetector_sensitivity"] = setting.crydetectorSensitivity
                    it["privacy_mode"] = setting.privacyMode == 1
                    it["standby_mode"] = setting.standbyMode == 1
                    it["rotate_video"] = setting.rotateVideo
                    it["event_upload_option"] = setting.eventUploadOption
                    it["ircut_alg"] = setting.ircutAlg
                    it["ircut_value"] = setting.ircutValue
                    it["security_level"] = setting.securityLevel
                }, CamSettingSyncListener(this, setting)
            )
        }
    }

    /**
     * Stores a new CamSetting with the chosen algorithm and ircutValue 0 as the edited entry, and
     * sends just those two fields over messaging; onSettingsChanged sends the stored setting in
     * full.
     */
    fun setIrCutAlgorithm(cameraId: String, algorithm: Int) {
        LollipopContent.CamSetting(getCamSetting(cameraId)).let { s ->
            s.ircutAlg = algorithm
            s.ircutValue = 0
            editedCamSettingMap[cameraId] = s
            val map = HashMap<String, Any>().apply {
                put("ircut_alg", algorithm)
                put("ircut_value", 0)
            }
            apiClient.sendCamSetting(cameraId, map)
        }
    }

    /**
     * Resumes with the response's "result" boolean, which optBoolean turns into false when the
     * field is absent. A failure callback resumes the caller with the ApiException.
     */
    suspend fun clearCameraHistory(cameraId: String): Boolean =
        suspendCoroutine { continuation ->
            val requestClient = requestClient
            val url = com.teltavio.lollipop.config.AppConfig.baseUrl + "/clearCameraHistory"
            try {
                val json = JSONObject().apply {
                    put("cameraId", cameraId)
                }
                requestClient.send("clearCameraHistory", url, json,
                    object : ParseResultCallback {
                        override fun onSuccess(functionName: String?, response: Any?) {
                            continuation.resume((response as JSONObject).optBoolean("result"))
                        }

                        override fun onFailure(functionName: String?, error: ApiException) {
                            continuation.resumeWithException(error)
                        }
                    })
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

    /**
     * Any success resumes true without reading the response; a failure is thrown to the caller as
     * the ApiException.
     */
    suspend fun deleteSharedCamera(ownerId: String): Boolean =
        suspendCoroutine { continuation ->
            val requestClient = requestClient
            requestClient.delete(
                "deleteSharedCamera",
                ownerId, object : ParseResultCallback {
                    override fun onSuccess(functionName: String?, response: Any?) {
                        continuation.resume(true)
                    }

                    override fun onFailure(functionName: String?, error: ApiException) {
                        continuation.resumeWithException(error)
                    }

                })
        }

    /**
     * Same contract as deleteSharedCamera, keyed by the shared user's uid.
     */
    suspend fun deleteSharedUser(userUid: String): Boolean =
        suspendCoroutine { continuation ->
            val requestClient = requestClient
            requestClient.delete(
                "deleteSharedUser",
                userUid,
                object : ParseResultCallback {
                    override fun onSuccess(functionName: String?, response: Any?) {
                        continuation.resume(true)
                    }

                    override fun onFailure(functionName: String?, error: ApiException) {
                        error.networkResponse.toString()
                        continuation.resumeWithException(error)
                    }
                })
        }

    /**
     * Option 0 sends event_upload_option 0 together with privacy_mode 0; any other option, for
     * example 2, sends event_upload_option alone.
     */
    fun setEventUploadOption(cameraId: String, option: Int) {
        LollipopContent.CamSetting(getCamSetting(cameraId)).also {
            it.eventUploadOption = option
            // An event upload option of 0 also turns privacy mode off.
            if (option == 0) it.privacyMode = 0
            editedCamSettingMap[cameraId] = it
            apiClient.sendCamSetting(cameraId, HashMap<String, Any>().also { map ->
                map["event_upload_option"] = option
                if (option == 0) map["privacy_mode"] = 0
            })
        }
    }

    /**
     * Only loader id 1012 is handled, and a null cursor is ignored. An empty 1012 cursor clears
     * the cache and notifies listeners without querying the server, so initialSyncPending stays
     * true.
     */
    fun onCamSettingsLoaded(loader: Loader<Cursor>, cursor: Cursor?) {
        if (cursor == null) {
            return
        } else if (cursor.count == 0) {
            when (loader.id) {
                1012 -> {
                    camSettingMap.clear()
                    listeners.forEach { l ->
                        l.onCamSettingsReloaded()
                    }
                    return
                }
            }
            return
        }
        // Puts the cursor on row 0 so the do-while reads that row before advancing.
        cursor.moveToFirst()
        when (loader.id) {
            1012 -> {
                camSettingMap.clear()
                do {
                    LollipopContent.CamSetting().let { s ->
                        s.readFromCursor(cursor)
                        // A later row with the same cameraUid replaces an earlier one.
                        camSettingMap[s.cameraUid] = s
                    }
                } while (cursor.moveToNext())
                // Only the first non-empty load sends one getCameraSettings query per cached
                // camera, and the replies go to CamSettingSyncListener2. An empty key sends its
                // query without a camera_id parameter.
                if (initialSyncPending) {
                    for (key in camSettingMap.keys) {
                        requestClient.query("getCameraSettings",
                            HashMap<String, Any>().apply {
                                if (!TextUtils.isEmpty(key)) set("camera_id", key!!)
                            }, null, null, null, CamSettingSyncListener2(this))
                    }
                    initialSyncPending = false
                }
                listeners.forEach { l ->
                    l.onCamSettingsReloaded()
                }
            }
        }
    }

    /**
     * Sends the name, timezone and sensor_mac for the camera uid. Even a success callback fails
     * the coroutine with a Throwable carrying the reason when parseError finds an error; only a
     * null parse result resumes true.
     */
    suspend fun updateCameraInfo(camera: LollipopContent.BabyCamera): Boolean = suspendCoroutine { continuation ->
        requestClient.updateCamera(camera.mUid, HashMap<String, Any>().also {
            it["name"] = camera.mName
            it["timezone"] = camera.mTimezone
            it["sensor_mac"] = camera.mSensorMac
        }, object : ParseResultCallback {
            override fun onSuccess(functionName: String?, response: Any?) {
                when (val error = ParseJsonUtils.parseError(response as JSONObject)) {
                    null -> continuation.resume(true)
                    else -> continuation.resumeWithException(Throwable(error.reason))
                }
            }

            override fun onFailure(functionName: String?, error: ApiException) {
                continuation.resumeWithException(error)
            }

        })
    }

    /**
     * Public entry point that passes this repository to the companion's private reconciler.
     */
    fun syncCamSettings(list: List<LollipopContent.CamSetting>) = syncCamSettings(this, list)

    companion object {
        // Mirrors the given settings into the content provider: existing rows are updated,

        // new ones inserted and rows missing from the list deleted.
        private fun syncCamSettings(repository: CamSettingRepository, list: List<LollipopContent.CamSetting>) {
            val uri = LollipopContent.CamSetting.sCamSettingUri
            val dbList = ArrayList<LollipopContent.CamSetting>()
            // Reads every row; a null cursor leaves dbList empty, so every item in the list is
            // inserted and nothing is deleted.
            val c = repository.contentResolver.query(uri, null, null, null, null)
            c?.use {
                while (it.moveToNext()) {
                    dbList.add(LollipopContent.CamSetting(it))
                }
            }
            list.forEach {
                // Membership uses CamSetting equality, while the update and the delete pick their
                // rows by uid.
                if (dbList.contains(it)) {
                    repository.contentResolver.update(uri, it.toContentValues(),
                        "uid = ?", arrayOf(it.uid))
                } else {
                    repository.contentResolver.insert(uri, it.toContentValues())
                }
            }
            dbList.forEach {
                if (list.contains(it).not()) {
                    repository.contentResolver.delete(uri, "uid=?",
                        arrayOf(it.uid))
                }
            }
        }
    }

    /**
     * Returns null for a camera that is missing from the last 1012 load.
     */
    fun getCamSetting(cameraUid: String): LollipopContent.CamSetting? {
        return camSettingMap[cameraUid]
    }
}
