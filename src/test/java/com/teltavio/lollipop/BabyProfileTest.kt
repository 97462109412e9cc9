/*
 * Drives the baby-info screen end to end under Robolectric. A fresh account is signed up through
 * the Koin-provided user manager, and the activity is built with no extras. The test then fills
 * the name, the gender dialog and the date picker in turn, and taps the action bar's right action.
 * It checks which activity starts next and reads the baby back from the repository. It relies on
 * the sign-up having left a current user, and on Done becoming enabled after the last field is
 * set.
 */
package com.teltavio.lollipop

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import app.manager.ParsePrimaryUserManager
import app.repository.BabyRepository
import app.result.Result3
import com.google.android.material.datepicker.MaterialDatePicker
import com.teltavio.lollipop.melvavex.BabyInfoActivity
import com.teltavio.lollipop.melvavex.BabyInfoFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A signed-in parent fills the baby-profile form (name, gender, birthday) and taps Done: the baby is stored. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class BabyProfileTest {
    /**
     * Stops the Koin context after each test so that the next test's application start meets no
     * context that is already running.
     */
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun newBabyProfileIsSavedFromTheForm() {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        // The nanoTime suffix gives every run a new account, so repeated runs against one backend
        // do not collide on an existing address, and the final single() sees only this account's
        // baby.
        val email = "baby${System.nanoTime()}@example.com"
        assertTrue(onBackground { users.signup(email, email, "secret123", "Parent") } is Result3.Success)
        val activity = Robolectric.buildActivity(BabyInfoActivity::class.java).setup().get() // no baby_id: a new profile
        // The form sits two managers down: the activity's primary navigation fragment is a
        // NavHostFragment, and its child manager's primary fragment is the BabyInfoFragment. The
        // lambda resolves it afresh on each call and yields null until both exist.
        val form = { (activity.supportFragmentManager.primaryNavigationFragment as? NavHostFragment)
            ?.childFragmentManager?.primaryNavigationFragment as? BabyInfoFragment }
        idleUntil { form()?.view != null }
        val fragment = form()!!
        // Done belongs to the activity's custom action bar, not to the fragment, so it is taken
        // from the activity.
        val done = activity.getCustomActionBar().rightAction
        fragment.nickNameView.editText.setText("Mia")
        fragment.genderView.performClick() // the gender list opens on "boy"; OK keeps it
        // The gender list is a dialog, so it is fetched as the latest dialog Robolectric recorded.
        // The main looper is idled before drawing.
        val genders = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(android.os.Looper.getMainLooper()).idle(); drawView(genders.window!!.decorView, "baby-profile-gender")
        assertOnScreen(genders.getButton(DialogInterface.BUTTON_POSITIVE))
        genders.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { fragment.genderView.hasValue }; drawScreen(activity, "baby-profile-filled")
        assertOnScreen(activity.findViewById(R.id.imageview_setting_profilephoto), fragment.genderView, fragment.birthdayView)
        fragment.birthdayView.performClick() // the date picker opens on today; confirm it
        // The picker is a DialogFragment added to the activity's own manager under the tag
        // date_picker. Waiting for its view ensures it exists before the cast and the draw.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("date_picker")?.view != null }
        val picker = activity.supportFragmentManager.findFragmentByTag("date_picker") as MaterialDatePicker<*>
        drawView(picker.requireDialog().window!!.decorView, "baby-profile-birthday")
        // The confirm button's id comes from the Material library, so it is looked up by name at
        // run time.
        val confirmId = activity.resources.getIdentifier("confirm_button", "id", activity.packageName)
        picker.requireView().findViewById<View>(confirmId).performClick()
        idleUntil { done.isEnabled }
        done.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null } // after saving: camera setup for the new baby
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className.endsWith("CameraSetupActivity"))
        val babies = GlobalContext.get().get<BabyRepository>()
        // refresh() comes before getBabies() so the repository reloads what the backend holds.
        // single() fails if the save stored no baby or more than one.
        val stored = onBackground { babies.refresh(); babies.getBabies() }.single()
        assertEquals("Mia", stored.babyName)
        assertEquals(1, stored.babyGender) // "boy" is sent as 1
    }
}
