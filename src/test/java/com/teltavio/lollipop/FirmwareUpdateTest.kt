/*
 * Checks the firmware page reached from camera settings across three server states. The test signs
 * up, creates a baby and a camera with a unique model, and seeds one firmware record equal to the
 * camera's version, so the page reports up to date and hides the schedule. A second, newer record
 * makes a freshly opened page show the new version, the need-update status and the schedule
 * controls. Choosing later writes update_action to the camera, and a third page reads it back as
 * scheduled. The test ends with a cancelled-update status sent through MessagingManager and the
 * time picker's minimum-time rule.
 */
package com.teltavio.lollipop

import app.ui.MessageDialog
import app.ui.TimeRangePickerDialog
import android.view.View
import android.widget.TextView
import apiresult.ApiResult
import androidx.startup.InitializationProvider
import app.manager.ParsePrimaryUserManager
import app.repository.BabyRepository
import app.repository.CameraRepository
import app.result.Result3
import com.teltavio.lollipop.camerasettings.CameraSettingActivity
import com.teltavio.lollipop.camerasettings.firmware.FirmwareUpdateActivity
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.provider.LollipopProvider
import messaging.MessagingManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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
import org.robolectric.shadows.ShadowDialog

/** The firmware page the camera settings open says the camera is up to date, then offers the update once a newer firmware is out, and keeps the update scheduled. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
class FirmwareUpdateTest {
    @After
    fun tearDown() { stopKoin() }

    /**
     * Sends a JSON request with the application and master-key headers straight to the server and
     * returns only the HTTP status code. use closes the response.
     */
    private fun server(method: String, path: String, body: JSONObject) =
        OkHttpClient().newCall(Request.Builder().url(AppConfig.serverUrl + path)
            .header("X-Parse-Application-Id", "lollipop").header("X-Parse-Master-Key", "stand-in-master-key")
            .method(method, body.toString().toRequestBody("application/json".toMediaType())).build()).execute().use { it.code }

    @Test
    fun firmwarePageShowsCurrentThenOutdated() {
        val app = RuntimeEnvironment.getApplication()
        // Registers the app's provider and the androidx startup provider under their authorities,
        // so code that resolves them finds them.
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup") // as at process start
        val email = "fw${System.nanoTime()}@example.com"
        assertTrue(onBackground { GlobalContext.get().get<ParsePrimaryUserManager>().signup(email, email, "secret123", "Parent") } is Result3.Success)
        val babies = GlobalContext.get().get<BabyRepository>() // the baby profile, then camera set-up
        val userId = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
        // The cast fails the test with a ClassCastException if createBaby returns anything other
        // than success.
        val baby = onBackground { babies.createBaby(userId, "2024-01-01", "", 1, "Mia", "", "") } as ApiResult.Success
        // A unique model keeps firmware records from other runs out of this model's lookup.
        val model = "Lollipop-${System.nanoTime()}"
        val cameras = GlobalContext.get().get<CameraRepository>()
        // The camera is linked to the baby created above, and get() waits for the call to finish.
        val cameraId = onBackground { cameras.createCameraV2("Nursery", "UTC", "Lollipop-A1B2", "hash$email", model, baby.data.result.objectId).get() }.body!!.result.objectId
        // the camera runs 2023010100 and reports its signalling host; that firmware is the model's latest
        assertEquals(200, server("PUT", "classes/camera/$cameraId", JSONObject().put("firmwareVersion", "2023010100-stand-in").put("signaling_host", "us_stand-in")))
        // 201 is the Parse status for a newly created object.
        assertEquals(201, server("POST", "classes/firmware", JSONObject().put("model", model).put("latest_version", "2023010100-stand-in").put("release_note", "First release")))
        // Both repositories reload from the server, so the settings page finds the new camera and
        // baby.
        onBackground { cameras.refreshAllCameras(); babies.refresh() } // as the camera list loads them

        val settings = Robolectric.buildActivity(CameraSettingActivity::class.java, CameraSettingActivity.createIntent(app, cameraId)).setup().get()
        // Waits until the view model holds a name and can save, and the settings fragment exists,
        // so the firmware row is ready to tap.
        idleUntil { settings.viewModel.cameraNameInput.value?.isNotEmpty() == true && settings.viewModel.canSave.value == true && settings.findCameraSettingFragment() != null }
        // Each call taps the firmware row again and builds a new FirmwareUpdateActivity from the
        // captured intent, so every page reads the server's current firmware state.
        fun openFirmwarePage(): FirmwareUpdateActivity {
            settings.findViewById<View>(R.id.setting_item_firmware).performClick()
            val next = shadowOf(settings).nextStartedActivity
            assertEquals(FirmwareUpdateActivity::class.java.name, next.component?.className)
            return Robolectric.buildActivity(FirmwareUpdateActivity::class.java, next).setup().get()
        }
        val current = openFirmwarePage()
        // camerasLoaded, a non-null firmwareInfo and a cleared loadingDialog together show the
        // page has finished loading before its text is read.
        idleUntil { current.camerasLoaded && current.firmwareInfo != null && current.loadingDialog == null }
        assertEquals(app.getString(R.string.firmware_status_good), current.statusView.text.toString())
        assertEquals(View.GONE, current.scheduleContainer.visibility)

        // A second record for the same model with a higher version number, which the page is
        // expected to treat as newer than the camera's firmware.
        assertEquals(201, server("POST", "classes/firmware", JSONObject().put("model", model).put("latest_version", "2024060100-stand-in").put("release_note", "Newer")))
        val outdated = openFirmwarePage()
        // Waiting on the shown latest version proves the page loaded the new record.
        idleUntil { outdated.findViewById<TextView>(R.id.latestVersionView).text.toString() == "2024060100-stand-in" }
        assertEquals(app.getString(R.string.firmware_status_need_update), outdated.statusView.text.toString())
        assertEquals(View.VISIBLE, outdated.scheduleContainer.visibility)
        drawScreen(outdated, "firmware-outdated")
        assertOnScreen(outdated.statusView, outdated.findViewById(R.id.updateNowButton), outdated.findViewById(R.id.updateLaterButton))

        // "Later": the camera takes tomorrow's schedule, the page records it on the camera, and reopened it reads it back
        outdated.findViewById<View>(R.id.updateLaterButton).performClick()
        // Reads the camera record with master access until choosing later has written
        // update_action to it.
        idleUntil { serverAsMaster("classes/camera/$cameraId").has("update_action") }
        val scheduled = openFirmwarePage()
        idleUntil { scheduled.camerasLoaded && scheduled.statusView.text.toString() == app.getString(R.string.firmware_status_scheduled) }
        assertEquals(View.VISIBLE, scheduled.scheduleDateView.visibility)
        drawScreen(scheduled, "firmware-scheduled")

        // the camera answers the update with its cancelled code 5: the failure dialog says it was cancelled
        MessagingManager.getInstance(app).onStatus(cameraId, "updateFirmware", 5, null, null)
        // The cancelled status shows a MessageDialog. Idling the main looper lets it lay out
        // before it is drawn.
        val failed = ShadowDialog.getLatestDialog() as MessageDialog
        shadowOf(android.os.Looper.getMainLooper()).idle()
        drawView(failed.window!!.decorView, "firmware-update-cancelled")
        assertEquals(app.getString(R.string.msg_outdoor_update_cancelled), failed.findViewById<TextView>(R.id._id_title).text.toString())

        // today's schedule, opened at 9:15 when it is 9:30: the picker moves to 9:30, and 9:20 picked after it snaps back
        val picker = TimeRangePickerDialog(scheduled, null, 9, 15)
        // 9:15 is earlier than the 9:30 minimum, so setMinTime moves the picker's time forward to
        // 9:30.
        picker.setMinTime(9, 30)
        assertEquals(9 to 30, picker.hour to picker.minute)
        // Simulates the spinner moving to 9:20, ten minutes below the minimum, which the dialog is
        // expected to undo.
        picker.onTimeChanged(android.widget.TimePicker(scheduled), 9, 20)
        assertEquals(9 to 30, picker.hour to picker.minute)
    }
}
