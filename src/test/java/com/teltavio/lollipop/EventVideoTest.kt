/*
 * Drives the inbox and event-video screens from end to end against the server. It taps the event
 * set up by openInboxWithCryingEvent, then checks the read mark both on the server and on the
 * inbox row. It builds the started EventVideoActivity from the captured intent and checks the
 * camera name, the crying banner, the controls and the loaded clip. It then saves the clip twice:
 * once from the page's download button and once from the event row's popup menu, after uploading
 * the clip's bytes. Saved files are counted in the PhoneVideos provider registered under the
 * media-store authority.
 */
package com.teltavio.lollipop

import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.config.AppConfig
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.teltavio.lollipop.inbox.EventVideoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** A tap on an inbox event with a clip marks it read and opens its video page, which shows and loads it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EventVideoTest {
    /**
     * The global Koin context is stopped after the test.
     */
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun tappedEventIsMarkedReadAndPlaysInTheEventVideoPage() {
        val (main, eventId) = openInboxWithCryingEvent()
        eventRow(main)!!.performClick()
        // Under Robolectric, started activities are recorded rather than launched, so
        // nextStartedActivity hands back the intent to check and later build by hand.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(EventVideoActivity::class.java.name, next.component?.className)
        // The signed-in user's id, which must show up among the event's readers on the server.
        val me = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
        idleUntil { readersOf(eventId).contains(me) }
        idleUntil { eventRow(main)!!.findViewById<View>(R.id.view_unread).visibility == View.GONE } // the row no longer shows it unread

        // Building from the captured intent gives the page the same extras the inbox sent, so it
        // loads this event.
        val video = Robolectric.buildActivity(EventVideoActivity::class.java, next).setup().get()
        idleUntil { video.findViewById<TextView>(R.id.event_camera_name).text.toString() == "Crib" }
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.event_crying_container).visibility)
        drawScreen(video, "event_video")
        assertOnScreen(video.findViewById(R.id.event_action_back), video.findViewById(R.id.event_download), video.findViewById(R.id.player_action_button))
        // The player's current media item must point at the event's clip file.
        assertTrue(video.player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("clip.mp4"))

        Robolectric.setupContentProvider(VideoSummaryShareTest.PhoneVideos::class.java, MediaStore.AUTHORITY) // the phone's media store
        video.findViewById<View>(R.id.event_download).performClick() // saved to the phone, with no error
        idleUntil { VideoSummaryShareTest.PhoneVideos.files.isNotEmpty() }
        // The pause and the main-looper idle let work posted by the download reach the main thread
        // before the latest toast is read.
        Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle()
        assertEquals(video.getString(R.string.event_video_download_started), ShadowToast.getTextOfLatestToast())

        // the camera's clip in the upload bucket, where the event's video_file points (a missing one answers 404, no video)
        val clip = AppConfig.serverUrl.replace("/parse/", "/upload-bucket/clip.mp4")
        // Uploads the app's bundled raw video to the clip's URL with a plain PUT. The response is
        // closed at once because only the upload itself matters here.
        OkHttpClient().newCall(Request.Builder().url(clip).put(java.io.File("src/main/res/raw/bg_video.mp4").readBytes().toRequestBody()).build()).execute().close()
        val saved = VideoSummaryShareTest.PhoneVideos.files.size // the event row's menu saves it too
        eventRow(main)!!.findViewById<View>(R.id.imageview_action).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Calls the menu's click listener directly with the download item, as a tap on that item
        // would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_event_download))
        // Both conditions must hold: a file beyond the earlier count and the save-succeeded toast,
        // so the first download's file alone cannot satisfy the wait.
        idleUntil { VideoSummaryShareTest.PhoneVideos.files.size > saved && ShadowToast.getTextOfLatestToast() == main.getString(R.string.video_list_save_video_ok) }
        drawScreen(main, "inbox_event_saved")
    }
}
