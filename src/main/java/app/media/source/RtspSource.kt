/*
 * Checks whether a camera's internal RTSP url answers on the local Wi-Fi and reports ready or
 * failed. start marks the source as requesting and launches one IO job. When local networking is
 * enabled and Wi-Fi is validated, that job sends an RTSP OPTIONS request to the camera's host and
 * treats a 200 OK status line as success. Any other outcome counts as failure, including a missing
 * camera or url, and a socket error is also sent as a telemetry event. stop and release cancel the
 * job, and setCamera stores the camera used by the next start.
 */
package app.media.source

import android.content.Context
import android.net.Uri
import android.net.wifi.WifiManager
import app.manager.CoroutineManager
import org.koin.java.KoinJavaComponent
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.manager.NetworkManager
import com.teltavio.lollipop.provider.LollipopContent
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import telemetry.PlaybackEventReporter

internal class RtspSource constructor(context: Context, callback: MediaSource.SourceCallback) : MediaSource(callback) {

    private var camera: LollipopContent.BabyCamera? = null
    private val scope = CoroutineManager.scopeFor(this)
    private var requestJob: Job? = null

    private val managerProvider by lazy { LollipopApplication.getInstance(context).networkStore }
    private val networkManager by KoinJavaComponent.inject<NetworkManager>(NetworkManager::class.java)

    private val wifiManager: WifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    override fun start() {
        // A second start while a check runs is ignored rather than restarting it.
        if (requesting) return

        requesting = true
        connected = null
        requestTime = System.currentTimeMillis()

        // sourceUrl keeps the full internal url, unlike the probe url built below.
        sourceUrl = camera?.mInternalLiveUrl

        requestJob?.cancel()
        requestJob = scope.launch(Dispatchers.IO) {
            val result = withContext(Dispatchers.IO) {
                if (!managerProvider.isLocalNetworkEnabled) return@withContext false
                val camera = camera ?: return@withContext false

                val localUrl = camera.mInternalLiveUrl

                if (localUrl.isNullOrEmpty()) {
                    return@withContext false
                }
                val url = "rtsp://${localUrl.split("@").first()}"
                if (networkManager.isWifiValidated()) {
                    try {
                        val address = InetAddress.getByName(gatewayAddress)
                        address.isReachable(1000)
                    } catch (e: IOException) {
                        e.toString()
                    }
                    try {
                        Socket().use { socket ->
                            val socketAddress = InetSocketAddress(Uri.parse(url).host, 554)
                            socket.connect(socketAddress, 3000)
                            // The 3000 ms read timeout makes readLine throw instead of blocking on
                            // a silent camera; the exception lands in the catch below.
                            socket.soTimeout = 3000

                            val br = BufferedReader(InputStreamReader(socket.getInputStream()))
                            val bw = BufferedWriter(OutputStreamWriter(socket.getOutputStream()))

                            // CSeq 1 suffices because each socket carries a single request, and
                            // the blank line ends the headers.
                            val req = "OPTIONS ${url} RTSP/1.0\r\nCSeq: 1\r\n\r\n"
                            bw.write(req)
                            bw.flush()

                            val msg = br.readLine()
                            socket.close()
                            // Only the first line of the reply is read, so any other status, such
                            // as 401, means failure.
                            return@withContext msg.startsWith("RTSP/1.0 200 OK")
                        }
                    } catch (e: Exception) {
                        e.toString()

                        this@RtspSource.camera?.let {
                            val reporter = PlaybackEventReporter.reporter
                            reporter.sendEvent(
                                it.mUid,
                                "session_source_unavailable",
                                JSONObject().apply {
                                    put("connection_type", reporter.describeNetwork)
                                    put("path", sourceUrl)
                                    put("scheme", getScheme())
                                    put("message", e.toString())
                                }
                            )
                        }
                    }
                }
                // Reached after a socket exception or when Wi-Fi is not validated.
                return@withContext false
            }

            connected = result
            if (connected == true) {
                resultTime = System.currentTimeMillis()
                // isActive stops a job cancelled by stop or release from calling back.
                if (isActive) {
                    callback?.onSourceReady(this@RtspSource)
                }
            } else {
                resultTime = System.currentTimeMillis()
                if (isActive) {
                    callback?.onSourceFailed(this@RtspSource)
                }
            }

            // This is cleared only after the callback, so while the controller handles the result
            // this source still reads as requesting.
            requesting = false
        }
    }

    override fun stop() {
        requesting = false
        requestJob?.cancel()
    }

    override fun release() {
        requesting = false
        requestJob?.cancel()
    }

    override fun setCamera(camera: LollipopContent.BabyCamera) {
        // Cameras are compared by internal url only, so a new camera object with the same url is
        // not stored.
        if (this.camera?.mInternalLiveUrl != camera.mInternalLiveUrl) {
            this.camera = camera
        }
    }

    private val gatewayAddress: String
        get() {
            // dhcpInfo.gateway packs the IPv4 address lowest byte first, so 0x0101A8C0 yields
            // bytes 192, 168, 1, 1 and the string 192.168.1.1.
            val dhcpInfo = wifiManager.dhcpInfo
            val ipAddress = dhcpInfo.gateway

            val bytes = byteArrayOf(
                (ipAddress and 0xff).toByte(),
                (ipAddress shr 8 and 0xff).toByte(),
                (ipAddress shr 16 and 0xff).toByte(),
                (ipAddress shr 24 and 0xff).toByte()
            )

            val address = try {
                InetAddress.getByAddress(bytes)
            } catch (e: UnknownHostException) {
                // getByAddress throws only for a wrong array length, which four bytes rule out.
                throw AssertionError()
            }

            return address.hostAddress
        }
}
