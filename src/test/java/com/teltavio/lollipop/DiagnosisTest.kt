/*
 * Drives the camera diagnosis screen end to end under Robolectric, with no real network or device.
 * A signed-up camera is given a signalling host and a local live address, and a loopback socket
 * answers there like the camera's RTSP server. Shadows then fake a validated Wi-Fi network, a
 * router address and the granted permissions before DetectActivity is built for that camera. The
 * test waits first for the three check bits in detectMode, then for the result icon, and asserts
 * the percentage, each bit and the screen's buttons.
 */
package com.teltavio.lollipop

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.view.View
import app.repository.CameraRepository
import com.teltavio.lollipop.diagnosis.DetectActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

/** The camera list's diagnosis runs its checks against the servers and the camera, then shows its verdict. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
class DiagnosisTest {
    /**
     * Koin's global context is stopped after each test, so the next test can start its own without
     * a clash.
     */
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun diagnosisRunsItsChecksAndShowsAResult() {
        val app = RuntimeEnvironment.getApplication()
        val cameraId = signUpWithNursery("diag")
        val cameras = GlobalContext.get().get<CameraRepository>()
        // the camera reports its signalling host and its local address, where it answers RTSP OPTIONS
        val rtsp = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // The daemon thread accepts one connection only, reads just the request's first line and
        // replies with a bare 200 status and an empty header block; being a daemon, it does not
        // hold the JVM open if nothing connects.
        thread(isDaemon = true) {
            rtsp.accept().use { it.getInputStream().bufferedReader().readLine(); it.getOutputStream().write("RTSP/1.0 200 OK\r\n\r\n".toByteArray()) }
        }
        serverAsMaster("classes/camera/$cameraId", JSONObject().put("signaling_host", "us_stand-in")
            .put("internal_live_url", "127.0.0.1:${rtsp.localPort}"), "PUT")
        onBackground { cameras.refreshAllCameras() } // as the camera list loads them

        // the phone: on a working Wi-Fi, with the permissions the diagnosis asks for granted
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network gets Wi-Fi transport plus both INTERNET and VALIDATED, so it looks
        // like a working connection rather than one without internet.
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        shadowOf(app.getSystemService(WifiManager::class.java)).setDhcpInfo(DhcpInfo().apply { gateway = 0x0100007f }) // router 127.0.0.1
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

        // CameraListFragment.onDiagnosisClicked
        val detect = Robolectric.buildActivity(DetectActivity::class.java,
            Intent(app, DetectActivity::class.java).putExtra(DetectActivity.cameraUidExtra, cameraId)).setup().get()
        // the checks take real time, their timeouts and the 15 s of progress looper time: their results first, the clock held
        onBackground({ it }) { Thread.sleep(50); detect.detectMode and 0x111 == 0x111 }
        // The bits are awaited before this; the result icon turning visible marks the finished
        // verdict.
        idleUntil { detect.stateView.resultIcon.visibility == View.VISIBLE }
        assertEquals("100%", detect.stateView.valueText.text.toString())
        assertEquals("the app reached the server (user and signalling socket)", 1, detect.detectMode and 1)
        assertEquals("the camera answered on the home network", 0x10, detect.detectMode and 0x10)
        assertEquals("the camera answered through the signalling server", 0x100, detect.detectMode and 0x100)
        drawScreen(detect, "diagnosis-result")
        assertOnScreen(detect.stateView.resultIcon, detect.controlPanel.retryButton, detect.controlPanel.quitButton,
            detect.findViewById(R.id.leftButton), detect.findViewById(R.id.rightButton))
        // A non-null drawable shows the toolbar's back button has an image and is not an empty
        // view.
        assertTrue("the back button shows its image", detect.findViewById<android.widget.ImageView>(R.id.leftButton).drawable != null)
    }
}
