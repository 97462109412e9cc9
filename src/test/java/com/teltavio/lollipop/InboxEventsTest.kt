/*
 * Shared helpers sign up a user, bind a camera, create an event for it on the server and host
 * InboxFragment's event page in a bare activity. Other inbox tests reuse them. The test then runs
 * in order through mark all read, the camera filter and the event type filter, snooze, selecting
 * and deleting the event, and reopening the inbox while snoozed. Each step checks both the screen
 * and the server record. Later steps depend on the filter and snooze state that earlier steps
 * leave behind.
 */
package com.teltavio.lollipop

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.inbox.InboxFragment
import app.manager.ParsePrimaryUserManager
import app.ui.MessageDialog
import app.repository.CameraRepository
import app.result.Result3
import com.teltavio.lollipop.provider.LollipopProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Signs up and binds camera "Crib" as camera set-up does; the camera list is synced as the home page does. */
internal fun signUpWithCamera(): String {
    // The provider is registered under the app's authority before anything reads the camera
    // database through it.
    val app = RuntimeEnvironment.getApplication()
    Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
    // nanoTime keeps the address unique; the same email serves as username and email, and the
    // camera's two text arguments are derived from it so each run has a distinct camera.
    val email = "events${System.nanoTime()}@example.com"
    val users = GlobalContext.get().get<ParsePrimaryUserManager>()
    assertTrue(onBackground { users.signup(email, email, "secret123", "Parent") } is Result3.Success)
    val cameras = GlobalContext.get().get<CameraRepository>()
    // A 200 code is required; get() takes the call's result while still on the background thread.
    assertEquals(200, onBackground { cameras.createCameraV2("Crib", "UTC", "Lollipop-${email.hashCode()}", "hash$email", "Lollipop", "").get() }.code)
    // single() fails unless exactly one camera is stored after the refresh, so the helper also
    // checks that there is no leftover or duplicate camera; it returns that camera's mUid.
    return onBackground { cameras.refreshAllCameras(); cameras.getCamerasFromDb() }.single().mUid
}

/**
 * Signs up, binds camera "Crib" as camera set-up does, lets the camera post a crying event with its clip and
 * opens the inbox on its event page (MainActivity's InboxFragment.get(0)); returns the host and the event's id.
 */
internal fun openInboxWithCryingEvent(): Pair<AppCompatActivity, String> {
    val cameraId = signUpWithCamera()
    // The record's read array is empty, so the row starts unread; event_type 1 is the type that
    // unticking the crying box hides later.
    val event = serverAsMaster("classes/event", JSONObject().put("camera_id", cameraId).put("event_time", System.currentTimeMillis())
        .put("param", JSONObject().put("event_params", JSONArray().put(JSONObject().put("event_type", 1))))
        .put("read", JSONArray()).put("upload_flag", 0)
        .put("video_file", JSONObject().put("__type", "File").put("name", "clip.mp4")))
    // A plain AppCompatActivity hosts the fragment alone; commitNow makes the fragment's view
    // exist before the wait below.
    val main = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    main.supportFragmentManager.beginTransaction().replace(android.R.id.content, InboxFragment.get(0)).commitNow()
    idleUntil { eventRow(main)?.findViewById<TextView>(R.id.textview_camera_title)?.text?.toString() == "Crib" }
    // The objectId comes from the server's reply to the create, so later checks can read the same
    // record.
    return main to event.getString("objectId")
}

/**
 * This returns null while the list is empty or not yet laid out, so callers use safe calls or wait
 * first.
 */
internal fun eventRow(main: AppCompatActivity): View? = main.findViewById<RecyclerView>(R.id.recycler_view_inbox)?.getChildAt(0)

/** Who has read the event, as the server holds it. */
internal fun readersOf(eventId: String) = serverAsMaster("classes/event/$eventId").optJSONArray("read")?.toString().orEmpty()

