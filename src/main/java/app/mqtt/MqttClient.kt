/*
 * Keeps one TLS-secured MQTT session for a camera object and turns its command and reply traffic
 * into listener callbacks. Construction starts connect on a background coroutine. It fetches a
 * client certificate and key through KeyUrlFetchCoroutine, checks their MD5 hex against the
 * fetched checksums, builds a socket factory that trusts a bundled CA, and connects. On success,
 * subscribeTopics confirms the camera id, subscribes to the reply topics, enables live notes,
 * sends the first status requests and calls onReady. The status requests arm a timer on
 * timeoutHandler, which messageArrived cancels when the matching reply arrives; connect failures
 * and lost connections are reported through onDisconnected.
 */
package app.mqtt

import android.content.Context
import android.content.res.AssetManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.media.HashUtils
import app.repository.MqttRepository
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URL
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.bouncycastle.openssl.PEMKeyPair
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.bouncycastle.openssl.PEMParser
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter

/**
 * Once subscribeTopics registers it, the instance acts as the Paho callback for its own client.
 * Every topic this class builds starts with cameraObjectId.
 */
class MqttClient(
    val context: Context,
    val cameraObjectId: String,
    serverUri: String,
    private val listener: MqttClientListener,
) : MqttCallback {

    /**
     * A fresh random client id is generated for each instance, and the null persistence argument
     * gives Paho no persistent store for in-flight messages.
     */
    val client =
        MqttAsyncClient(serverUri, MqttAsyncClient.generateClientId(), null)

    // Reports a timeout for a command whose reply did not arrive in time
    val timeoutHandler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so timeout callbacks arrive on the main thread. A message is
        // handled only if messageArrived has not removed it first; each code reports its command
        // with a null status and TIMEOUT_MS as the duration.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                TIME_CAMERA_STATUS -> listener.onCommandFailed(cameraObjectId, CMD_CAMERA_STATUS, null, "Mqtt_Timeout", TIMEOUT_MS)
                TIME_MUSIC_STATUS -> listener.onCommandFailed(cameraObjectId, CMD_MUSIC_STATUS, null, "Mqtt_Timeout", TIMEOUT_MS)
                TIME_CONTROL_MUSIC -> listener.onCommandFailed(cameraObjectId, CMD_CONTROL_MUSIC, null, "Mqtt_Timeout", TIMEOUT_MS)
                TIME_CAMERA_SETTING -> listener.onCommandFailed(cameraObjectId, CMD_CAMERA_SETTING, null, "Mqtt_Timeout", TIMEOUT_MS)
                TIME_SCAN_SENSOR -> listener.onCommandFailed(cameraObjectId, CMD_SCAN_SENSOR, null, "Mqtt_Timeout", TIMEOUT_MS)
                TIME_BIND_SENSOR -> listener.onCommandFailed(cameraObjectId, CMD_BIND_SENSOR, null, "Mqtt_Timeout", TIMEOUT_MS)
                TIME_UNBIND_SENSOR -> listener.onCommandFailed(cameraObjectId, CMD_UNBIND_SENSOR, null, "Mqtt_Timeout", TIMEOUT_MS)
                TIME_PING_SERVER -> listener.onCommandFailed(cameraObjectId, CMD_PING_SERVER, null, "Mqtt_Timeout", TIMEOUT_MS)
            }
        }
    }

    /**
     * Becomes true after all reply topics are subscribed, before the live-note enable and status
     * requests go out; nothing in this class clears it.
     */
    var subscribed = false

    /**
     * Wall-clock millis that the controlMusic reply's duration is measured from: sent at 1000 and
     * answered at 1350 gives 350.
     */
    var controlMusicSentAt = 0L

    init {
        // Connecting runs on the Default dispatcher, so the constructor returns at once and every
        // outcome arrives only through the listener.
        CoroutineScope(Dispatchers.Default).launch { connect() }
    }

    private suspend fun connect() {
        val conOptions = MqttConnectOptions()
        val assetManager = context.assets
        // The certificate fetch and socket factory are completed before the connect options are
        // filled in.
        val socketFactory = createSocketFactory(assetManager)
        conOptions.apply {
            setSocketFactory(socketFactory)
            userName = "lollipop"
            // The password is derived from the camera id joined with HashUtils' key, so each
            // camera gets its own password.
            password = HashUtils.hasher.md5Padded("$cameraObjectId:${HashUtils.hasher.buildKey()}").toCharArray()
        }
        client.connect(conOptions, null, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                // Paho calls onSuccess on its own thread, so subscribing is moved to Main. Any
                // exception, such as an id mismatch or a subscribe error, tears the session down
                // and is reported as a disconnection.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        subscribeTopics(cameraObjectId)
                    } catch (e: Exception) {
                        disconnectQuietly()
                        listener.onDisconnected(cameraObjectId)
                    }
                }
            }

            // A failed connect attempt is reported the same way as a lost connection.
            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                listener.onDisconnected(cameraObjectId)
            }
        })
    }

    /**
     * Returns null when the fetch yields nothing or when any step throws, including a checksum
     * mismatch.
     */
    private suspend fun createSocketFactory(assetManager: AssetManager): SSLSocketFactory? {
        try {
            withContext(Dispatchers.IO) {
                // The fetched value supplies the certificate and key URLs and their expected
                // checksums; a null result ends the method with null.
                KeyUrlFetchCoroutine(this@MqttClient)()
            }?.let { caFromServer ->
                val caCrt =
                    withContext(Dispatchers.IO) { URL(caFromServer.certPath).openStream() }
                val privateKey =
                    withContext(Dispatchers.IO) { URL(caFromServer.keyPath).openStream() }
                // Both downloads are read fully inside nested use blocks, so both streams are
                // closed even if reading one of them fails.
                val (crtChecksumByte, privateKeyByte) =
                    caCrt.use { c -> privateKey.use { p -> c.readBytes() to p.readBytes() } }
                val crrChecksum = HashUtils.hasher.md5Hex(crtChecksumByte)
                val kkeyChecksum = HashUtils.hasher.md5Hex(privateKeyByte)
                // The checksums are compared as exact, case-sensitive strings, and a mismatch in
                // either file rejects both.
                if (caFromServer.certChecksum != crrChecksum || caFromServer.keyChecksum != kkeyChecksum) {
                    throw Exception("checksum value is not identical")
                }

                // The original streams have been used up, so the verified bytes are wrapped again
                // for parsing.
                val caCrtI = ByteArrayInputStream(crtChecksumByte)
                val keyI = ByteArrayInputStream(privateKeyByte)
                // Key managers present the downloaded client certificate, and trust managers
                // accept only servers chaining to the bundled CA; the null argument leaves
                // SecureRandom at its default.
                val context: SSLContext = SSLContext.getInstance("TLSv1.2")
                context.init(
                    createKeyManagerFactory(caCrtI, keyI).keyManagers,
                    createTrustManagerFactory(assetManager).trustManagers,
                    null
                )
                return context.socketFactory
            } ?: return null
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Builds an in-memory key store holding the client certificate and the first private key found
     * in the PEM stream.
     */
    private fun createKeyManagerFactory(caCrt: InputStream, key: InputStream): KeyManagerFactory {
        val keyManagerFactory =
            KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())

        var certificate: X509Certificate? = null
        var privateKey: PrivateKey? = null

        val bis = BufferedInputStream(caCrt)

        // Reads certificates until the byte buffer is drained; only the last certificate read is
        // kept, so for a chain file the final entry wins.
        while (bis.available() > 0) {
            val cert = CertificateFactory.getInstance("X.509").generateCertificate(bis)
            certificate = (cert as X509Certificate)
        }

        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)
        keyStore.setCertificateEntry("certificate", certificate)

        val pemParser = PEMParser(InputStreamReader(key))
        pemParser.use { pem ->
            var pemObject = pem.readObject()
            // Scans PEM objects in order and stops at the first one that yields a private key;
            // other objects are skipped.
            while (pemObject != null) {
                var keyInfo: PrivateKeyInfo? = null
                // Traditional key pairs (PEMKeyPair) and PKCS#8 blocks (PrivateKeyInfo) both give
                // the key info to convert.
                when (pemObject) {
                    is PEMKeyPair -> keyInfo = pemObject.privateKeyInfo
                    is PrivateKeyInfo -> keyInfo = pemObject
                    is PEMKeyPair -> {
                        val pair = (pemObject as PEMKeyPair)
                    }
                }
                if (keyInfo != null) {
                    privateKey = JcaPEMKeyConverter().getPrivateKey(keyInfo)
                    break
                } else {
                    pemObject = pem.readObject()
                }
            }
        }

        // Pairs the key with the kept certificate as a one-element chain. The same password is
        // passed to init below so the factory can recover the key.
        keyStore.setKeyEntry(
            "private-cert",
            privateKey,
            "".toCharArray(),
            arrayOf(certificate)
        )
        keyManagerFactory.init(keyStore, "".toCharArray())

        return keyManagerFactory
    }

    private fun createTrustManagerFactory(assetManager: AssetManager): TrustManagerFactory {
        // Only this asset's certificate is trusted, because the key store below holds nothing
        // else.
        val certStream = assetManager.open("lollipop.ca.crt")
        val ca = certStream.use {
            CertificateFactory.getInstance("X.509").generateCertificate(it) as X509Certificate
        }
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)
        keyStore.setCertificateEntry("ca", ca)
        val trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(keyStore)
        return trustManagerFactory
    }

    private suspend fun subscribeTopics(cameraObjectId: String) {
        // The resolved id must equal the camera id, otherwise the thrown exception makes the
        // caller disconnect.
        val clientCameraId = withContext(Dispatchers.IO) { ResolveTimeoutCoroutine(this@MqttClient)() }

        if (cameraObjectId != clientCameraId) {
            throw RuntimeException("resolved fail: cameraId = $cameraObjectId, clientId = $clientCameraId")
        }

        // The callback is set before subscribing, so replies that arrive right after a
        // subscription reach messageArrived.
        client.setCallback(this)

        // All subscriptions use QoS 0, so replies are delivered at most once and can be lost; the
        // timeouts cover that case.
        client.subscribe("$cameraObjectId/$CMD_CAMERA_STATUS/return", 0)
        client.subscribe("$cameraObjectId/$CMD_MUSIC_STATUS/return", 0)
        client.subscribe("$cameraObjectId/$CMD_CONTROL_MUSIC/return", 0)
        client.subscribe("$cameraObjectId/$CMD_CAMERA_SETTING/return", 0)
        client.subscribe("$cameraObjectId/$CMD_SCAN_SENSOR/return", 0)
        client.subscribe("$cameraObjectId/$CMD_BIND_SENSOR/return", 0)
        client.subscribe("$cameraObjectId/$CMD_UNBIND_SENSOR/return", 0)
        client.subscribe("$cameraObjectId/$CMD_LIVE_NOTE_ENABLE/return", 0)
        // liveNote has no /return suffix because the camera pushes these notes without a request.
        client.subscribe("$cameraObjectId/$CMD_LIVE_NOTE", 0)

        subscribed = true

        // The payload looks like
        // {"method":"liveNoteEnable","params":{"cameraObjectId":"…","type":["LAN","WAN"]}}.
        val json = JSONObject().apply {
            put("method", CMD_LIVE_NOTE_ENABLE)
            put("params", JSONObject().apply {
                put("cameraObjectId", cameraObjectId)
                val jsonArray = JSONArray()
                jsonArray.put("LAN")
                jsonArray.put("WAN")
                put("type", jsonArray)
            })
        }
        val topic = buildString {
            append(cameraObjectId)
            append('/')
            append(CMD_LIVE_NOTE_ENABLE)
        }
        // No timeout is armed for this request; its reply only reaches the listener if it carries
        // a result object.
        publishMessage(topic, MqttMessage(json.toString().toByteArray()))

        sendCameraStatusRequest()
        sendMusicStatusRequest()

        // onReady fires even if the publishes above failed, because publishMessage swallows
        // publish errors.
        listener.onReady(cameraObjectId)
    }

    override fun connectionLost(cause: Throwable?) {
        listener.onDisconnected(cameraObjectId)
    }

    /**
     * For topic "cam1/cameraStatus/return", cameraId is "cam1" and cmd is "cameraStatus"; for
     * "cam1/liveNote", cmd is "liveNote".
     */
    override fun messageArrived(topic: String?, message: MqttMessage?) {
        val cameraId = topic?.substringBefore('/') ?: ""
        val cmd = topic?.substringAfter('/')?.substringBefore('/') ?: ""

        val payload = message?.toString() ?: return
        // Only the text from the first '{' to the last '}' is parsed, so bytes around the JSON are
        // tolerated; a payload without braces is dropped.
        val start = payload.indexOf('{')
        val last = payload.lastIndexOf('}')
        if (start < 0 || last < start) return
        val body = try {
            JSONObject(payload.substring(start..last))
        } catch (e: JSONException) {
            return
        }
        // liveNote pushes with no "result" text in them read their object from "params". Only
        // controlMusic gets a duration.
        val (id, result, duration) = Triple(
            body.opt("id"),
            body.opt(
                if (topic != null && topic.substringAfter('/')
                        .substringBefore('/') == CMD_LIVE_NOTE && !(payload
                        .contains("result"))
                ) {
                    "params"
                } else {
                    "result"
                }
            ) as? JSONObject,
            when (cmd) {
                // Cancelling the pending timer stops a late timeout callback after a real reply.
                CMD_CAMERA_STATUS -> {
                    timeoutHandler.removeMessages(TIME_CAMERA_STATUS)
                    null
                }

                CMD_MUSIC_STATUS -> {
                    timeoutHandler.removeMessages(TIME_MUSIC_STATUS)
                    null
                }

                CMD_CONTROL_MUSIC -> {
                    // The also block removes the timer before the subtraction, so the duration is
                    // computed after cancellation.
                    System.currentTimeMillis() - controlMusicSentAt.also {
                        timeoutHandler.removeMessages(
                            TIME_CONTROL_MUSIC
                        )
                    }
                }

                CMD_CAMERA_SETTING -> {
                    timeoutHandler.removeMessages(TIME_CAMERA_SETTING)
                    null
                }

                CMD_SCAN_SENSOR -> {
                    timeoutHandler.removeMessages(TIME_SCAN_SENSOR)
                    null
                }

                CMD_BIND_SENSOR -> {
                    timeoutHandler.removeMessages(TIME_BIND_SENSOR)
                    null
                }

                CMD_UNBIND_SENSOR -> {
                    timeoutHandler.removeMessages(TIME_UNBIND_SENSOR)
                    null
                }

                CMD_PING_SERVER -> {
                    timeoutHandler.removeMessages(TIME_PING_SERVER)
                    null
                }

                else -> {
                    null
                }
            }
        )

        // A reply whose result is not an object is dropped here, but its timer has already been
        // cancelled above.
        if (result == null) return

        // Status and live-note objects are forwarded unchanged, whatever their id.
        if (cmd == CMD_CAMERA_STATUS || cmd == CMD_MUSIC_STATUS || cmd == CMD_LIVE_NOTE) {
            listener.onCommandResult(cameraId, cmd, result)
        } else if (id == 0 || id == null) {
            val status = result.optInt("status")
            if (status == 1) {
                // For every command but controlMusic the duration is null, and org.json's put
                // removes the key when given null.
                result.put("duration", duration)
                listener.onCommandResult(cameraId, cmd, result)
            } else {
                listener.onCommandFailed(cameraId, cmd, status, result.optString("message"), duration)
            }
        }
    }

    override fun deliveryComplete(token: IMqttDeliveryToken?) {}

    /**
     * MqttException is recorded to Crashlytics and not rethrown, so callers get no sign that the
     * publish failed.
     */
    fun publishMessage(topic: String, message: MqttMessage) {
        try {
            client.publish(topic, message)
        } catch (e: MqttException) {
            client.inFlightMessageCount
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Sends {"method":"cameraStatus","id":0}. The timer is armed even when the publish failed, so
     * that case still ends in a timeout callback.
     */
    fun sendCameraStatusRequest() {
        val json = JSONObject()
        json.put("method", CMD_CAMERA_STATUS)
        json.put("id", 0)
        val topic = buildString {
            append(cameraObjectId)
            append('/')
            append(CMD_CAMERA_STATUS)
        }
        publishMessage(topic, MqttMessage(json.toString().toByteArray()))
        timeoutHandler.sendEmptyMessageDelayed(TIME_CAMERA_STATUS, TIMEOUT_MS)
    }

    /**
     * Same pattern as the camera status request, but with its own timer code, so the two timeouts
     * are independent.
     */
    fun sendMusicStatusRequest() {
        val json = JSONObject().apply {
            put("method", CMD_MUSIC_STATUS)
            put("id", 0)
        }
        val topic = buildString {
            append(cameraObjectId)
            append('/')
            append(CMD_MUSIC_STATUS)
        }
        publishMessage(topic, MqttMessage(json.toString().toByteArray()))
        timeoutHandler.sendEmptyMessageDelayed(TIME_MUSIC_STATUS, TIMEOUT_MS)
    }

    /**
     * Disconnect errors are swallowed, so callers can use this during teardown without handling
     * exceptions.
     */
    fun disconnectQuietly() {
        try {
            client.disconnect()
        } catch (e: MqttException) {
            // Ignore
        }
    }

    /**
     * Timeout failures arrive on the main thread with a null status. Reply callbacks arrive on
     * whichever thread Paho delivers messages on.
     */
    interface MqttClientListener {

        fun onReady(cameraObjectId: String)

        fun onCommandResult(cameraObjectId: String, cmd: String, result: JSONObject)

        fun onCommandFailed(
            cameraObjectId: String,
            cmd: String,
            status: Int?,
            message: String?,
            duration: Long?
        )

        fun onDisconnected(cameraObjectId: String)
    }

    companion object {
        /**
         * These names serve both as topic segments and as the JSON "method" values.
         */
        private const val CMD_CAMERA_STATUS = "cameraStatus"
        private const val CMD_MUSIC_STATUS = "musicStatus"
        private const val CMD_CONTROL_MUSIC = "controlMusic"
        private const val CMD_CAMERA_SETTING = "camSetting"
        private const val CMD_SCAN_SENSOR = "scanSensor"
        private const val CMD_BIND_SENSOR = "bindSensor"
        private const val CMD_UNBIND_SENSOR = "unbindSensor"
        private const val CMD_PING_SERVER = "pingServer"
        private const val CMD_LIVE_NOTE_ENABLE = "liveNoteEnable"
        private const val CMD_LIVE_NOTE = "liveNote"

        // Handler message codes for the command timeouts
        private const val TIME_CAMERA_STATUS = 0
        private const val TIME_MUSIC_STATUS = 1
        private const val TIME_CONTROL_MUSIC = 2
        private const val TIME_CAMERA_SETTING = 3
        private const val TIME_SCAN_SENSOR = 4
        private const val TIME_BIND_SENSOR = 5
        private const val TIME_UNBIND_SENSOR = 6
        private const val TIME_PING_SERVER = 7

        /**
         * The same value serves as the timer delay and as the duration reported for a timeout.
         */
        private const val TIMEOUT_MS = 5000L
    }
}
