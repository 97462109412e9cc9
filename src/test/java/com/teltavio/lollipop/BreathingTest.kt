/*
 * Opens each breathing screen with the intent or extras its caller in the app passes, then checks
 * what the screen shows or starts. Several tests draw the screen at a fixed 360x640 dp phone and
 * assert that views are on screen. Others follow a tap to the next started activity and read its
 * extras. The camera-angle test first registers a StreamingService binder for binding. The
 * find-baby test injects the camera's reply through MessagingManager.
 */
package com.teltavio.lollipop

import android.content.ComponentName
import android.content.Intent
import android.view.View
import app.breathing.BpmEmptyLightHolder
import app.breathing.ui.BreathingReport
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.breathing.StreamingServiceConnection
import camerasettings.BreathingFragment
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.tabs.TabLayout
import com.teltavio.lollipop.breathing.BPMAnimationActivity
import com.teltavio.lollipop.breathing.CameraAngleActivity
import com.teltavio.lollipop.breathing.CameraAngleLiveViewFragment
import com.teltavio.lollipop.breathing.FindBabyActivity
import com.teltavio.lollipop.breathing.LearnMoreActivity
import com.teltavio.lollipop.camerasettings.CameraSettingActivity
import com.teltavio.lollipop.media.StreamingService
import com.teltavio.lollipop.widget.SettingItemSwitchView
import messaging.MessagingManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The breathing screens, each opened with the extras its caller in the app gives. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
class BreathingTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() { stopKoin() }

    @Test
    fun cameraAngleCheckStartsTheLiveViewAndItsFailedPageLeadsToLearnMore() {
        // Robolectric's application shadow is given the binder of a created StreamingService for
        // this intent, so the live view's bindService receives it.
        val stream = StreamingService.createIntent(app) // the live view binds the app's streaming service
        val binder = Robolectric.buildService(StreamingService::class.java, stream).create().get().onBind(stream)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(stream, ComponentName(app, StreamingService::class.java), binder)
        val angle = Robolectric.buildActivity(CameraAngleActivity::class.java,
            CameraAngleActivity.createIntent(app, "cam1", false)).setup().get() // as the camera list's menu opens it
        // Start moves to the live-view page, and its textureView is waited for before anything is
        // asserted.
        angle.findViewById<View>(R.id.startCameraAngleButton).performClick()
        idleUntil { angle.findViewById<View>(R.id.textureView) != null }
        assertEquals(View.VISIBLE, angle.findViewById<View>(R.id.progressBar2).visibility) // waiting for the camera's stream
        drawScreen(angle, "angle-live")
        assertOnScreen(angle.findViewById(R.id.title), angle.findViewById(R.id.textureView), angle.findViewById(R.id.progressBar2),
            angle.findViewById(R.id.textView3), angle.findViewById(R.id.resetLiveViewButton), angle.findViewById(R.id.gotoBreathingTrainingButton))
        // Any StreamingServiceConnection among the bound connections counts as the live view
        // having bound.
        idleUntil { shadowOf(app).boundServiceConnections.any { it is StreamingServiceConnection } }

        // The check's answer "not aligned" (its TFLite model is not in the tree, so the answer is posted here).
        val live = (angle.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment)
            .childFragmentManager.fragments.single() as CameraAngleLiveViewFragment
        // postValue delivers on the main thread later, so the failed page appears only once the
        // looper runs, which the next wait covers.
        live.viewModel.detectedLiveData.postValue(false)
        idleUntil { angle.findViewById<View>(R.id.tv_learn_more) != null }
        drawScreen(angle, "angle-failed")
        assertOnScreen(angle.findViewById(R.id.tv_learn_more), angle.findViewById(R.id.button_retry))
        angle.findViewById<View>(R.id.tv_learn_more).performClick()
        val more = shadowOf(angle).nextStartedActivity
        assertEquals(LearnMoreActivity::class.java.name, more.component?.className)
        // The default of -1 makes a missing PAGE extra fail; the failed page's link must ask for
        // page 0.
        assertEquals(0, more.getIntExtra("PAGE", -1))
    }

    @Test
    fun findBabyCountsUpUntilTheCameraReportsBreathing() {
        val find = Robolectric.buildActivity(FindBabyActivity::class.java,
            Intent(app, FindBabyActivity::class.java).putExtra("cameraId", "cam1")).setup().get() // as BreathingFragment
        // Waiting for the " %..." suffix shows the count has started before the reply is injected.
        idleUntil { find.binding.progressText.text.endsWith(" %...") }
        // The reply is handed straight to the MessagingManager instance, with no socket involved.
        MessagingManager.getInstance(app).onSettings(JSONObject("""{"result":{"state":"Breathing"}}""")) // the camera's answer
        idleUntil { find.binding.titleView.text == app.getString(R.string.find_baby_found_title) }
        // Once found, the progress reads 100% however far the count had got.
        assertEquals("100%", find.binding.progressView.text.toString())
        drawScreen(find, "find-baby")
        assertOnScreen(find.binding.titleView, find.binding.progressView)
    }

    @Test
    fun bpmAnimationAndLearnMoreShowWhatTheirCallersAskFor() {
        val bpm = Robolectric.buildActivity(BPMAnimationActivity::class.java,
            Intent(app, BPMAnimationActivity::class.java).putExtra("bpm_value", 18)).setup().get() // as the widget row
        assertEquals("18 BPM", bpm.findViewById<TextView>(R.id.bpm_value_tv).text.toString())
        drawScreen(bpm, "bpm")
        assertOnScreen(bpm.findViewById(R.id.bpm_value_tv))
        val more = Robolectric.buildActivity(LearnMoreActivity::class.java,
            Intent(app, LearnMoreActivity::class.java).putExtra("PAGE", 1)).setup().get() // as breathing settings' link
        val tabs = more.findViewById<TabLayout>(R.id.tab)
        // PAGE 1 selects the second of the three tabs. The selection is waited for rather than
        // asserted straight after setup.
        idleUntil { tabs.selectedTabPosition == 1 }
        assertEquals(app.getString(R.string.tab_view_cache), tabs.getTabAt(1)!!.text)
        assertEquals(3, tabs.tabCount)
        drawScreen(more, "learn-more")
        assertOnScreen(tabs)
    }

    @Test
    fun breathingSettingsSwitchWaitsForTheCamera() {
        val settings = Robolectric.buildActivity(CameraSettingActivity::class.java, CameraSettingActivity.createIntent(app, "cam1")).setup().get()
        // The rows are looked up by id only once the detection row is shown, hence the wait.
        settings.addFragmentIfAbsent(BreathingFragment(), "BreathingFragment", true) // as the detection page's breathing row
        idleUntil { settings.findViewById<View>(R.id.setting_item_breathing_detection)?.isShown == true }
        val detection = settings.findViewById<View>(R.id.setting_item_breathing_detection).findViewById<SwitchCompat>(R.id.switchcompat_setting_item)
        // The summary is set by the test so that its text view has content to draw and check.
        val summary = settings.findViewById<SettingItemSwitchView>(R.id.check_breath_btn).apply { this.summary = "Every night" }
            .findViewById<View>(R.id.textview_setting_summary) // a row's summary shows
        drawScreen(settings, "breathing-settings")
        assertOnScreen(detection, summary)
        // performClick does not mark the view as pressed by itself, so the pressed state is set
        // first.
        detection.isPressed = true // a tap
        detection.performClick()
        // The switch flips locally and stays disabled; no camera answers in this test.
        assertTrue(detection.isChecked && !detection.isEnabled) // sent to the camera; held until it answers
        settings.findViewById<View>(R.id.breathing_notification_btn).performClick()
        // The notifications row opens a page whose red and breath rows are waited for before their
        // switches are drawn.
        idleUntil { settings.findViewById<View>(R.id.breathing_notification_red_btn)?.isShown == true }
        drawScreen(settings, "breathing-notifications")
        assertOnScreen(*listOf(R.id.breathing_notification_red_btn, R.id.breathing_notification_breath_btn)
            .map { settings.findViewById<View>(it).findViewById<SwitchCompat>(R.id.switchcompat_setting_item) }.toTypedArray())
    }

    /** The widget row with no BPM value (light theme, portrait): its shown button opens the BPM page. */
    @Test
    fun noValueBpmButtonOpensTheBpmPage() {
        // The activity serves as the context the row is inflated with; the row is not attached to
        // its screen.
        val host = Robolectric.buildActivity(BPMAnimationActivity::class.java,
            Intent(app, BPMAnimationActivity::class.java).putExtra("bpm_value", 18)).setup().get()
        val row = android.view.LayoutInflater.from(host).inflate(R.layout.row_card_breathing, null)
        // A report with a 0 and an empty list is what this test expects to make the light no-value
        // button visible.
        BpmEmptyLightHolder(row, BreathingReport("Not found", 0, ArrayList(), 1L)).showCardViews()
        val button = row.findViewById<View>(R.id.bpm_animate_btn_light_no_value)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(BPMAnimationActivity::class.java.name, page?.component?.className)
        // The page must be opened with -1, which differs from the default of 0, so a missing extra
        // would fail.
        assertEquals(-1, page.getIntExtra("bpm_value", 0))
    }
}
