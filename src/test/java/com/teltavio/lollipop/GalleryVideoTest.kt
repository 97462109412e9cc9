package com.teltavio.lollipop

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import app.melvavex.MelvaVexVideoFragment
import com.teltavio.lollipop.config.AppConfig
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

/** A clip the camera stored for the baby shows on the gallery tab and opens on the video page, which plays it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class GalleryVideoTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun videoShowsOpensAndPlays() {
        val cameraId = signUpWithBaby("galleryvideo")
        // The camera's clip: its record in the gif_video class, with its preview and video files.
        val clip = AppConfig.serverUrl.replace("/parse/", "/upload-bucket/gallery/$cameraId.mp4")
        val preview = AppConfig.serverUrl.replace("/parse/", "/upload-bucket/gallery/$cameraId.jpg")
        val video = JSONObject().put("camera_id", cameraId).put("name", "clip").put("favorite", false).put("delete_flag", false)
            .put("preview_file", JSONObject().put("__type", "File").put("name", "$cameraId.jpg").put("url", preview))
            .put("video_file", JSONObject().put("__type", "File").put("name", "$cameraId.mp4").put("url", clip))
        val id = serverAsMaster("classes/gif_video", video).getString("objectId")
        val stillUrl = serverAsMaster("classes/gif_video/$id").getJSONObject("preview_file").getString("url") // the preview picture, where the server points
        OkHttpClient().newCall(Request.Builder().url(stillUrl).put(ByteArrayOutputStream()
            .also { Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF5C8DB8.toInt()) }.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray().toRequestBody()).build()).execute().close()
        // The clip's address as the server hands it out.
        val address = serverAsMaster("classes/gif_video/$id").getJSONObject("video_file").getString("url")

        val detail = openFirstGalleryTile()
        var page: MelvaVexVideoFragment? = null
        idleUntil { page = detail.childFragmentManager.fragments.filterIsInstance<MelvaVexVideoFragment>().firstOrNull { it.view != null }
            page?.player?.currentMediaItem != null }
        val player = page!!.player
        assertEquals(address, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.playWhenReady) // the page starts the clip on its own
        player.playWhenReady = false
        val still = page!!.requireView().findViewById<ImageView>(R.id.imageview_baby_gallery_detail_video)
        idleUntil { still.drawable != null } // the clip's preview stands in until it plays
        drawView(detail.requireDialog().window!!.decorView, "gallery-video")
        assertOnScreen(page!!.requireView().findViewById(R.id.progress_gallery_detail_video)) // loading the clip
        page!!.requireView().findViewById<View>(R.id.imageview_baby_gallery_detail_action).performClick() // play
        assertTrue(player.playWhenReady)
    }
}
