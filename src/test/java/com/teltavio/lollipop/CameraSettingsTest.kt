package com.teltavio.lollipop

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.RadioButton
import androidx.startup.InitializationProvider
import apiresult.ApiResult
import app.api.ServerApi
import app.camera.dialog.DialogHelper
import app.manager.ParsePrimaryUserManager
import app.repository.BabyRepository
import app.repository.CameraRepository
import app.result.Result3
import camerasettings.DetectFeatureFragment
import com.teltavio.lollipop.camerasettings.CameraSettingActivity
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.provider.LollipopProvider
import com.teltavio.lollipop.widget.SettingListItemView
import com.teltavio.lollipop.widget.SettingItemSwitchButton
import com.teltavio.lollipop.widget.SettingItemSwitchView
import com.teltavio.lollipop.widget.SettingSliderView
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The owner opens a camera's settings as the camera list does and changes what the camera keeps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
class CameraSettingsTest {
    @After
    fun tearDown() { stopKoin() }

    /** Signs up, binds a camera as camera set-up does (with the baby's profile first unless [withBaby] is false); the camera reports its firmware and signalling host. */
    private fun ownCamera(withBaby: Boolean = true): String {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup") // as at process start
        val email = "set${System.nanoTime()}@example.com"
        val signUp = onBackground { GlobalContext.get().get<ParsePrimaryUserManager>().signup(email, email, "secret123", "Parent") }
        assertTrue("sign-up: $signUp", signUp is Result3.Success)
        // ServerApi's token provider keeps the user manager of the first Koin in this JVM (one per process in the app)
        ServerApi.SERVICE.value.currentUser = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser
        val babies = GlobalContext.get().get<BabyRepository>() // the baby profile comes first, then camera set-up
        val userId = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
        val babyId = if (!withBaby) "" else (onBackground { babies.createBaby(userId, "2024-01-01", "", 1, "Mia", "", "") } as ApiResult.Success).data.result.objectId
        val created = onBackground {
            GlobalContext.get().get<CameraRepository>()
                .createCameraV2("Nursery", "UTC", "Lollipop-A1B2", "hash$email", "Lollipop", babyId).get()
        }
        val id = created.body!!.result.objectId
        server("PUT", "classes/camera/$id", JSONObject().put("firmwareVersion", "2023010100-stand-in").put("signaling_host", "us_stand-in"))
        onBackground { GlobalContext.get().get<CameraRepository>().refreshAllCameras(); babies.refresh() } // as the camera list loads them
        return id
    }

    private fun server(method: String, path: String, body: JSONObject? = null): JSONObject =
        OkHttpClient().newCall(Request.Builder().url(AppConfig.serverUrl + path)
            .header("X-Parse-Application-Id", "lollipop").header("X-Parse-Master-Key", "stand-in-master-key")
            .method(method, body?.toString()?.toRequestBody("application/json".toMediaType())).build()).execute()
            .use { JSONObject(it.body!!.string()) }

