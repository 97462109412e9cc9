/*
 * Builds analytics events about camera playback sessions, music control and breathing switch or
 * socket messages as JSON, and posts them asynchronously through a Retrofit API. Each report
 * method fills a content object, often with a network label and Wi-Fi details, and passes it to
 * sendEvent. sendEvent wraps that object with the event name, the camera id, and user and
 * installation data from ParsePrimaryUserManager. One shared instance lives in the companion,
 * created by whichever of getInstance or reporter runs first.
 */
package telemetry

import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import app.api.AnalyticsApi
import app.api.SleepReportInterceptor
import app.manager.ParsePrimaryUserManager
import org.koin.java.KoinJavaComponent
import com.teltavio.lollipop.manager.NetworkManager
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit

class PlaybackEventReporter private constructor(val wifiManager: WifiManager?) {

    /**
     * Koin delegates resolve lazily, so both dependencies are looked up on first use, not at
     * construction.
     */
    private val networkManager by KoinJavaComponent.inject<NetworkManager>(NetworkManager::class.java)

    private val sessionState by KoinJavaComponent.inject<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java)

    /**
     * Built on the first sendEvent call; every analytics request passes through
     * SleepReportInterceptor.
     */
    private val secondaryApi by lazy {
        val client = OkHttpClient.Builder().apply {
            addInterceptor(SleepReportInterceptor)
        }.build()

        val retrofit = Retrofit.Builder()
                .baseUrl("https://parse-api.example/parseSecondary/")
                .client(client)
                .build()

        retrofit.create(AnalyticsApi::class.java)
    }

    /**
     * Queried afresh on each read; null without a WifiManager, which turns every Wi-Fi field below
     * into its dash placeholder.
     */
    private val currentConnectionInfo: WifiInfo?
        get() = wifiManager?.connectionInfo

    val describeNetwork: String
        get() {
            val ssid = currentConnectionInfo?.ssid ?: "--"
            val bssid = currentConnectionInfo?.bssid ?: "--"
            // Only type 2 adds Wi-Fi details, reading wifi(--, --) when connection info is
            // missing; anything but 2 or 3 reads none.
            return when (networkManager.getNetworkType()) {
                2 -> "wifi($ssid, $bssid)"
                3 -> "mobile"
                else -> "none"
            }
        }

    /**
     * enqueue sends the request off the calling thread and EventUploadCallback drops the outcome,
     * so callers never learn whether delivery worked.
     */
    fun sendEvent(cameraId: String?, event: String, content: JSONObject?) {
        val eventRequest = JSONObject()
        eventRequest.put("event", event)

        //userId
        val currentUser = sessionState.currentUser
        // Without a signed-in user, userId is omitted and userData stays an empty object instead
        // of being left out.
        if (currentUser != null) {
            eventRequest.put("userId", currentUser.objectId)
        }

        //cameraId
        eventRequest.put("camera_id", cameraId)

        //userData
        val userData = JSONObject().apply {
            val user = sessionState.currentUser
            if (user != null) {
                put("objectId", user.objectId)
                put("email", user.email)
                put("name", user.name)
                put("username", user.userName)
                put("language", user.language)
            }
        }
        eventRequest.put("userData", userData)

        //deviceData
        val deviceData = JSONObject()
        // deviceData is likewise sent as an empty object when there is no installation.
        val installation = sessionState.installation
        if (installation != null) {
            deviceData.apply {
                put("objectId", installation.objectId)
                put("deviceType", installation.deviceType)
                put("model", installation.model)
                put("os_version", installation.osVersion)
            }
        }
        eventRequest.put("deviceData", deviceData)

        // Putting a null value removes the key in org.json, so a null content or camera id leaves
        // that field out of the request.
        eventRequest.put("content", content)

        val body = eventRequest.toString().toRequestBody("application/json".toMediaTypeOrNull())
        secondaryApi.sendAnalyticsEvent(body).enqueue(EventUploadCallback())
    }

    fun reportSessionSourceAvailable(cameraId: String, path: String?, scheme: String?, responseTime: Long) {
        val content = JSONObject().apply {
            put("connection_type", describeNetwork)
            put("path", path)
            put("scheme", scheme)
            put("response_time", responseTime)
        }
        sendEvent(cameraId, "session_source_available", content)
    }

    fun reportSessionPlayerPrepared(cameraId: String?, path: String?, scheme: String?, prepareDuration: Long) {
        val content = JSONObject().apply {
            put("connection_type", describeNetwork)
            put("path", path)
            put("scheme", scheme)
            put("prepare_duration", prepareDuration)
        }
        sendEvent(cameraId, "session_player_prepared", content)
    }

    fun reportSessionStop(cameraId: String?, sessionDuration: Long) {
        val content = JSONObject().apply {
            put("session_duration", sessionDuration)
        }
        sendEvent(cameraId, "session_stop", content)
    }

    fun reportSessionError(cameraId: String, path: String?, scheme: String?, playbackDuration: Long, message: String?, fav: String?) {
        val content = JSONObject().apply {
            put("connection_type", describeNetwork)
            put("path", path)
            put("scheme", scheme)
            put("playback_duration", playbackDuration)
            put("message", message)
            // calculateSignalLevel maps the RSSI onto 0 to 99, giving values such as 99/100, or
            // --/100 without connection info.
            put("wifi_signal_level",
                    currentConnectionInfo?.let { info ->
                        WifiManager.calculateSignalLevel(info.rssi, 100).toString() + "/100"
                    } ?: "--/100")
            put("wifi_frequency", "${currentConnectionInfo?.frequency ?: "--"} MHz")
            // ipAddress stores the IPv4 address low byte first, so 0x0100A8C0 formats as
            // 192.168.0.1.
            put("ip_address", currentConnectionInfo?.let { info ->
                val ip = info.ipAddress
                String.format("%d.%d.%d.%d",
                        ip and 0xff,
                        ip shr 8 and 0xff,
                        ip shr 16 and 0xff,
                        ip shr 24 and 0xff)
            } ?: "---.---.---.---")
            put("fav", fav)
            put("link_speed", "${currentConnectionInfo?.linkSpeed ?: "--"} Mbps")
        }
        sendEvent(cameraId, "session_error", content)
    }

    fun reportBackgroundPlayEnd(cameraId: String?, playDuration: Long) {
        val content = JSONObject().apply {
            put("play_duration", playDuration)
        }
        sendEvent(cameraId, "background_play_end", content)
    }

    fun reportControlMusic(cameraId: String?, channel: String?, params: Map<String, Any>) {
        val content = JSONObject().apply {
            put("channel", channel)
            put("connection_type", describeNetwork)
            put("params", JSONObject(params))
        }
        sendEvent(cameraId, "control_music", content)
    }

    fun reportBreathingSwitchResponse(cameraId: String?, statusCode: Int, errorMessage: String) {
        val content = JSONObject().apply {
            // Only status code 1 counts as success; any other value, including 0, is reported as
            // unsuccessful.
            put("isSuccessful", statusCode == 1)
            put("statusCode", statusCode)
            put("errorMessage", errorMessage)
        }
        sendEvent(cameraId, "breathing_switch_on_response", content)
    }

    @Throws(JSONException::class)
    fun reportBreathingSocketEvent(cameraId: String?, message: String) {
        val content = JSONObject().apply {
            put("message", message)
        }
        sendEvent(cameraId, "breathing_socket_event", content)
    }

    companion object {

        /**
         * Volatile so a thread that reads a non-null value outside the lock also sees the fully
         * built reporter.
         */
        @Volatile private var instance: PlaybackEventReporter? = null

        @JvmStatic
        fun getInstance(context: Context): PlaybackEventReporter {
            // A WifiManager is fetched on every call, but only the first caller's one is kept;
            // later calls return the existing instance.
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            return instance ?: synchronized(this) {
                instance ?: PlaybackEventReporter(wifiManager).also { instance = it }
            }
        }

        // Creates the instance with a WifiManager taken from the ServiceLocator
        val reporter: PlaybackEventReporter
            get() {
                // The delegate is lazy, so Koin is asked for a WifiManager only when the instance
                // still has to be created inside the lock.
                val wm by KoinJavaComponent.inject<WifiManager>(WifiManager::class.java)
                return instance ?: synchronized(this) {
                    instance ?: PlaybackEventReporter(wm).also { instance = it }
                }
            }
    }
}