/** The inbox's event page: mark all read (functions/updateEventRead), the camera and type filters, snooze. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InboxEventsTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun markAllReadFilterAndSnooze() {
        val (main, eventId) = openInboxWithCryingEvent()
        val noEvents = { main.findViewById<View>(R.id.view_no_events).visibility == View.VISIBLE }
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        // The empty read array leaves the unread dot visible before anything is marked.
        assertEquals(View.VISIBLE, eventRow(main)!!.findViewById<View>(R.id.view_unread).visibility)
        drawScreen(main, "inbox_events")
        assertOnScreen(main.findViewById(R.id.button_filter_camera), main.findViewById(R.id.button_filter_event), main.findViewById(R.id.imageview_action_more), eventRow(main)!!,
            main.findViewById(R.id.snooze_switch), eventRow(main)!!.findViewById(R.id.imageview_action), eventRow(main)!!.findViewById(R.id.view_unread))
        assertTrue(main.findViewById<SwitchCompat>(R.id.snooze_switch).text.isNotEmpty()) // the snooze switch says what it does
        main.findViewById<View>(R.id.imageview_action_more).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's click listener is called directly with the clear item, as a tap on that item
        // would.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.action_event_clear))
        idleUntil { eventRow(main)?.findViewById<View>(R.id.view_unread)?.visibility == View.GONE }
        // The user's objectId must appear in the server's read array, not only on screen.
        assertTrue(readersOf(eventId).contains(users.currentUser!!.objectId))

        main.findViewById<View>(R.id.button_filter_camera).performClick() // a tap unticks the only camera, another ticks it
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<CheckBox>(R.id.check_camera_filter) != null }
        val camera = ShadowDialog.getLatestDialog().findViewById<CheckBox>(R.id.check_camera_filter)
        drawView(ShadowDialog.getLatestDialog().window!!.decorView, "inbox_camera_filter")
        camera.isPressed = true
        camera.performClick()
        // Unticking the only camera hides its one event, so the empty view shows.
        idleUntil { noEvents() }
        drawScreen(main, "inbox_no_events")
        assertOnScreen(main.findViewById(R.id.view_no_events)) // says there are no events
        camera.performClick()
        idleUntil { !noEvents() }
        ShadowDialog.getLatestDialog().dismiss()
        main.findViewById<View>(R.id.button_filter_event).performClick() // untick crying
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<CheckBox>(R.id.checkbox_crying_cb) != null }
        val types = ShadowDialog.getLatestDialog() // each box says which events it keeps
        drawView(types.window!!.decorView, "inbox_event_types")
        assertOnScreen(types.findViewById(R.id.checkbox_crying_cb), types.findViewById(R.id.checkbox_breathing_cb))
        assertTrue(types.findViewById<CheckBox>(R.id.checkbox_crying_cb).text.isNotEmpty())
        // The only event has event_type 1, so unticking crying empties the list again.
        ShadowDialog.getLatestDialog().findViewById<CheckBox>(R.id.checkbox_crying_cb).performClick()
        idleUntil { noEvents() }
        ShadowDialog.getLatestDialog().dismiss()

        // The time is taken before the switch, so a snoozeEnd at or after it proves a new end was
        // written.
        val before = System.currentTimeMillis() // snooze: the switch asks how long, the installation keeps the end
        main.findViewById<SwitchCompat>(R.id.snooze_switch).performClick()
        // The snooze dialog is a child fragment of the inbox, so it is looked up in that
        // fragment's child manager.
        val inbox = main.supportFragmentManager.fragments.single()
        idleUntil { inbox.childFragmentManager.findFragmentByTag("tag_snooze_dialog") != null }
        drawView(((inbox.childFragmentManager.findFragmentByTag("tag_snooze_dialog") as DialogFragment).dialog as AlertDialog).window!!.decorView, "inbox_snooze")
        ((inbox.childFragmentManager.findFragmentByTag("tag_snooze_dialog") as DialogFragment).dialog as AlertDialog)
            .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // snoozeEnd is read from the server's installation record of this device, found by its
        // objectId.
        idleUntil { serverAsMaster("installations/${users.installation!!.objectId}").optLong("snoozeEnd") >= before }

        main.findViewById<View>(R.id.button_filter_event).performClick() // crying back on, then select the event and delete it
        // The crying box must still be unticked from before, which shows the type filter kept its
        // state.
        idleUntil { ShadowDialog.getLatestDialog()?.findViewById<CheckBox>(R.id.checkbox_crying_cb)?.isChecked == false }
        ShadowDialog.getLatestDialog().run { findViewById<CheckBox>(R.id.checkbox_crying_cb).performClick(); dismiss() }
        idleUntil { !noEvents() && eventRow(main) != null }
        // A long press on the row enters selection mode.
        eventRow(main)!!.performLongClick() // the edit bar takes the filters' place
        idleUntil { main.findViewById<View>(R.id.container_actionbar_edit).isShown }
        drawScreen(main, "inbox_select")
        assertOnScreen(main.findViewById(R.id.button_cancel), main.findViewById(R.id.button_delete))
        main.findViewById<View>(R.id.button_delete).performClick()
        (ShadowDialog.getLatestDialog() as MessageDialog).positiveButton.performClick() // Yes
        idleUntil { noEvents() }
        // The server record stays and gets delete_flag set, so it can still be fetched here.
        assertTrue(serverAsMaster("classes/event/$eventId").optBoolean("delete_flag"))

        // A new fragment replaces the old one while the snooze end is still in the future.
        main.supportFragmentManager.beginTransaction().replace(android.R.id.content, InboxFragment.get(0)).commitNow() // the inbox again, while snoozed
        idleUntil { main.findViewById<SwitchCompat>(R.id.snooze_switch).isChecked }
        // The main looper is run dry so that any dialog the new fragment might post is shown
        // before the check below.
        shadowOf(Looper.getMainLooper()).idle()
        drawScreen(main, "inbox_snoozed")
        assertNull(main.supportFragmentManager.fragments.single().childFragmentManager.findFragmentByTag("tag_snooze_dialog")) // it shows the snooze, asks nothing
    }
}