    @Test
    fun planFeaturesLockedAndNightVisionSavedOnTheServer() {
        val cameraId = ownCamera()
        val settings = Robolectric.buildActivity(CameraSettingActivity::class.java,
            CameraSettingActivity.createIntent(RuntimeEnvironment.getApplication(), cameraId)).setup().get()
        // unpaid: the detection page offers the camera's own detections, not the plan's; it opens on the new camera's settings
        idleUntil { settings.viewModel.babyCameraLiveData.value != null && settings.viewModel.settingsRepository.getCamSetting(cameraId) != null }
        // the rows show the camera's settings (night vision: auto), and no loading dialog stays over them
        idleUntil { settings.findViewById<SettingListItemView>(R.id.setting_item_night_vision).getDescription() == settings.getString(R.string.live_data_observer2_text_3) }
        assertTrue(DialogHelper.dialog?.isShowing != true)
        drawScreen(settings, "camera-settings")
        assertOnScreen(settings.findViewById(R.id.setting_item_detect_feature))
        val rowTitle = android.graphics.Rect().also { settings.findViewById<View>(R.id.setting_item_detect_feature).findViewById<View>(R.id.text_title).getGlobalVisibleRect(it) }
        assertTrue("the row's title keeps off the screen edge", rowTitle.left >= 48) // 16dp
        settings.findViewById<View>(R.id.setting_item_detect_feature).performClick()
        var page: DetectFeatureFragment? = null
        idleUntil { page = settings.supportFragmentManager.findFragmentByTag("DetectFeatureFragment") as DetectFeatureFragment?; page?.binding != null }
        shadowOf(Looper.getMainLooper()).idle()
        val binding = page!!.binding!!
        assertEquals(View.VISIBLE, binding.cryDetectSwitch.visibility)
        assertEquals(View.GONE, binding.breathingButton.visibility) // breathing monitor: a paid plan's
        assertEquals(View.GONE, binding.snapcuteButton.visibility) // snapshots: a paid plan's
        drawScreen(settings, "camera-settings-detect")
        assertOnScreen(binding.cryDetectSwitch.toggleSwitch, binding.sensorSwitch.getFeatureButton())
        // a drag that the system cancels lets go of its thumb: a later touch off both thumbs moves no value
        val humidity = binding.humiditySlider.slider
        humidity.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        humidity.layout(0, 0, 1080, 600)
        fun touch(action: Int, x: Int, y: Int) = humidity.onTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))
        val minBefore = humidity.minValue
        (0..1080 step 4).first { touch(MotionEvent.ACTION_DOWN, it, 300) } // the min thumb, the leftmost
        touch(MotionEvent.ACTION_CANCEL, 0, 300)
        touch(MotionEvent.ACTION_DOWN, 540, 0)
        touch(MotionEvent.ACTION_MOVE, 1000, 0)
        assertEquals(minBefore, humidity.minValue)
        // a wall corner dragged a little: the virtual-wall row offers to save the wall
        val wall = binding.virtualWall
        wall.setBounds(0, 1080, 0, 608); wall.setLines("", "", "", "")
        val corner = android.graphics.Point(wall.leftTopPoint)
        wall.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, corner.x.toFloat(), corner.y.toFloat(), 0))
        wall.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, corner.x + 40f, corner.y + 40f, 0))
        assertEquals(View.VISIBLE, binding.virtualWallSwitch.findViewById<View>(R.id.item_confirm_layout).visibility)
        var heard = 0 // a slider made in code reports its changes as the page's own does
        SettingSliderView(settings).apply { setOnChangeListener(object : SettingSliderView.OnChangeListener { override fun onValueChanged() { heard++ } }) }.slider.setValue(60, true)
        SettingItemSwitchView(settings).apply { setSettingItemListener(object : app.ui.OnItemCheckedListener { override fun onItemChecked(id: Int, checked: Any?) { heard++ } }) }
            .findViewById<View>(R.id.switchcompat_setting_item).apply { isPressed = true }.performClick() // so does a switch row made in code
        SettingItemSwitchButton(settings).apply { setSettingItemListener(object : app.ui.OnItemCheckedListener { override fun onItemChecked(id: Int, checked: Any?) { heard++ } }) }
            .findViewById<View>(R.id.switch_view).apply { isPressed = true }.performClick() // and a switch button
        assertEquals(3, heard)
        settings.onBackPressedDispatcher.onBackPressed()

        // the night-vision row opens its page once the camera answers with its firmware and the settings are loaded
        idleUntil { settings.viewModel.cameraNameInput.value?.isNotEmpty() == true &&
            settings.viewModel.settingsRepository.getCamSetting(cameraId) != null && settings.findCameraSettingFragment() != null }
        settings.findViewById<View>(R.id.setting_item_night_vision).performClick()
        var alwaysOn: RadioButton? = null
        idleUntil { alwaysOn = settings.findViewById(R.id.night_vision_always_on); alwaysOn != null }
        val where = java.net.URLEncoder.encode(JSONObject().put("camera_id", cameraId).toString(), "UTF-8")
        // the page first writes back the mode it opens on (auto, 0); a tap before that lands could be overwritten by it
        idleUntil { server("GET", "classes/camera_setting?where=$where").getJSONArray("results").optJSONObject(0)?.optInt("ircut_alg", -1) == 0 }
        alwaysOn!!.performClick()
        idleUntil { server("GET", "classes/camera_setting?where=$where").getJSONArray("results").optJSONObject(0)?.optInt("ircut_alg") == 2 }
        drawScreen(settings, "camera-settings-night-vision")
        assertOnScreen(alwaysOn!!)

        // the privacy-mode row: its live-streaming and footage switches
        settings.onBackPressedDispatcher.onBackPressed()
        idleUntil { settings.findCameraSettingFragment()?.isResumed == true }
        settings.findViewById<View>(R.id.setting_item_private_connection).performClick()
        var live: com.teltavio.lollipop.widget.SettingSwitchGroupView? = null
        idleUntil { live = settings.findViewById(R.id.settingswitchgroupview_remote_live_streaming); live != null }
        shadowOf(Looper.getMainLooper()).idle()
        drawScreen(settings, "camera-settings-privacy")
        assertOnScreen(live!!.toggleSwitch, settings.findViewById<com.teltavio.lollipop.widget.SettingSwitchGroupView>(R.id.settingswitchgroupview_video_footage).toggleSwitch)
    }

    /** A parent who has added no baby yet opens the camera's settings: they show, with no exception on the main thread. */
    @Test
    fun settingsOpenForParentWithNoBaby() {
        val cameraId = ownCamera(withBaby = false)
        val crashes = mutableListOf<Throwable>() // what would end the app on a phone
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        val settings = Robolectric.buildActivity(CameraSettingActivity::class.java,
            CameraSettingActivity.createIntent(RuntimeEnvironment.getApplication(), cameraId)).setup().get()
        idleUntil { settings.findCameraSettingFragment() != null && settings.viewModel.babyCameraLiveData.value != null }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(listOf<Throwable>(), crashes)
        assertOnScreen(settings.findViewById(R.id.setting_item_night_vision))

        // clear history, confirmed once the page has loaded: when the clearing ends, no loading dialog stays over the settings
        idleUntil { settings.viewModel.retainedJob?.isCompleted == true && settings.viewModel.canSaveCamSetting.value == true }
        settings.findViewById<View>(R.id.setting_item_clear_history).performClick()
        drawView(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView, "camera-clear-history-dialog")
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { settings.viewModel.deleteInProgress.value != null }
        shadowOf(Looper.getMainLooper()).idle()
        drawScreen(settings, "camera-settings-history-cleared")
        assertTrue(DialogHelper.dialog?.isShowing != true)

        // remove camera, confirmed: the camera leaves the server and the settings close
        settings.findViewById<View>(R.id.setting_item_camera_remove).performClick()
        drawView(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView, "camera-remove-dialog")
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { settings.isFinishing }
        assertEquals(101, server("GET", "classes/camera/$cameraId").optInt("code"))
    }

    /** The rotation dialog opens on the camera's 180°; OK without a new pick keeps 180°. */
    @Test
    fun rotationKeptWhenItsDialogIsConfirmed() {
        val cameraId = ownCamera()
        val app = RuntimeEnvironment.getApplication()
        val first = Robolectric.buildActivity(CameraSettingActivity::class.java, CameraSettingActivity.createIntent(app, cameraId)).setup()
        idleUntil { first.get().viewModel.camSettingLiveData.value != null } // the camera's settings row now exists
        first.pause().stop().destroy()
        val where = java.net.URLEncoder.encode(JSONObject().put("camera_id", cameraId).toString(), "UTF-8")
        val row = server("GET", "classes/camera_setting?where=$where").getJSONArray("results").getJSONObject(0).getString("objectId")
        server("PUT", "classes/camera_setting/$row", JSONObject().put("rotate_video", 180))
        val settings = Robolectric.buildActivity(CameraSettingActivity::class.java, CameraSettingActivity.createIntent(app, cameraId)).setup().get()
        idleUntil { settings.viewModel.camSettingLiveData.value?.rotateVideo == 180 && settings.viewModel.cameraNameInput.value?.isNotEmpty() == true &&
            settings.findCameraSettingFragment() != null }
        settings.findViewById<View>(R.id.setting_item_rotate_video).performClick()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(180, settings.viewModel.settingsRepository.editedCamSettingMap[cameraId]?.rotateVideo)
    }
}
