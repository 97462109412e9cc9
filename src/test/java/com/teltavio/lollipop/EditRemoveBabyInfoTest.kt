/*
 * Tests the baby info pages reached from the family-companion sheet. The babyInfoOf helper stores
 * a baby with no birthday, opens the sheet, accepts the dialog that follows, and waits for the
 * edit page. The test removes the first baby: the typed confirmation, then the warning, must lead
 * to MainActivity, close the sheet and leave no baby on the server. For the next baby, a typed
 * name must survive a stop and restart, and a birthday on the 15th is picked from the Material
 * date picker and saved. The server query helper confirms both name and day.
 */
package com.teltavio.lollipop

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.repository.BabyRepository
import com.google.android.material.datepicker.MaterialDatePicker
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.RemoveBabyInfoFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URLEncoder
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The baby's info in the family-companion sheet, where a baby without a birthday sends her owner: the owner removes the
 * baby's data (typed confirmation, warning, then home); for the camera's next baby, names her and picks her birthday.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class EditRemoveBabyInfoTest {
    @After
    fun tearDown() { stopKoin() }

    /**
     * A depth-first search for the first shown view whose class is named MaterialCalendarGridView;
     * it returns null when the view is neither that grid nor a group, or when no child holds one.
     */
    private fun grid(v: View): AdapterView<*>? = if (v.javaClass.simpleName == "MaterialCalendarGridView" && v.isShown) v as AdapterView<*>
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { grid(g.getChildAt(it)) } }

    /** Baby "Mia" of [camera] without a birthday (as the profile form saves her); the sheet's dialog sends the owner to her info. */
    private fun babyInfoOf(camera: String): CompanionSheet {
        val sheet = CompanionSheet(camera)
        val babies = GlobalContext.get().get<BabyRepository>()
        // The baby is created with an empty birthday and the repository is refreshed, so the sheet
        // sees her when it opens.
        onBackground { babies.createBaby(sheet.userId, "", "", 2, "Mia", camera, ""); babies.refresh() }
        sheet.open()
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true } // the birthday isn't recorded
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The edit page counts as ready once its name field shows "Mia".
        idleUntil { (sheet.page as? EditBabyInfoFragment)?.binding?.babyName?.text == "Mia" }
        return sheet
    }

    @Test
    fun ownerRemovesTheBabyThenRecordsTheNextOnesNameAndBirthday() {
        val camera = signUpWithNursery("babyinfo")
        // The where clause is the JSON {"camera_id":"<id>"} URL-encoded, so braces and quotes go
        // out as %7B and %22, and each call queries the server again.
        val babiesOnServer = { serverAsMaster("classes/baby?where=" + URLEncoder.encode(JSONObject().put("camera_id", camera).toString(), "UTF-8"))
            .getJSONArray("results") }
        val first = babyInfoOf(camera)
        val info = (first.page as EditBabyInfoFragment).binding!!
        drawView(first.sheet!!.dialog!!.window!!.decorView, "edit-baby-info")
        assertOnScreen(info.babyPhoto, info.takePhoto, info.babyName, info.babyGender, info.babyBirthday, info.saveButton, info.deleteBabyBtn)
        info.deleteBabyBtn.performClick()
        // The remove page is ready only once its baby is loaded; earlier, the remove button would
        // have no baby to act on.
        idleUntil { (first.page as? RemoveBabyInfoFragment)?.baby != null }
        val remove = (first.page as RemoveBabyInfoFragment).binding!!
        drawView(first.sheet!!.dialog!!.window!!.decorView, "remove-baby-info")
        assertOnScreen(remove.confirmInput, remove.removeButton, remove.toolbar.findViewById(R.id.leftButton))
        assertTrue(remove.titleText.text.toString(), remove.titleText.text.contains(remove.confirmInput.hint)) // it says to type the words
        remove.confirmInput.setText("REMOVE DATA")
        remove.removeButton.performClick()
        idleUntil { (first.page as RemoveBabyInfoFragment).deletedWarningDialog.isShowing } // no save plan on the camera
        (first.page as RemoveBabyInfoFragment).deletedWarningDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The warning's positive button must start MainActivity, and the sheet must no longer be
        // added.
        idleUntil { shadowOf(first.host).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(first.host).nextStartedActivity.component!!.className)
        assertFalse(first.sheet?.isAdded == true)
        // Zero results confirm the removal reached the server, not just the page.
        assertEquals(0, babiesOnServer().length())

        val next = babyInfoOf(camera)
        val edit = (next.page as EditBabyInfoFragment)
        edit.binding!!.babyName.editText.setText("Mila")
        (ActivityController::class.java.getDeclaredConstructor(Activity::class.java, Intent::class.java).apply { isAccessible = true }
            .newInstance(next.host, next.host.intent) as ActivityController<*>).pause().stop().restart().resume() // as around the camera
        // The controller is built by reflection around the already running activity and steps it
        // through pause, stop, restart and resume; idling the main looper then runs whatever those
        // callbacks posted before the name is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Mila", edit.binding!!.babyName.text.toString()) // the unsaved name stays
        edit.binding!!.babyBirthday.performClick()
        val picker = { edit.childFragmentManager.findFragmentByTag("birthday_picker") as? MaterialDatePicker<*> }
        // The picker is awaited until its calendar grid is shown, because the dialog's views
        // appear only after the fragment's dialog is created.
        idleUntil { picker()?.dialog?.window?.decorView?.let { grid(it) } != null }
        val days = grid(picker()!!.requireDialog().window!!.decorView)!!
        // Blank cells before day 1 have null items, so the first non-null position is the 1st; for
        // example, three blanks give firstDay 3, and 3 + 14 = 17 is the 15th.
        val firstDay = (0 until days.count).first { days.adapter.getItem(it) != null }
        days.performItemClick(null, firstDay + 14, 0) // the 15th
        picker()!!.requireDialog().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
        // Save becomes enabled only after the birthday is set, so waiting on it shows the pick was
        // taken.
        idleUntil { edit.binding!!.saveButton.isEnabled }
        edit.binding!!.saveButton.performClick()

        idleUntil { (next.page?.view?.findViewById<RecyclerView>(R.id.recycler_view)?.childCount ?: 0) == 4 } // back to the members
        assertEquals("Mila", babiesOnServer().getJSONObject(0).getString("baby_name"))
        // Only the day part is compared: a stored value ending in "-15" yields "15", whatever the
        // month and year.
        assertEquals("15", babiesOnServer().getJSONObject(0).getString("baby_birthday").substringAfterLast('-')) // the day picked
    }
}
