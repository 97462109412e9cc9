package com.teltavio.lollipop

import android.content.ComponentName
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.melvavex.MelvaVexDetailFragment
import app.melvavex.MelvaVexVideoFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.media.StreamingService
import com.teltavio.lollipop.melvavex.GalleryView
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
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A clip the camera stored for the baby shows on the gallery tab and opens on the video page, which plays it. */
@RunWith(RobolectricTestRunner::class)
class GalleryVideoTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun videoShowsOpensAndPlays() {
        val app = RuntimeEnvironment.getApplication()
        val cameraId = signUpWithBaby("galleryvideo")
        // The camera's clip: its record in the gif_video class, with its preview and video files.
        val clip = AppConfig.serverUrl.replace("/parse/", "/upload-bucket/gallery/$cameraId.mp4")
        val preview = AppConfig.serverUrl.replace("/parse/", "/upload-bucket/gallery/$cameraId.jpg")
        val video = JSONObject().put("camera_id", cameraId).put("name", "clip").put("favorite", false).put("delete_flag", false)
            .put("preview_file", JSONObject().put("__type", "File").put("name", "$cameraId.jpg").put("url", preview))
            .put("video_file", JSONObject().put("__type", "File").put("name", "$cameraId.mp4").put("url", clip))
        val server = { path: String -> Request.Builder().url(AppConfig.serverUrl + path)
            .header("X-Parse-Application-Id", "lollipop").header("X-Parse-Master-Key", "stand-in-master-key") }
        val http = OkHttpClient()
        val id = JSONObject(http.newCall(server("classes/gif_video").post(video.toString().toRequestBody("application/json".toMediaType()))
            .build()).execute().body!!.string()).getString("objectId")
        // The clip's address as the server hands it out.
        val address = JSONObject(http.newCall(server("classes/gif_video/$id").build()).execute().body!!.string())
            .getJSONObject("video_file").getString("url")

        val stream = StreamingService.createIntent(app)
        val binder = Robolectric.buildService(StreamingService::class.java, stream).create().get().onBind(stream)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(stream, ComponentName(app, StreamingService::class.java), binder)
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(app)).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view_main).selectedItemId = R.id.menu_gallery
        var tile: GalleryView? = null
        idleUntil { tile = main.findViewById<RecyclerView>(R.id.recycler)?.let { list -> list.children
            .mapNotNull { it.findViewById<GalleryView>(R.id.gallery_1) }.firstOrNull { it.visibility == View.VISIBLE } }; tile != null }
        tile!!.performClick()
        val detail = main.supportFragmentManager.findFragmentByTag("MelvaVexDetailDF") as MelvaVexDetailFragment
        var page: MelvaVexVideoFragment? = null
        idleUntil { page = detail.childFragmentManager.fragments.filterIsInstance<MelvaVexVideoFragment>().firstOrNull { it.view != null }
            page?.player?.currentMediaItem != null }
        val player = page!!.player
        assertEquals(address, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.playWhenReady) // the page starts the clip on its own
        player.playWhenReady = false
        page!!.requireView().findViewById<View>(R.id.imageview_baby_gallery_detail_action).performClick() // play
        assertTrue(player.playWhenReady)
    }
}
