/*
 * Checks three rules. AiMagicActivity allows exactly three chosen photos out of a four-picture
 * library, served by a content provider and by resolver streams. The diary page's add button
 * offers the photo-source dialog when the camera has 14 diaries, and a BLOCKED status dialog when
 * it has 15. The done action on BabyInfoFragment is enabled only while the form is complete and
 * differs from the saved profile. Each test signs up its own account with a baby, and Koin is
 * stopped after each one.
 */
package com.teltavio.lollipop

import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import app.diary.DiaryStatusDialogFragment
import app.repository.BabyRepository
import com.teltavio.lollipop.babyalbum.AiMagicActivity
import com.teltavio.lollipop.melvavex.BabyInfoActivity
import com.teltavio.lollipop.melvavex.BabyInfoFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The limits and form rules the album, diary and baby-profile jobs rest on: three photos for an AI album, 15 diaries, a changed, complete profile. */
@RunWith(RobolectricTestRunner::class)
class AlbumDiaryProfileRulesTest {
    @After
    fun tearDown() { stopKoin() }

    /**
     * Yields the view itself and then every child's subtree, depth first, so a filter over it
     * reaches every descendant; a view that is not a ViewGroup yields only itself.
     */
    private fun View.all(): Sequence<View> = sequenceOf(this) + (if (this is ViewGroup) (0 until childCount).asSequence().flatMap { getChildAt(it).all() } else emptySequence())

