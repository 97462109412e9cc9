/*
 * Checks the video summary page under Robolectric, with a fake media store and a fake media
 * scanner standing in for the device's. The first test seeds the server with an uploaded clip, a
 * published summary whose frame map points into one cloud recording, and that recording's record.
 * It then opens the page, downloads the clip into the fake store, shares it, and opens the
 * recording at the summary's first frame. The second test flings a bare time-line view and checks
 * that its user-scroll callback reports the final position as a fraction of the scroll range.
 */
package com.teltavio.lollipop

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import app.media.formatIsoDate
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.videosummary.VideoSummaryActivity
import com.teltavio.lollipop.videosummary.VideoSummaryRecordFragment
import com.teltavio.lollipop.videosummary.VideoSummaryVideoFragment
import com.teltavio.lollipop.videosummary.cvr.TimePickerHorizontalScrollView
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A summary's page saves its video to the phone, shares it as an mp4, and opens the camera's recordings of that day. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = [VideoSummaryShareTest.HostMediaScanner::class])
class VideoSummaryShareTest {
    /**
     * Stopping the global Koin container after each test lets the next test start its own, since
     * only one can be started at a time.
     */
    @After
    fun tearDown() { stopKoin() }

    /** The phone's media store: each inserted row is a file in the cache, DATA its path. */
    class PhoneVideos : ContentProvider() {
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Each file is named by its index and the display name, so the first insert of a.mp4
            // becomes 0-a.mp4 in the cache. The index keeps two inserts of one name apart.
            val file = File(context!!.cacheDir, "${files.size}-" + values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).apply { createNewFile() }
            files += file
            // The row id is the file's index in files. The shadow resolver is told to answer
            // openOutputStream on that uri with the file's stream, so what the app writes lands in
            // the file.
            return ContentUris.withAppendedId(uri, files.size - 1L).also { shadowOf(context!!.contentResolver).registerOutputStreamSupplier(it) { file.outputStream() } }
        }
        /**
         * Turns the id back into the list index; an id past the end of the list throws.
         */
        private fun fileOf(uri: Uri) = files[ContentUris.parseId(uri).toInt()]
        /**
         * Whatever the projection or selection, the cursor has one DATA row holding the file's
         * path, which is how a file path is found for the uri.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf(fileOf(uri).path)) }
        override fun getType(uri: Uri) = "video/mp4"
        /**
         * Delete and update change nothing and report zero rows; test code removes the files
         * directly instead.
         */
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        /**
         * The list lives in the companion, so every provider instance and any test code that reads
         * it back share it; nothing here clears it.
         */
        companion object { val files = ArrayList<File>() }
    }

    /** The host's media scanner: it reports each file back as scanned. */
    @Implements(MediaScannerConnection::class)
    class HostMediaScanner {
        companion object {
            /**
             * Replaces the static MediaScannerConnection.scanFile. Each path is reported as
             * scanned at once, on the calling thread, with a file uri. The context and mime types
             * go unused, and null paths report nothing.
             */
            @JvmStatic @Implementation
            fun scanFile(context: Context?, paths: Array<String>?, types: Array<String>?, callback: MediaScannerConnection.OnScanCompletedListener?) {
                paths?.forEach { callback?.onScanCompleted(it, Uri.fromFile(File(it))) }
            }
        }
    }

    @Test
    fun summaryIsSavedSharedAndOpensTheDaysRecordings() {
        val app = RuntimeEnvironment.getApplication()
        // The app's MediaStore inserts reach PhoneVideos only after this registration under the
        // media authority.
        Robolectric.setupContentProvider(PhoneVideos::class.java, MediaStore.AUTHORITY)
        val cameraId = signUpWithNursery("summaryshare")
        // Bytes 0 to 255 in order, so the later byte-for-byte comparisons catch any dropped,
        // reordered or altered byte; values from 128 up wrap to negative bytes.
        val clip = ByteArray(256) { it.toByte() } // the cloud's summary video, its record, and one cloud recording of that day
        // The clip is uploaded as a Parse file with master-key headers. The reply's name is what
        // the summary's lapse_video pointer refers to.
        val file = OkHttpClient().newCall(Request.Builder().url(AppConfig.serverUrl + "files/summary.mp4").post(clip.toRequestBody())
            .header("X-Parse-Application-Id", "lollipop").header("X-Parse-Master-Key", "stand-in-master-key").build()).execute().use { JSONObject(it.body!!.string()) }
        // In seconds and one day back, so the summary and its recording fall on a past day.
        val start = System.currentTimeMillis() / 1000 - 86_400
        // The frame map, stored as a JSON string, is [[0, ["cvr-<camera>-<start+120>", 0]]]. The
        // recording starts at start+60 and lasts 600 s, so the record page should open 60 s into
        // it, which the position check further on expects.
        val summaryId = serverAsMaster("classes/video_summary", JSONObject().put("camera_id", cameraId).put("start_time_stamp", start)
            .put("expiredAt", JSONObject().put("__type", "Date").put("iso", formatIsoDate(System.currentTimeMillis() + 3 * 86_400_000L)))
            .put("delete_flag", false).put("read", JSONArray()).put("published", true) // its first frame: a minute into the recording
            .put("frame_map", JSONArray().put(JSONArray().put(0).put(JSONArray().put("cvr-$cameraId-${start + 120}").put(0))).toString())
            .put("lapse_video", JSONObject().put("__type", "File").put("name", file.getString("name")))).getString("objectId")
        // The recording's URL comes from swapping the /parse/ segment of the server URL for an
        // upload-bucket path; the record player must load this URL unchanged.
        val recording = AppConfig.serverUrl.replace("/parse/", "/upload-bucket/cvr-7/$cameraId.mp4")
        serverAsMaster("classes/cvr_record", JSONObject().put("camera_id", cameraId).put("timestamp", start + 60).put("duration", 600).put("url", recording))
        // The list is opened and left to load its one summary before the page itself is opened
        // straight from a summary_id extra.
        val list = Robolectric.buildActivity(VideoSummaryActivity::class.java, VideoSummaryActivity.createIntent(app, cameraId)).setup().get()
        idleUntil { list.findViewById<RecyclerView>(R.id.recycler_view)?.childCount == 1 } // the summary list loads it as it opens

        // A tap on the summary in the list (VideoSummaryAdapter).
        val page = Robolectric.buildActivity(VideoSummaryActivity::class.java,
            VideoSummaryActivity.createIntent(app, cameraId).putExtra("summary_id", summaryId)).setup().get()
        // Looked up afresh on each call among the child fragments of the activity's fragments; the
        // view check skips instances that have no view yet or no longer have one.
        val video = { page.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<VideoSummaryVideoFragment>().firstOrNull { it.view != null } }
        idleUntil { video()?.player?.currentMediaItem != null } // the page plays the summary
        drawScreen(page, "video_summary")
        assertOnScreen(page.findViewById(R.id.back_button), page.findViewById(R.id.share_button), page.findViewById(R.id.download_button), page.findViewById(R.id.record_button))
        page.findViewById<View>(R.id.download_button).performClick()
        // The downloaded toast is the signal awaited that the save has finished.
        idleUntil { ShadowToast.getTextOfLatestToast() == page.getString(R.string.downloaded) }
        // single() holds only while this is the first file PhoneVideos has received, and its bytes
        // must equal the uploaded clip.
        assertArrayEquals(clip, PhoneVideos.files.single().readBytes())
        // SimpleDateFormat prints the full year for any count of y letters except two, so yyyMMdd
        // gives year, month and day in the default time zone. start is in seconds, so it is
        // multiplied to milliseconds.
        assertTrue(PhoneVideos.files.single().name.contains(java.text.SimpleDateFormat("yyyMMdd").format(start * 1000))) // named by the summary's day

        page.findViewById<View>(R.id.share_button).performClick()
        idleUntil { shadowOf(page).peekNextStartedActivity() != null }
        // The started activity is a chooser, and the send intent it offers travels in its
        // EXTRA_INTENT.
        val share = shadowOf(page).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "video/mp4", share.action to share.type)
        // The stream uri's path is read as a local file path, so the shared file must already be
        // on disk and hold the clip.
        assertArrayEquals(clip, File(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.path!!).readBytes())

        page.findViewById<View>(R.id.record_button).performClick() // the camera's recordings at the moment played
        val record = { page.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<VideoSummaryRecordFragment>().firstOrNull { it.view != null } }
        // The record page has begun loading once its player holds any item.
        idleUntil { (record()?.player?.mediaItemCount ?: 0) > 0 }
        drawScreen(page, "video-summary-record")
        assertOnScreen(*listOf(R.id.imgBack, R.id.text_date, R.id.videoLayout, R.id.primaryTimeText, R.id.scrollView, R.id.icon_replay_portrait, R.id.icon_rewind_30s_portrait,
            R.id.icon_volume_portrait).map { record()!!.requireView().findViewById<View>(it) }.toTypedArray())
        assertEquals(recording, record()!!.player.getMediaItemAt(0).localConfiguration!!.uri.toString())
        // The first frame lies 60 s into the recording, so playback starts at or after 60000 ms
        // and before the recording's 600000 ms length.
        assertTrue(record()!!.player.currentPosition in 60_000L until 600_000L)
        val picker = record()!!.requireView().findViewById<TimePickerHorizontalScrollView>(R.id.scrollView) // a touch on the time line that the system cancels
        // Checked before the touch so that the later check shows the cancelled touch did not pause
        // playback.
        assertTrue(record()!!.player.playWhenReady)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL)) picker.onTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))
        picker.scrollToFraction(0.5) // the playback moves the time line: no user scroll, so it plays on
        assertTrue(record()!!.player.playWhenReady)
    }

    @Test
    fun aFlingFromTheLeftEdgeOfTheTimeLineIsFollowedToWhereItStops() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // A 20000 px child in a 1000 px wide window gives a scroll range of 19000 px, which is the
        // divisor in the final check.
        val picker = TimePickerHorizontalScrollView(activity).apply { addView(View(activity).apply { minimumWidth = 20000 }) }
        activity.setContentView(picker, android.view.ViewGroup.LayoutParams(1000, 100))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // -1 marks that no user scroll has been reported, so a missing callback fails the final
        // check.
        var followed = -1.0
        picker.setListener(object : TimePickerHorizontalScrollView.ScrollListener {
            override fun onScrolled(scrollX: Double) {}
            override fun onUserScrolled(scrollX: Double) { followed = scrollX }
        })
        // A positive velocity from scrollX 0 moves the view towards the end of the time line.
        picker.fling(8000) // from the start of the time line
        // 300 frames of 16 ms give the fling 4.8 s of looper time. Each frame calls computeScroll
        // by hand to step the scroller.
        repeat(300) { // frames of 16 ms
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
            picker.computeScroll()
        }
        assertTrue(picker.scrollX > 0)
        // The last user-scroll report must equal the final position as a fraction of the range;
        // for example, scrollX 9500 gives 0.5.
        assertEquals(picker.scrollX / 19000.0, followed, 1e-9)
    }
}
