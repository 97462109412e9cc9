/*
 * Covers the sleep video screen and its time picker. The first test seeds yesterday evening's
 * states and a two-hour cloud recording, then opens the video screen from yesterday's graph. It
 * unticks asleep and away in the filter so that only awake remains, then expects next event to
 * move the time to 21:00 and the clip to be saved with a start 15 seconds earlier. The second test
 * builds the time picker on its own, flings it and steps the frames by hand. It checks that the
 * last position the user listener reported matches where the scroll stopped.
 */
package com.teltavio.lollipop

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.repository.CameraPreferences
import com.teltavio.lollipop.veltenia.SleepVideoFilterDialogFragment
import com.teltavio.lollipop.veltenia.SleepVideoFragment
import com.teltavio.lollipop.veltenia.SleepTimePickerHorizontalScrollView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.teltavio.lollipop.config.AppConfig
import java.net.URLEncoder
import java.text.DateFormat
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The sleep videos of a day, opened from its graph in the sleep list; the filter picks the states the next-event button finds,
 * and the clip button saves the recording there to the gallery. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SleepVideoFilterTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun filterOnAwakeMakesNextEventSkipToWhenTheBabyWokeUpAndClipsIt() {
        // Yesterday evening as the camera logged it: asleep at 20:00, awake at 21:00, out of the crib at 22:00.
        awayFromMidnight() // one "yesterday" for the test and the sleep log
        val evening = LocalDate.now().minusDays(1).atTime(20, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        val (camera, host) = openPaidSleepLog("sleepvideo",
            listOf(0 to "sleep", 300 to "sleep", 3600 to "awake", 3900 to "awake", 7200 to "out_of_bed").map { (at, state) -> evening + at to state })
        val activity = host.requireActivity()
        // The camera's cloud recording of 20:00-22:00.
        serverAsMaster("classes/cvr_record", JSONObject().put("camera_id", camera).put("timestamp", evening).put("duration", 7200)
            .put("url", AppConfig.serverUrl.replace("/parse/", "/upload-bucket/cvr-7/$camera.mp4")))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_sleep_log)
        list.scrollToPosition(3) // chart, legend, today, yesterday
        idleUntil { list.findViewHolderForAdapterPosition(3) != null }
        // A tap on the day row's graph, not on the row itself, opens the video fragment.
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.graph_view).performClick()
        idleUntil { host.childFragmentManager.fragments.filterIsInstance<SleepVideoFragment>().firstOrNull()?.view != null }
        val video = host.childFragmentManager.fragments.filterIsInstance<SleepVideoFragment>().single()
        idleUntil { video.viewModel.sleeps.value?.size == 5 }
        drawScreen(activity, "sleep-video")
        assertOnScreen(*listOf(R.id.toolbar, R.id.filter, R.id.button_next_event, R.id.clip_button, R.id.screenshot_button, R.id.time_picker,
            R.id.velte_nia_view, R.id.time_text).map { video.requireView().findViewById<View>(it) }.toTypedArray())

        video.requireView().findViewById<View>(R.id.filter).performClick()
        idleUntil { host.childFragmentManager.fragments.filterIsInstance<SleepVideoFilterDialogFragment>().firstOrNull()?.view != null }
        val filter = host.childFragmentManager.fragments.filterIsInstance<SleepVideoFilterDialogFragment>().single()
        drawView(filter.requireView().rootView, "sleep-video-filter")
        assertOnScreen(*listOf(R.id.awake, R.id.asleep, R.id.away).map { filter.requireView().findViewById<View>(it) }.toTypedArray())
        // performClick toggles a CheckBox; after one toggle each, both filter preferences must
        // read false.
        filter.requireView().findViewById<CheckBox>(R.id.asleep).performClick() // awake only
        filter.requireView().findViewById<CheckBox>(R.id.away).performClick()
        filter.dismiss()
        idleUntil { host.navController.currentDestination?.id == R.id.sleepVideoFragment }
        val prefs = GlobalContext.get().get<CameraPreferences>()
        assertFalse(prefs.isSleepVideoFilterAsleep || prefs.isSleepVideoFilterAway)

        video.requireView().findViewById<View>(R.id.button_next_event).performClick() // past 20:00 (asleep) to 21:00
        val timeText = video.requireView().findViewById<TextView>(R.id.time_text)
        // DateFormat uses the default locale and time zone, so the expected text is 21:00
        // yesterday, epoch second evening + 3600 turned into milliseconds.
        idleUntil { timeText.text.toString() == DateFormat.getTimeInstance().format((evening + 3600) * 1000) }

        video.requireView().findViewById<View>(R.id.clip_button).performClick() // the recording from 15 s before 21:00 to the gallery
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.save_success) }
        val where = URLEncoder.encode(JSONObject().put("camera_id", camera).toString(), "UTF-8")
        // The saved gif_video starts 15 s before the event: 3600 - 15 = 3585 seconds after 20:00.
        assertEquals(evening + 3585, serverAsMaster("classes/gif_video?where=$where").getJSONArray("results").getJSONObject(0).getLong("start_time"))
    }

    @Test
    fun aFlingFromTheLeftEdgeOfTheTimePickerIsFollowedToWhereItStops() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A single 20000 px child in a 1000 px wide picker leaves 19000 px of horizontal scroll
        // range.
        val picker = SleepTimePickerHorizontalScrollView(activity).apply { addView(View(activity).apply { minimumWidth = 20000 }) }
        activity.setContentView(picker, ViewGroup.LayoutParams(1000, 100))
        shadowOf(Looper.getMainLooper()).idle()
        var followed = -1.0
        picker.setListener(object : SleepTimePickerHorizontalScrollView.ScrollListener {
            override fun onScrolled(fraction: Double) {}
            override fun onUserScroll(fraction: Double) { followed = fraction }
        })
        picker.fling(8000) // from the start of the day
        // 300 frames of 16 ms cover 4.8 s; each frame advances the main looper's clock and then
        // calls computeScroll, which moves the view by the fling's progress.
        repeat(300) { // frames of 16 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            picker.computeScroll()
        }
        assertTrue(picker.scrollX > 0)
        // onUserScroll must have reported scrollX as a share of the 19000 px range, within 1e-9;
        // for example, 9500 px gives 0.5.
        assertEquals(picker.scrollX / 19000.0, followed, 1e-9)
        assertFalse(picker.flinging)
    }
}
