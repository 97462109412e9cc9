package com.teltavio.lollipop

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.MotionEvent
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.repository.MusicStatusRepository
import messaging.PlayerState
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.cameraview.LiveViewFragment
import app.cameraview.volume.MusicBrowserDialogFragment
import app.api.ServerApi
import app.manager.ParsePrimaryUserManager
import app.repository.CameraRepository
import app.result.Result3
import androidx.startup.InitializationProvider
import com.google.android.material.tabs.TabLayout
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.cameraview.timeline.EventItemView
import com.teltavio.lollipop.data.Event
import com.teltavio.lollipop.media.StreamingService
import com.teltavio.lollipop.provider.LollipopProvider
import com.teltavio.lollipop.purchase.CarePageActivity
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The owner taps a camera in the live-view list and sees its live view, widgets and timeline, with the care upsell. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
class LiveViewTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun ownerOpensLiveViewWithLockedWidgetsAndCareUpsell() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup") // the app in the foreground reaches its cameras
        val email = "live${System.nanoTime()}@example.com"
        val signUp = onBackground { GlobalContext.get().get<ParsePrimaryUserManager>().signup(email, email, "secret123", "Parent") }
        assertTrue("sign-up: $signUp", signUp is Result3.Success)
        // ServerApi's token provider keeps the user manager of the first Koin in this JVM (one per process in the app)
        ServerApi.SERVICE.value.currentUser = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser
        val name = "Crib ${System.nanoTime() % 10000}" // bound as CameraSetupActivity.createCameraOnServer does
        val created = onBackground {
            GlobalContext.get().get<CameraRepository>().createCameraV2(name, "UTC", "Lollipop-C3D4", "hash$email", "Lollipop", "").get()
        }
        assertEquals("createCameraV2: ${created.body}", 200, created.code)
        serverAsMaster("classes/camera/${created.body!!.result.objectId}", JSONObject().put("signaling_host", "us-east-1_prod"), "PUT") // its signal server
        // its settings as the camera reports them: privacy mode off, so the synced settings and the socket agree
        serverAsMaster("classes/camera_setting", JSONObject().put("camera_id", created.body!!.result.objectId).put("privacy_mode", false))
        val next = tapCameraInList(app, name)
        assertEquals(CameraActivity::class.java.name, next.component?.className)

        val shell = Robolectric.buildActivity(CameraActivity::class.java, next).setup()
        var camera = shell.get()
        idleUntil { camera.supportFragmentManager.findFragmentById(R.id.video_container)?.view?.isShown == true }
        assertTrue(camera.supportFragmentManager.findFragmentById(R.id.video_container) is LiveViewFragment)
        // The camera's status comes over the socket, off the main thread: standby and privacy as it reports them (both off).
        val live = camera.supportFragmentManager.findFragmentById(R.id.video_container) as LiveViewFragment
        idleUntil { live.viewModel.isLive.value != null && live.viewModel.isAudioOn.value != null }
        assertEquals(false, live.viewModel.isLive.value)
        assertEquals(false, live.viewModel.isAudioOn.value)
        assertTrue(camera.findViewById<View>(R.id.tool_button).isShown) // push to talk
        // The widget page: noise and motion notes, music, moments; unpaid, the purchase upsell leads and moments stay locked.
        val widgets = camera.findViewById<RecyclerView>(R.id.widget_list)
        val row = { id: Int -> widgets.children.firstOrNull { it.findViewById<View>(id) != null } }
        idleUntil { row(R.id.buy_widget)?.isShown == true }
        // Scrolls the list row by row, as a user would, until a row holding the view shows.
        val widget = { id: Int ->
            (0 until widgets.adapter!!.itemCount).firstNotNullOf {
                widgets.scrollToPosition(it)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                row(id)?.findViewById<View>(id)
            }
        }
        assertTrue(widget(R.id.decibel_meter).isShown && row(R.id.decibel_meter)!!.findViewById<View>(R.id.motion_meter).isShown)
        drawScreen(camera, "live-view") // the noise and motion notes draw their decoded icons
        assertTrue(app.resources.getDimension(R.dimen.font_size_b3) >= 12 * app.resources.displayMetrics.scaledDensity) // their dB label reads
        widget(R.id.textview_earliest_moment) // moments: without the moments plan, the baby status header
        drawScreen(camera, "live-view-moments")
        assertEquals(app.getString(R.string.baby_status_header), row(R.id.textview_earliest_moment)!!.findViewById<TextView>(R.id.textview_header).text.toString())
        widget(R.id.button_music).performClick()
        val music = { camera.supportFragmentManager.fragments.firstNotNullOfOrNull { it.childFragmentManager.findFragmentByTag("MusicPlayerFragment") as? MusicBrowserDialogFragment } }
        idleUntil { music()?.playbackState != null } // the camera's music state reached the panel
        drawView(music()!!.requireView().rootView, "music_panel")
        // Asks the camera for its music state, as the panel does when it opens, until what it reports meets [reported].
        val cameraReports = { reported: (PlayerState) -> Boolean ->
            idleUntil {
                val before = music()!!.playbackState
                MusicStatusRepository.getInstance(app).requestMusicStatus(music()!!.cameraId)
                idleUntil { music()!!.playbackState !== before }
                reported(music()!!.playbackState!!)
            }
        }
        // The camera's own songs are listed; the second one plays.
        val songs = music()!!.requireView().findViewById<RecyclerView>(R.id.recyclerview_music).children.filter { it.findViewById<View>(R.id.imageview_icon) != null }.toList()
        assertOnScreen(songs[1], music()!!.requireView().findViewById(R.id.imageview_action_close))
        val title = songs[1].findViewById<TextView>(R.id.textview_title).text.toString()
        songs[1].performClick()
        cameraReports { it.isPlaying && it.mode == 1 && it.targetSongIdx == 1 }
        assertEquals(title, music()!!.requireView().findViewById<TextView>(R.id.textview_music_panel_song_name).text.toString())
        // The volume dialog: a drag on its bar sets the volume the camera then reports.
        music()!!.requireView().findViewById<View>(R.id.imageview_music_play_volume).performClick()
        idleUntil { (music()!!.parentFragmentManager.findFragmentByTag("MusicVolumeDialogFragment") as DialogFragment?)?.dialog?.isShowing == true }
        val volumeDialog = (music()!!.parentFragmentManager.findFragmentByTag("MusicVolumeDialogFragment") as DialogFragment).requireDialog()
        drawView(volumeDialog.window!!.decorView, "music_volume")
        val bar = volumeDialog.findViewById<SeekBar>(R.id.seekbar_music_volume)
        assertOnScreen(bar)
        val drag = { action: Int, at: Float -> bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width * at, bar.height / 2f, 0)) }
        drag(MotionEvent.ACTION_DOWN, 0.5f); drag(MotionEvent.ACTION_MOVE, 0.8f); drag(MotionEvent.ACTION_UP, 0.8f)
        assertTrue(bar.progress > 50)
        cameraReports { it.volume == bar.progress }
        volumeDialog.dismiss()
        // The custom timer: 1 h 30 and OK, and the camera reports 5400 s.
        music()!!.requireView().findViewById<View>(R.id.imageview_music_panel_time).performClick()
        idleUntil { (music()!!.parentFragmentManager.findFragmentByTag("tag_countdown_timer_dialog") as DialogFragment?)?.dialog?.isShowing == true }
        val timer = (music()!!.parentFragmentManager.findFragmentByTag("tag_countdown_timer_dialog") as DialogFragment).requireDialog() as AlertDialog
        timer.findViewById<NumberPicker>(R.id.numberpicker_hours)!!.value = 1
        timer.findViewById<NumberPicker>(R.id.numberpicker_minutes)!!.value = 30
        drawView(timer.window!!.decorView, "music_timer")
        assertOnScreen(timer.getButton(AlertDialog.BUTTON_POSITIVE))
        timer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        cameraReports { it.countdownTimer == 5400 }
        music()!!.dismiss()
        widget(R.id.buy_widget).performClick()
        assertEquals(CarePageActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The widget manager, made again by a rotation, still lists the widgets.
        widget(R.id.button_widget_tools_edit).performClick()
        val tools = { camera.supportFragmentManager.fragments.firstNotNullOfOrNull { it.childFragmentManager.findFragmentByTag("WidgetManagerFragment") as? DialogFragment } }
        idleUntil { (tools()?.view?.findViewById<RecyclerView>(R.id.recyclerview_widget)?.childCount ?: 0) > 0 }
        camera = shell.recreate().get()
        idleUntil { (tools()?.view?.findViewById<RecyclerView>(R.id.recyclerview_widget)?.childCount ?: 0) > 0 }
        drawView(tools()!!.requireDialog().window!!.decorView, "widget-tools-recreated")
        tools()!!.dismiss()

        // The timeline tab: without the moments plan, moment mode offers Lollipop Care.
        camera.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        idleUntil { camera.findViewById<View>(R.id.button_moment)?.isShown == true }
        camera.findViewById<View>(R.id.button_moment).performClick()
        idleUntil { camera.findViewById<View>(R.id.button_learn_more)?.isShown == true }
        camera.findViewById<View>(R.id.button_learn_more).performClick()
        assertEquals(CarePageActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun ownerUsesTheLiveViewControlsBreathingWidgetTimelineAndMusicPanel() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val email = "livec${System.nanoTime()}@example.com"
        assertTrue(onBackground { GlobalContext.get().get<ParsePrimaryUserManager>().signup(email, email, "secret123", "Parent") } is Result3.Success)
        ServerApi.SERVICE.value.currentUser = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser
        val name = "Crib ${System.nanoTime() % 10000}" // in its free trial with breathing and sleep log, detection on at the server
        val id = onBackground { GlobalContext.get().get<CameraRepository>().createCameraV2(name, "UTC", "Lollipop-C3D4", "hash$email", "Lollipop", "").get() }
            .body!!.result.objectId
        serverAsMaster("classes/camera/$id", JSONObject().put("signaling_host", "us-east-1_prod")
            .put("freePlan", JSONObject().put("expiredAt", "2099-01-01T00:00:00.000Z").put("breathing", true).put("velteNiaHistory", 1)), "PUT")
        serverAsMaster("classes/breath_server", JSONObject().put("camera_id", id).put("breath_on", true))
        val hour = System.currentTimeMillis() / 3600_000 * 3600 // the camera's sleep states of the last whole hour, 11 x 5 min
        for (i in 1..11) serverAsMaster("classes/sleep_log", JSONObject().put("camera_id", id).put("epoch", hour - i * 300).put("state", "sleep"))
        val camera = Robolectric.buildActivity(CameraActivity::class.java, tapCameraInList(app, name)).setup().get()
        val view = { viewId: Int -> camera.findViewById<View>(viewId) }
        idleUntil { view(R.id.switch_btn)?.isShown == true }
        idleUntil { (view(R.id.text_sleep_time) as TextView?)?.text?.toString() == "0 ${app.getString(R.string.hour_symbol)} 55 ${app.getString(R.string.minute_symbol)}" } // the server's, no sleep log opened
        messaging.MessagingManager.getInstance(app).cameraRegistry.onMusicStatusReport(JSONObject().put("result", // the camera's breath report
            JSONObject().put("state", "Breathing").put("bpm", 36).put("timestamp", 1L).put("center", org.json.JSONArray().put(640).put(360))))
        idleUntil { camera.findViewById<TextView>(R.id.bpm_value)?.text?.toString() == "36 BPM" }
        drawScreen(camera, "live-view-controls")
        val bpm = listOf(R.id.bpm_animate_btn_light, R.id.bpm_animate_btn_dark).map(view).first { it.isShown }
        assertOnScreen(view(R.id.back_button), view(R.id.settings_button), view(R.id.motion_button), view(R.id.toggle_button),
            view(R.id.tool_button), view(R.id.fullscreen_button), view(R.id.fullscreen_toggle),
            view(R.id.bpm_value), bpm, view(R.id.switch_btn), view(R.id.ai_companion_button), view(R.id.text_sleep_time))
        bpm.performClick() // the BPM page
        val bpmPage = shadowOf(app).nextStartedActivity
        assertEquals(com.teltavio.lollipop.breathing.BPMAnimationActivity::class.java.name, bpmPage.component?.className)
        assertEquals(36, bpmPage.getIntExtra("bpm_value", 0))

        // The music panel's bottom line: the song, its times and progress, and the volume.
        val widgets = camera.findViewById<RecyclerView>(R.id.widget_list)
        (0 until widgets.adapter!!.itemCount).firstNotNullOf {
            widgets.scrollToPosition(it)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            widgets.children.firstNotNullOfOrNull { row -> row.findViewById<View>(R.id.button_music) }
        }.performClick()
        widgets.scrollToPosition(widgets.adapter!!.itemCount - 1); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        drawScreen(camera, "live-view-widgets-end")
        val music = { camera.supportFragmentManager.fragments.firstNotNullOfOrNull { it.childFragmentManager.findFragmentByTag("MusicPlayerFragment") as? MusicBrowserDialogFragment }?.view }
        idleUntil { music()?.findViewById<View>(R.id.layout_music_panel)?.isShown == true }
        drawView(music()!!.rootView, "music-panel-line")
        assertOnScreen(*listOf(R.id.imageview_music_panel_play_btn, R.id.imageview_music_panel_time, R.id.textview_music_panel_song_name,
            R.id.textview_music_panel_remainderTime, R.id.progress_bar_music_panel, R.id.textview_music_panel_countdown,
            R.id.imageview_music_play_volume).map { music()!!.findViewById<View>(it) }.toTypedArray())
        music()!!.findViewById<View>(R.id.imageview_action_close).performClick()

        // The timeline's buttons; moment mode without the moments plan offers Lollipop Care.
        camera.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        idleUntil { view(R.id.button_event)?.isShown == true }
        drawScreen(camera, "timeline-buttons")
        assertOnScreen(view(R.id.button_event), view(R.id.button_moment), view(R.id.button_previous_event), view(R.id.button_next_event),
            view(R.id.button_zoom_in), view(R.id.button_zoom_out), view(R.id.view_event_filter))
        // an air-quality and a breathing event on a row: the breathing dot has a colour of its own
        val dots = (view(R.id.recycler_view_timeline) as RecyclerView).getChildAt(0).findViewById<EventItemView>(R.id.item_event)
        dots.list = listOf(0x10, 0x40).mapIndexed { i, type -> Event("e$i", id, type, dots.startTime + dots.interval * (1 + 2 * i) / 4,
            0, 0, 0, false, 0, eventParams = org.json.JSONArray(), read = null, isQueued = false) }
        val shot = drawScreen(camera, "timeline-dots")
        val at = IntArray(2).also { dots.getLocationInWindow(it) }
        val (air, breath) = listOf(3, 1).map { shot.getPixel(at[0] + dots.width / 2, at[1] + dots.height * it / 4) }
        assertTrue("air ${Integer.toHexString(air)}, breathing ${Integer.toHexString(breath)}", air != breath)
        view(R.id.button_moment).performClick()
        idleUntil { view(R.id.button_learn_more)?.isShown == true }
        drawScreen(camera, "timeline-care")
        assertOnScreen(view(R.id.button_learn_more))
    }
}

/** Opens the live-view camera list (MainActivity, with the app's streaming service bound) and taps the named camera. */
fun tapCameraInList(app: Application, name: String): Intent {
    val stream = StreamingService.createIntent(app)
    val binder = Robolectric.buildService(StreamingService::class.java, stream).create().get().onBind(stream)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(stream, ComponentName(app, StreamingService::class.java), binder)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val list = main.findViewById<RecyclerView>(R.id.main_listview)
    val row = { list.children.firstOrNull { it.findViewById<TextView>(R.id.textview_camera_name)?.text?.toString() == name } }
    idleUntil { row() != null }
    row()!!.performClick()
    return shadowOf(main).nextStartedActivity
}
