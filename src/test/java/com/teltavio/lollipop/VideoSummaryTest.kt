package com.teltavio.lollipop

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.startup.InitializationProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.media.formatIsoDate
import app.repository.VideoSummaryScheduleRepository
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.videosummary.VideoSummaryActivity
import com.teltavio.lollipop.videosummary.VideoSummaryListFragment
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowDialog

/** A camera's video summaries: the live view's summary card, the list and settings it opens, the duration saved to both schedules. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = [VideoSummaryShareTest.HostMediaScanner::class])
class VideoSummaryTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun summaryCardOpensTheListAndSettingsAndDurationIsSavedToTheSchedules() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val cameraId = signUpWithCamera() // in its free trial with summaries and playbacks
        serverAsMaster("classes/camera/$cameraId", JSONObject().put("signaling_host", "us-east-1_prod")
            .put("freePlan", JSONObject().put("expiredAt", "2099-01-01T00:00:00.000Z").put("snapcute", 1).put("playbacks", 1)), "PUT")
        val now = System.currentTimeMillis() // the cloud publishes one summary of the camera, more than 2 days from expiry
        val summaryId = serverAsMaster("classes/video_summary", JSONObject().put("camera_id", cameraId).put("start_time_stamp", now / 1000)
            .put("expiredAt", JSONObject().put("__type", "Date").put("iso", formatIsoDate(now + 4 * 86_400_000L)))
            .put("delete_flag", false).put("read", JSONArray()).put("published", true)
            .put("lapse_video", JSONObject().put("__type", "File").put("name", serverAsMaster("files/summary.mp4", JSONObject()).getString("name")))).getString("objectId")
        // The live view's summary card, scrolled to the top of the widget list as a user would.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, tapCameraInList(app, "Crib")).setup().get()
        val widgets = camera.findViewById<RecyclerView>(R.id.widget_list)
        val card = { (0 until widgets.adapter!!.itemCount).firstNotNullOf {
            (widgets.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it, 0)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            widgets.children.firstOrNull { row -> row.findViewById<View>(R.id.summary_list) != null } } }
        idleUntil { card().findViewById<View>(R.id.summary_introduction_view).isShown } // no schedules yet: the introduction
        drawScreen(camera, "live-view-summary-intro")
        assertOnScreen(card().findViewById(R.id.summary_introduction_view))
        card().findViewById<View>(R.id.summary_introduction_view).performClick(); shadowOf(Looper.getMainLooper()).idle() // the tutorial (ClickRouter 19), paged to its end
        val tutorial = ShadowDialog.getLatestDialog()
        repeat(4) { tutorial.findViewById<View>(R.id.tutorial_next_button).performClick(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        idleUntil { tutorial.findViewById<View>(R.id.button_start).isShown }
        drawView(tutorial.window!!.decorView, "video-summary-tutorial-start")
        assertOnScreen(tutorial.findViewById(R.id.button_start), tutorial.findViewById(R.id.tutorial_close_button))
        tutorial.findViewById<View>(R.id.button_start).performClick() // creates the schedules, then closes (ClickRouter 18)
        val schedules = GlobalContext.get().get<VideoSummaryScheduleRepository>()
        idleUntil { card().findViewById<RecyclerView>(R.id.summary_list).childCount == 1 }
        drawScreen(camera, "live-view-summary-card")
        card().findViewById<RecyclerView>(R.id.summary_list).getChildAt(0).let { row -> assertOnScreen(row,
            row.findViewById(R.id.delete_button), row.findViewById(R.id.download_button), card().findViewById(R.id.summary_add_button)) }
        val row = { card().findViewById<RecyclerView>(R.id.summary_list).getChildAt(0) } // its download-and-share button looks like sharing
        assertEquals(ContextCompat.getDrawable(camera, R.drawable.icon_video_summary_share)!!.constantState, row().findViewById<ImageView>(R.id.delete_button).drawable.constantState)
        idleUntil { row().findViewById<ProgressBar>(R.id.progress_bar).progress == 100 } // ready, so the download icon saves it (ActionClickListener 5)
        row().findViewById<View>(R.id.download_button).performClick()
        val inGallery = { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "The video was saved to the gallery." }
        idleUntil(inGallery) // a media row on the server: no file on the phone
        shadowOf(Looper.getMainLooper()).idle() // the result, reset to null, reaches the live view again
        val media = serverAsMaster("classes/media?where=" + java.net.URLEncoder.encode(JSONObject().put("source_id", summaryId).toString(), "UTF-8"))
        assertEquals(1, media.getJSONArray("results").length())
        val success = ShadowDialog.getLatestDialog() as AlertDialog
        drawView(success.window!!.decorView, "live-view-summary-saved")
        assertOnScreen(success.findViewById(android.R.id.message)!!, success.getButton(AlertDialog.BUTTON_POSITIVE))
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Robolectric.setupContentProvider(VideoSummaryShareTest.PhoneVideos::class.java, MediaStore.AUTHORITY)
        row().findViewById<View>(R.id.delete_button).performClick() // its share, cancelled on the download dialog: no share sheet
        (ShadowDialog.getLatestDialog() as AlertDialog).also { drawView(it.window!!.decorView, "live-view-summary-downloading")
            assertEquals(app.getString(R.string.downloading_video_msg), it.findViewById<TextView>(android.R.id.message)!!.text.toString()) }.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idleUntil { camera.viewModel.downloadJob!!.isCompleted }
        assertEquals(null, shadowOf(app).peekNextStartedActivity()); VideoSummaryShareTest.PhoneVideos.files.last().delete() // off the phone again, if it got there
        card().findViewById<View>(R.id.summary_add_button).performClick() // see all (ClickDispatcher2 20)
        val list = Robolectric.buildActivity(VideoSummaryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idleUntil { list.findViewById<RecyclerView>(R.id.recycler_view)?.childCount == 1 } // loaded as the list opens
        drawScreen(list, "video-summary-list")
        list.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).let { assertOnScreen(it.findViewById(R.id.container), it.findViewById(R.id.more_button)) }
        val pull = list.findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh) // pulled down: the spinner shows and the list loads again
        pull.isRefreshing = true // the pull's drop animation, which Robolectric draws no frames of, ends by calling the page's listener
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { !pull.isRefreshing } // loaded, the spinner stops
        val option = { id: Int -> list.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).findViewById<View>(R.id.more_button).performClick()
            ShadowPopupMenu.getLatestPopupMenu().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(id)) } }
        option(R.id.download_btn) // Download, cancelled on its progress dialog before the download ends: it never says downloaded
        while (ShadowDialog.getLatestDialog()?.isShowing != true) shadowOf(Looper.getMainLooper()).runOneTask()
        (ShadowDialog.getLatestDialog() as AlertDialog).also { drawView(it.window!!.decorView, "video-summary-downloading") }.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        val listPage = list.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<VideoSummaryListFragment>().single()
        idleUntil { listPage.viewModel.job!!.isCompleted }; shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing); VideoSummaryShareTest.PhoneVideos.files.last().delete()
        option(R.id.download_btn) // the card's options: Download saves it to the phone, then says so
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == list.getString(R.string.downloaded) }
        val downloaded = ShadowDialog.getLatestDialog() as AlertDialog
        drawView(downloaded.window!!.decorView, "video-summary-downloaded")
        assertOnScreen(downloaded.getButton(AlertDialog.BUTTON_POSITIVE))
        downloaded.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        VideoSummaryShareTest.PhoneVideos.files.last().delete() // taken off the phone, so Share downloads it again
        option(R.id.share_btn)
        idleUntil { shadowOf(list).peekNextStartedActivity() != null } // the share sheet, with the file just saved
        val share = shadowOf(list).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(VideoSummaryShareTest.PhoneVideos.files.last().path, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.path)
        option(R.id.save_btn); idleUntil(inGallery) // "Save video summary to gallery" says so too
        (ShadowDialog.getLatestDialog() as AlertDialog).let { drawView(it.window!!.decorView, "video-summary-saved"); it.getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        option(R.id.snooze_btn) // Delete, then confirm
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { list.findViewById<View>(R.id.empty_layout).isShown } // the list says there are none
        assertEquals(true, serverAsMaster("classes/video_summary/$summaryId").optBoolean("delete_flag"))

        // With none left the card offers the summary settings (ViewClickDispatcher 24).
        idleUntil { card().findViewById<View>(R.id.summary_status_action_button).isShown }
        drawScreen(camera, "live-view-summary-status")
        assertOnScreen(card().findViewById(R.id.summary_status_action_button), card().findViewById(R.id.summary_status_back_button))
        card().findViewById<View>(R.id.summary_status_action_button).performClick()
        val settings = Robolectric.buildActivity(VideoSummaryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val duration = { settings.findViewById<TextView>(R.id.duration_text)?.text?.toString().orEmpty() }
        idleUntil { duration().startsWith("30") }
        drawScreen(settings, "video-summary-settings")
        assertOnScreen(*listOf(R.id.description_text, R.id.duration_container, R.id.auto_gen_enable_container, R.id.play_history_container)
            .map { settings.findViewById<View>(it) }.toTypedArray())
        settings.findViewById<ViewGroup>(R.id.duration_container).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(Looper.getMainLooper()).idle() // the dialog window's first layout
        drawView(dialog.window!!.decorView, "video-summary-duration")
        assertOnScreen(dialog.getButton(AlertDialog.BUTTON_POSITIVE), dialog.getButton(AlertDialog.BUTTON_NEGATIVE))
        dialog.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.let { (it.getChildAt(0) as EditText).setText("45") }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { duration().startsWith("45") }
        val where = JSONObject().put("camera", schedules.cameraPointer(cameraId))
        val saved = serverAsMaster("classes/video_summary_schedule?where=" + java.net.URLEncoder.encode(where.toString(), "UTF-8")).getJSONArray("results")
        assertEquals(listOf(45, 45), List(saved.length()) { saved.getJSONObject(it).getInt("duration") })
    }
}