    @Test
    fun aiAlbumTakesExactlyThreePhotos() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(AiAlbumTest.PhoneImages::class.java, MediaStore.AUTHORITY) // the phone's photo library: four pictures
        // The file list is reached through the class rather than an instance, so it is cleared
        // before the four new files are added.
        AiAlbumTest.PhoneImages.files.clear()
        repeat(4) { i ->
            val file = File(app.cacheDir, "IMG_$i.jpg").apply { outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) } }
            AiAlbumTest.PhoneImages.files += file
            // File i is registered at media id i + 1; for example IMG_0.jpg answers
            // .../images/media/1, so ids 1 to 4 each open a real 64x64 JPEG.
            shadowOf(app.contentResolver).registerInputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1L)) { file.inputStream() }
        }
        val camera = signUpWithBaby("threephotos")
        val baby = onBackground { GlobalContext.get().get<BabyRepository>().getBabies() }.single { it.cameraId == camera }
        val magic = Robolectric.buildActivity(AiMagicActivity::class.java, AiMagicActivity.createIntent(app, baby.objectId, "Mia")).setup().get()
        // Only ImageViews that are shown and have click listeners count as pickable photos; the
        // lambda searches again on each call, so it sees them once the list has loaded.
        val photos = { magic.findViewById<View>(R.id.recycler_view)?.all()?.filter { it is ImageView && it.hasOnClickListeners() && it.isShown }?.toList().orEmpty() }
        idleUntil { photos().size == 4 }
        val (first, second, third, fourth) = photos()
        val next = magic.findViewById<View>(R.id.button)
        // Returns whichever of the three counters appear anywhere in the window, so asserting a
        // single element also proves that the other two are absent.
        val title = { listOf("2/3", "3/3", "4/3").filter { t -> magic.window.decorView.all().any { it is TextView && it.text.toString() == t } } }
        first.performClick(); second.performClick()
        assertFalse(next.isEnabled) // two of three
        third.performClick()
        assertTrue(next.isEnabled)
        fourth.performClick() // a fourth is refused
        // Still "3/3" after the fourth tap, so the refusal left both the count and the enabled
        // button as they were.
        assertEquals(listOf("3/3"), title())
        assertTrue(next.isEnabled)
        // Tapping a chosen photo again deselects it, dropping the count below the required three.
        first.performClick() // one taken back: two again
        assertEquals(listOf("2/3"), title())
        assertFalse(next.isEnabled)
    }

    @Test
    fun fifteenDiariesRefuseANewOne() {
        awayFromMidnight() // today's free diary, as the server counts it
        val sheet = CompanionSheet(signUpWithBaby("diarycap"))
        // Another family member's diaries: the camera's list, not this parent's daily quota.
        fun addDiary(i: Int) = serverAsMaster("classes/family_diary", JSONObject().put("camera_id", sheet.camera).put("user_id", "grandma")
            .put("title", "Day $i").put("content", "Mia slept.").put("image", JSONObject().put("__type", "File").put("name", "d$i.jpg")))
        // Titles are numbered from "Day 0", so after 14 additions the newest one is "Day 13".
        repeat(14) { addDiary(it) }
        sheet.open().toDiary()
        idleUntil { (sheet.page as? DiaryFragment)?.binding?.let { it.tvPoints.text.toString() == "1" && it.titleText.text.toString() == "Day 13" } == true }
        (sheet.page as DiaryFragment).binding!!.addButton.performClick()
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true } // 14: where the new diary's photo comes from
        // The absence of the DiaryDialogFragment tag shows that the status dialog was not raised
        // at 14.
        assertTrue(sheet.page!!.childFragmentManager.findFragmentByTag("DiaryDialogFragment") == null) // no limit yet
        assertEquals(2, (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.count) // camera or gallery
        ShadowDialog.getLatestDialog().dismiss()

        addDiary(14)
        val before = sheet.page
        // Navigating again builds a new DiaryFragment; the old page is kept aside so the wait ends
        // only on a different instance showing "Day 14".
        sheet.nav!!.navController.navigate(R.id.diaryFragment) // the list again, now 15
        idleUntil { (sheet.page as? DiaryFragment)?.takeIf { it !== before }?.binding?.let { it.tvPoints.text.toString() == "1" && it.titleText.text.toString() == "Day 14" } == true }
        (sheet.page as DiaryFragment).binding!!.addButton.performClick()
        val limit = { sheet.page!!.childFragmentManager.findFragmentByTag("DiaryDialogFragment") as? DiaryStatusDialogFragment }
        idleUntil { limit()?.dialog?.isShowing == true }
        assertEquals(DiaryStatusDialogFragment.BLOCKED, limit()!!.status)
    }

    @Test
    fun profileSavesOnlyACompleteChangedProfile() {
        val app = RuntimeEnvironment.getApplication()
        val camera = signUpWithBaby("profilerule")
        val baby = onBackground { GlobalContext.get().get<BabyRepository>().getBabies() }.single { it.cameraId == camera }
        // Builds the activity and reaches the form through the nav host's primary navigation
        // fragment, retrying until the form has a view, since it is attached after setup.
        fun open(intent: Intent): Pair<BabyInfoActivity, BabyInfoFragment> {
            val activity = Robolectric.buildActivity(BabyInfoActivity::class.java, intent).setup().get()
            val form = { (activity.supportFragmentManager.primaryNavigationFragment as? NavHostFragment)?.childFragmentManager?.primaryNavigationFragment as? BabyInfoFragment }
            idleUntil { form()?.view != null }
            return activity to form()!!
        }

        val (profile, form) = open(Intent(app, BabyInfoActivity::class.java).putExtra("baby_id", baby.objectId))
        val done = profile.getCustomActionBar().rightAction
        idleUntil { form.baby != null && form.nickNameView.text == "Mia" }
        // Done is off for the unchanged profile, off for an empty name, on for a new name, and off
        // again when the saved name is restored, so it compares against the saved value rather
        // than tracking edits.
        assertFalse(done.isEnabled) // nothing changed
        form.nickNameView.editText.setText("")
        assertFalse(done.isEnabled) // no name
        form.nickNameView.editText.setText("Mia Jr")
        assertTrue(done.isEnabled)
        form.nickNameView.editText.setText("Mia")
        assertFalse(done.isEnabled) // back as it was

        // Without baby_id the form starts empty, so a name alone leaves done disabled while gender
        // and birthday are missing.
        val (newProfile, newForm) = open(Intent(app, BabyInfoActivity::class.java)) // a new baby: no gender or birthday yet
        newForm.nickNameView.editText.setText("Ben")
        assertFalse(newProfile.getCustomActionBar().rightAction.isEnabled)
    }
}
