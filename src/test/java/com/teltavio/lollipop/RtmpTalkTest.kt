package com.teltavio.lollipop

import android.Manifest
import android.view.View
import androidx.startup.InitializationProvider
import app.repository.BooleanSettingObserver
import app.repository.CameraRepository
import app.repository.CameraStreamManager
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.ui.activity.HomePageActivity
import java.net.URI
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push to talk in the live view: the camera grants its speaker and the microphone goes out as AAC over RTMP to the camera's push url. */
@RunWith(RobolectricTestRunner::class)
class RtmpTalkTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun pushToTalkPublishesTheMicrophoneToTheCamerasRtmpServer() {
        val app = RuntimeEnvironment.getApplication()
        // the providers start on the main thread, as at process start (androidx.startup: the process lifecycle)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val cameraId = signUpWithNursery("talk")
        serverAsMaster("classes/camera/$cameraId", JSONObject().put("signaling_host", "us-east-1_prod"), "PUT")
        // the camera's settings as it reports them: privacy mode off (talk is refused in privacy mode)
        serverAsMaster("classes/camera_setting", JSONObject().put("camera_id", cameraId).put("privacy_mode", false))
        Robolectric.buildActivity(HomePageActivity::class.java).setup()
        onBackground { GlobalContext.get().get<CameraRepository>().refreshAllCameras() }

        // the owner opens the camera's live view; its push url comes with watchLive; then the push-to-talk button
        val camera = Robolectric.buildActivity(CameraActivity::class.java, tapCameraInList(app, "Nursery")).setup().get()
        // the watchLive answer sets the stream live, then the speaker's state (push_occupied 0: free, value 2)
        idleUntil { CameraStreamManager.getInstance(app).isLive(cameraId) && BooleanSettingObserver.values[cameraId] == 2 }
        camera.findViewById<View>(R.id.tool_button).performClick()

        // the RTMP server's stat page (nginx-rtmp) shows the camera's stream published, carrying AAC
        val stat = "http://${URI(AppConfig.serverUrl).host}:8935/stat"
        val stream = {
            val page = OkHttpClient().newCall(Request.Builder().url(stat).build()).execute().use { it.body!!.string() }
            Regex("<name>$cameraId</name>.*?</stream>", RegexOption.DOT_MATCHES_ALL).find(page)?.value ?: ""
        }
        idleUntil { "<publishing/>" in stream() && "<codec>AAC</codec>" in stream() }
        // back ends the talk: the stream is closed
        camera.onBackPressed()
        idleUntil { stream().isEmpty() }
    }
}

