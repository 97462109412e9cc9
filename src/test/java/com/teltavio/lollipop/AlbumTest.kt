/*
 * Seeds albums, stories, media and highlights on the server at AppConfig.serverUrl with OkHttp and
 * master-key headers, then walks the album screens in Robolectric. The first test checks the
 * timeline cards and then the settings tab's baby lists and profile. It then opens the newer story
 * from its card, deletes the story's only photo from a detail dialog that is rebuilt after
 * recreation, and confirms that the server has dropped the story. It ends on the album selection
 * list in night mode. The second test opens an album with no stories, scrolls its timeline, and
 * checks that the empty view stays. Both tests register the app's content providers first and stop
 * Koin afterwards.
 */
package com.teltavio.lollipop

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import androidx.startup.InitializationProvider
import app.api.ServerApi
import app.manager.ParsePrimaryUserManager
import app.media.DateTracker
import app.obvetia.ObveTiaDetailDialogFragment
import app.repository.BabyRepository
import app.repository.CameraPreferences
import app.result.Result3
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.teltavio.lollipop.config.AppConfig
import com.teltavio.lollipop.provider.LollipopProvider
import com.teltavio.lollipop.ui.activity.AlbumPageActivity
import com.teltavio.lollipop.ui.activity.ObveTiaActivity
import com.teltavio.lollipop.widget.SettingItemDialogButton
import com.teltavio.lollipop.widget.SettingItemTextInputButton
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A story the album service filed shows on the album timeline; its page deletes its last photo, and with it the story. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AlbumTest {
    /**
     * Stops Koin so that each test begins with a fresh global context.
     */
    @After
    fun tearDown() { stopKoin() }

    /**
     * One client serves all seeding calls, and each call runs synchronously through execute().
     */
    private val http = OkHttpClient()
    /**
     * Sends a GET to serverUrl + path, or a POST of the JSON when body is given, with the
     * application id and master key headers, and parses the reply as one JSON object. body!! and
     * the JSONObject constructor throw on an empty or non-object reply, which fails the test;
     * callers read the new object's objectId from the result.
     */
    private fun seed(path: String, body: JSONObject? = null): JSONObject = JSONObject(http.newCall(Request.Builder()
        .url(AppConfig.serverUrl + path).header("X-Parse-Application-Id", "lollipop").header("X-Parse-Master-Key", "stand-in-master-key")
        .apply { if (body != null) post(body.toString().toRequestBody("application/json".toMediaType())) }.build()).execute().body!!.string())
    /**
     * Depth-first walk that yields each view with a click listener, children before their parent,
     * so firstOrNull() returns the first clickable leaf-most view in tree order; a childless view
     * yields only itself, and only if it has a listener.
     */
    private fun View.clickables(): Sequence<View> = (if (this is ViewGroup) (0 until childCount).asSequence()
        .flatMap { getChildAt(it).clickables() } else emptySequence()) + listOf(this).filter { it.hasOnClickListeners() }

    @Test
    fun storyShowsOnTheTimelineAndGoesWithItsLastPhoto() {
        val app = RuntimeEnvironment.getApplication()
        // Registers the app's provider under its authority, so resolver calls for that authority
        // reach it during the test.
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup") // WorkManager, as at process start
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        // nanoTime makes the address unique for each run, so sign-up does not meet an account that
        // an earlier run left on the same server.
        val email = "album${System.nanoTime()}@example.com"
        // Comparing classes checks only that sign-up returned Success, whatever its payload.
        assertEquals(Result3.Success::class, onBackground { users.signup(email, email, "secret123", "Parent") }::class)
        val babies = GlobalContext.get().get<BabyRepository>()
        val me = users.currentUser!!.objectId
        // The gender argument 2 is the value the profile later shows as girl. refresh() reloads
        // the list so that getBabies() below sees the new baby.
        onBackground { babies.createBaby(me, "2025-01-01", "", 2, "Mia", "", ""); babies.refresh() }
        val babyId = onBackground { babies.getBabies() }.single().objectId
        // What the album service keeps for a tagged story: album, story, media and the story's highlight.
        val now = System.currentTimeMillis()
        // The one story month spans a day on each side of now (86400000 ms each way), so a story
        // dated now, or one hour earlier, falls inside it.
        val album = seed("classes/album", JSONObject().put("user_id", me).put("baby_id", babyId).put("utc_hour_offset", 0)
            .put("story_months", JSONArray().put(JSONObject().put("diffMonth", 0).put("start", now - 86400000).put("end", now + 86400000)))).getString("objectId")
        val story = seed("classes/story", JSONObject().put("album_id", album).put("user_id", me).put("story_date", now)).getString("objectId")
        val key = "album/$album/$story/a.jpg" // the photo as the app uploads it, and its record
        // Swaps the /parse/ segment of serverUrl for /upload-bucket/ plus the key; for example, a
        // url ending in /parse/ becomes one ending in /upload-bucket/album/<album>/<story>/a.jpg.
        val url = AppConfig.serverUrl.replace("/parse/", "/upload-bucket/$key")
        // Puts 64 zero bytes at that URL so the photo exists there; the response is closed unread.
        http.newCall(Request.Builder().url(url).put(ByteArray(64).toRequestBody()).build()).execute().close()
        // capture_time uses Parse's Date encoding, a __type of Date with an ISO string.
        val media = seed("classes/media", JSONObject().put("album_id", album).put("story_id", story).put("media_name", "a.jpg")
            .put("key", key).put("original_key", key).put("capture_time", JSONObject().put("__type", "Date").put("iso", "2026-01-02T03:04:05.000Z"))).getString("objectId")
        // The highlight lists only this one medium, which is why the detail dialog later shows a
        // single child.
        seed("classes/highlight", JSONObject().put("album_id", album).put("story_id", story).put("story_date", now)
            .put("medias", JSONArray().put(JSONObject().put("objectId", media).put("key", key).put("url", url))))
        // An earlier story with three tagged photos: its card shows the three side by side.
        val story3 = seed("classes/story", JSONObject().put("album_id", album).put("user_id", me).put("story_date", now - 3600000)).getString("objectId")
        // Each of the three media is created inline, and its id goes into a highlight entry tagged
        // Mia with count n from 1 to 3; all three entries reuse the first photo's url.
        seed("classes/highlight", JSONObject().put("album_id", album).put("story_id", story3).put("story_date", now - 3600000)
            .put("medias", JSONArray((1..3).map { n -> seed("classes/media", JSONObject().put("album_id", album).put("story_id", story3)
                .put("media_name", "$n.jpg").put("key", "album/$album/$story3/$n.jpg")).getString("objectId").let { id -> JSONObject()
                .put("objectId", id).put("tag", "Mia").put("count", n).put("key", "album/$album/$story3/$n.jpg").put("url", url) } })))

        GlobalContext.get().get<CameraPreferences>().saveSelectedAlbumId(album) // as the album selection does
        val page = Robolectric.buildActivity(AlbumPageActivity::class.java).setup().get() // AlbumPageActivity.launcher's last intent
        // Waiting for the baby's name shows that the album has loaded before the cards are
        // searched.
        idleUntil { page.findViewById<TextView>(R.id.tv_baby_name)?.text == "Mia" }
        var card: View? = null
        // The assignment inside the condition keeps the last lookup, so card holds the timeline's
        // first clickable view once the wait ends.
        idleUntil { card = page.findViewById<View>(R.id.rv_pelvo_fen)?.clickables()?.firstOrNull(); card != null }
        var three: View? = null
        idleUntil { three = page.findViewById<View>(R.id.image_view3); three != null }
        // The three photo views share one parent, so the card is reached from image_view3 and its
        // other views are looked up inside it.
        val card3 = three!!.parent as View
        drawScreen(page, "album-timeline")
        assertOnScreen(page.findViewById(R.id.ib_add), card3.findViewById(R.id.image_view1), card3.findViewById(R.id.image_view2), three!!,
            card3.findViewById(R.id.number_of_tag_icon3), card3.findViewById(R.id.name_text_view3))
        card!!.performClick()
        // The intent captured here is checked for the story id and is later used to build
        // ObveTiaActivity.
        val open = shadowOf(page).nextStartedActivity
        // The card that opens must be the newer story, dated now, rather than story3.
        assertEquals(story, open.getStringExtra("extra_key_story_id"))
        val nav = page.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Setting selectedItemId runs the navigation listener as a tap would; the milestones tab
        // has to show its list before settings is visited.
        nav.selectedItemId = nav.menu.getItem(1).itemId // milestones
        idleUntil { page.findViewById<View>(R.id.recycler_view) != null }
        nav.selectedItemId = nav.menu.getItem(2).itemId // settings
        idleUntil { page.findViewById<View>(R.id.first_button) != null }
        drawScreen(page, "album-settings")
        assertOnScreen(page.findViewById(R.id.first_button), page.findViewById(R.id.second_button))
        page.findViewById<View>(R.id.first_button).performClick() // the album's babies to show; "Add a baby" last
        idleUntil { page.findViewById<View>(R.id.confirm_button)?.isEnabled == true }
        // The search starts from the confirm button's root view, so it covers that button's own
        // window.
        val babiesList = page.findViewById<View>(R.id.confirm_button).rootView.findViewById<ViewGroup>(R.id.recycler_view)
        babiesList.getChildAt(babiesList.childCount - 1).performClick() // an empty profile
        idleUntil { page.findViewById<View>(R.id.j) != null }
        drawScreen(page, "album-settings-add-baby")
        assertOnScreen(page.findViewById(R.id.d), page.findViewById(R.id.j))
        // The main looper is drained after each press, so the second press acts on the state the
        // first left behind.
        repeat(2) { page.onBackPressedDispatcher.onBackPressed(); shadowOf(android.os.Looper.getMainLooper()).idle() } // back to the settings
        idleUntil { page.findViewById<View>(R.id.second_button) != null }
        page.findViewById<View>(R.id.second_button).performClick() // remove a baby: the album's babies
        var row: View? = null
        // The list is found through the toolbar's parent, which limits the recycler_view lookup to
        // that page.
        idleUntil { row = page.findViewById<View>(R.id.toolbar)?.let { (it.parent as View).findViewById<View>(R.id.recycler_view) }?.clickables()?.firstOrNull(); row != null }
        drawScreen(page, "album-babies")
        assertOnScreen(row!!, page.findViewById<View>(R.id.toolbar).findViewById(R.id.leftButton))
        // 4.5 is the WCAG minimum contrast for normal text. The row's background must be a
        // GradientDrawable with a color, or the casts fail.
        assertTrue(ColorUtils.calculateContrast(row!!.findViewById<TextView>(R.id.name_view).currentTextColor,
            (row!!.background as GradientDrawable).color!!.defaultColor) >= 4.5) // the baby's name reads on its row
        row!!.performClick() // the baby's profile, with its remove button
        idleUntil { page.findViewById<View>(R.id.i)?.isShown == true }
        // The form is taken two parents above the view the test clicks later, and the other fields
        // are looked up inside it.
        val form = page.findViewById<View>(R.id.i).parent.parent as View // it opens with the baby's name, gender and birthday
        idleUntil { form.findViewById<SettingItemTextInputButton>(R.id.d).text == "Mia" }
        // The expected birthday goes through DateTracker from the same 2025-01-01 server date used
        // at creation, so the check follows whatever format uiDate produces.
        assertEquals(listOf(page.getString(R.string.gender_value_girl), DateTracker().apply { setServerDate("2025-01-01") }.uiDate),
            listOf(R.id.c, R.id.b).map { form.findViewById<SettingItemDialogButton>(it).getText() })
        drawScreen(page, "album-baby-profile")
        assertOnScreen(form.findViewById(R.id.d), form.findViewById(R.id.c), form.findViewById(R.id.b), form.findViewById(R.id.i))
        page.findViewById<View>(R.id.i).performClick()
        idleUntil { page.findViewById<TextView>(R.id.text_sub_header)?.text?.contains("Mia") == true } // the removal page names the baby
        drawScreen(page, "album-remove-baby")
        assertOnScreen(page.findViewById(R.id.text_add), page.findViewById<View>(R.id.toolbar).findViewById(R.id.leftButton))

        // The controller is kept, not just the activity, so recreate() can be called on it later.
        val storyShell = Robolectric.buildActivity(ObveTiaActivity::class.java, open).setup()
        var stories = storyShell.get()
        var photo: View? = null
        idleUntil { photo = stories.findViewById<View>(R.id.media_recycler_view)?.clickables()?.firstOrNull(); photo != null }
        drawScreen(stories, "album-story")
        assertOnScreen(photo!!, stories.findViewById<View>(R.id.toolbar).findViewById(R.id.leftButton)) // back, by the story's date
        photo!!.performClick()
        // A lambda rather than a value, because recreation makes a new fragment; each call reads
        // the current stories, which is reassigned below, and looks the fragment up by tag again.
        val detail = { stories.supportFragmentManager.findFragmentByTag("ObveTiaDetailDialogFragment") as ObveTiaDetailDialogFragment? }
        // One child in the detail list means the single seeded photo has been bound.
        idleUntil { detail()?._binding?.mediaRecyclerView?.childCount == 1 }
        drawView(detail()!!.dialog!!.window!!.decorView, "album-story-detail")
        assertOnScreen(detail()!!._binding!!.closeButton, detail()!!._binding!!.deleteButton)
        stories = storyShell.recreate().get() // a rotation: the system makes the detail again, and its delete still closes the story
        idleUntil { detail()?._binding?.mediaRecyclerView?.childCount == 1 }
        drawView(detail()!!.dialog!!.window!!.decorView, "album-story-detail-recreated")
        detail()!!._binding!!.deleteButton.performClick() // asks first
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { stories.isFinishing } // the story page leaves once its last photo is gone
        // Fetching the deleted story by id must return an object without objectId, which shows the
        // server no longer has it.
        assertEquals(false, seed("classes/story/$story").has("objectId"))

        val before = androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode() // the babies to show, in Dark: each row's text reads on it
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES)
        val select = Robolectric.buildActivity(com.teltavio.lollipop.ui.activity.AlbumSelectionActivity::class.java).setup().get()
        val rows = select.findViewById<ViewGroup>(R.id.recycler_view)
        idleUntil { rows.childCount == 2 } // Mia, then "Add a baby"
        drawScreen(select, "album-babies-to-show-dark")
        // Child 1 of each row is read as its text; both Mia's row and the add row must reach 4.5
        // contrast against their own backgrounds.
        for (r in (0..1).map { rows.getChildAt(it) as ViewGroup }) assertTrue(ColorUtils.calculateContrast(
            (r.getChildAt(1) as TextView).currentTextColor, (r.background as GradientDrawable).color!!.defaultColor) >= 4.5)
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(before) // as the later tests expect
    }

    @Test
    fun emptyTimelineSettlesAfterASwipe() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "album${System.nanoTime()}@example.com"
        assertEquals(Result3.Success::class, onBackground { users.signup(email, email, "secret123", "Parent") }::class)
        val apiUsers = ServerApi.SERVICE.value // the first Koin's in this JVM: the app's calls go out as this user
        // The previous user is kept in before and put back at the end, so later tests in this JVM
        // see the same API user as before.
        val before = apiUsers.currentUser.also { apiUsers.currentUser = users.currentUser }
        val babies = GlobalContext.get().get<BabyRepository>()
        val me = users.currentUser!!.objectId
        onBackground { babies.createBaby(me, "2025-01-01", "", 2, "Mia", "", ""); babies.refresh() }
        val babyId = onBackground { babies.getBabies() }.single().objectId
        val album = seed("classes/album", JSONObject().put("user_id", me).put("baby_id", babyId).put("utc_hour_offset", 0)
            .put("story_months", JSONArray())).getString("objectId") // no story yet
        GlobalContext.get().get<CameraPreferences>().saveSelectedAlbumId(album)
        val page = Robolectric.buildActivity(AlbumPageActivity::class.java).setup().get()
        idleUntil { page.findViewById<TextView>(R.id.tv_baby_name)?.text == "Mia" }
        // Scrolls 300 px sideways on a list that has no items.
        page.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_pelvo_fen).smoothScrollBy(300, 0) // a swipe over no highlight
        // Advances the main looper's clock by one second, so the smooth scroll and anything it
        // posts run before the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertTrue(page.findViewById<View>(R.id.cl_empty).isShown && !page.isFinishing)
        // Puts back the API user that was saved before the test.
        apiUsers.currentUser = before
    }
}
