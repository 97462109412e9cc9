package com.teltavio.lollipop

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.manager.ParsePrimaryUserManager
import app.repository.CameraRepository
import app.result.Result3
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.provider.LollipopProvider
import messaging.MessagingManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The live view's breathing widget: the switch waits for the camera's answer, and the breath reports it keeps. */
@RunWith(RobolectricTestRunner::class)
class BreathingWidgetRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() { stopKoin() }

    /** A camera in its free trial with breathing, breath detection on at the server (as BreathServerTest); returns its id, live view and switch. */
    private fun openBreathingWidget(): Triple<String, CameraActivity, SwitchCompat> {
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        val email = "bw${System.nanoTime()}@example.com"
        assertTrue(onBackground { GlobalContext.get().get<ParsePrimaryUserManager>().signup(email, email, "secret123", "Parent") } is Result3.Success)
        val name = "Crib ${System.nanoTime() % 10000}"
        val id = onBackground { GlobalContext.get().get<CameraRepository>().createCameraV2(name, "UTC", "Lollipop-B5E6", "hash$email", "Lollipop", "").get() }
            .body!!.result.objectId
        serverAsMaster("classes/camera/$id", JSONObject().put("freePlan", JSONObject().put("expiredAt", "2099-01-01T00:00:00.000Z")
            .put("breathing", true)), "PUT")
        breathRow = serverAsMaster("classes/breath_server", JSONObject().put("camera_id", id).put("breath_on", true)).getString("objectId")
        val camera = Robolectric.buildActivity(CameraActivity::class.java, tapCameraInList(app, name)).setup().get()
        val widgets = camera.findViewById<RecyclerView>(R.id.widget_list)
        var switch: SwitchCompat? = null
        idleUntil { switch = widgets.children.mapNotNull { it.findViewById<SwitchCompat>(R.id.switch_btn) }.firstOrNull { it.isChecked }; switch != null }
        return Triple(id, camera, switch!!)
    }

    private var breathRow = ""

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The camera's answer to switchBreathDetection, as its signal server relays it. */
    private fun answer(id: String, on: Int, status: Int) = MessagingManager.getInstance(app).cameraRegistry.onBreathDetectionResult(id,
        JSONObject().put("method", "switchBreathDetection").put("params", JSONObject().put("cameraObjectId", id).put("on", on))
            .put("result", JSONObject().put("status", status)))

    @Test
    fun switchWaitsForTheCameraAndFlipsBackOnTimeoutOrRefusal() {
        val (id, _, switch) = openBreathingWidget()
        val issue = app.getString(R.string.breathing_service_issue_message)

        // off needs no confirmation; the switch waits for the camera, which (no signal server) never answers:
        // after 10 s the service issue, and the switch is back on
        switch.performClick()
        assertFalse(switch.isChecked || switch.isEnabled)
        idleFor(9)
        assertFalse(switch.isEnabled)
        idleFor(2)
        assertEquals(issue, ShadowToast.getTextOfLatestToast())
        assertTrue(switch.isChecked && switch.isEnabled)
        val toasts = ShadowToast.shownToastCount()

        // the camera's answer in time (it has turned detection off on the server too): the switch shows what the
        // camera took, and no timeout follows
        switch.performClick()
        serverAsMaster("classes/breath_server/$breathRow", JSONObject().put("breath_on", false), "PUT")
        answer(id, 0, 1)
        idleFor(1)
        assertTrue(!switch.isChecked && switch.isEnabled)
        idleFor(11)
        assertEquals(toasts, ShadowToast.shownToastCount())
        assertFalse(switch.isChecked)

        // on asks for confirmation first; the camera refuses: the service issue, and the switch is back off
        switch.performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(confirm.isShowing && switch.isEnabled) // nothing sent yet
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the dialog's button handler
        assertFalse(switch.isEnabled)
        answer(id, 1, 0)
        idleFor(1)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertTrue(!switch.isChecked && switch.isEnabled)
    }

    @Test
    fun widgetKeepsTheLastTenBreathReportsAndNoBreathingIsNoReport() {
        val (_, camera, _) = openBreathingWidget()
        val reports = camera.viewModel.cameraAccessRepo.items
        fun report(state: String, bpm: Int, at: Long) = MessagingManager.getInstance(app).cameraRegistry.onMusicStatusReport( // a breathReport
            JSONObject().put("result", JSONObject().put("state", state).put("bpm", bpm).put("timestamp", at)
                .put("center", JSONArray().put(640).put(360))))

        for (at in 1L..11L) report("Breathing", 30, at)
        idleFor(1)
        assertEquals((2L..11L).toList(), reports.map { it.timestamp }) // the oldest goes
        assertEquals(listOf(640, 360), reports.last().center)
        report("No breathing", 0, 12)
        idleFor(1)
        assertEquals(11L, reports.last().timestamp) // an alert, not a reading
        report("Baby not found", 25, 13)
        idleFor(1)
        assertEquals(10, reports.size)
        assertEquals(listOf("Baby not found", "0", "[]"), reports.last().let { listOf(it.state, "${it.bpmValue}", "${it.center}") })
    }
}
