/*
 * Corrects yesterday's sleep log from the day's report and checks every place the change reaches.
 * A paid sleep log is seeded with seven sleep states, 20:00 to 20:30 five minutes apart. The test
 * opens yesterday's row and presses add, then sets the state to awake, picks 20:00-20:30, adds a
 * note and saves. It expects the report's first row to show awake with the note and six awake rows
 * on the server. Room must hold awake at 20:00 but sleep at 20:30. Last, a load that throws on the
 * report's view model must show the data-load toast.
 */
package com.teltavio.lollipop

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.veltenia.SleepEditDataDialogFragment
import com.teltavio.lollipop.veltenia.SleepReportFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder
import java.time.LocalDate
import java.time.ZoneId
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A day's sleep record corrected from its report (sleep list -> day -> add): the server, Room and the report hold it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SleepRecordEditTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun eveningCorrectedToAwakeIsSavedAndListed() {
        awayFromMidnight() // one "yesterday" for the test and the sleep list
        val evening = LocalDate.now().minusDays(1).atTime(20, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        // it * 300 for it in 0..6 gives epoch seconds for 20:00, 20:05 and so on up to 20:30.
        val (camera, host) = openPaidSleepLog("sleepedit", (0..6).map { evening + it * 300L to "sleep" })
        val activity = host.requireActivity()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_sleep_log)
        list.scrollToPosition(3) // chart, legend, today, yesterday
        idleUntil { list.findViewHolderForAdapterPosition(3) != null }
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // yesterday's report
        idleUntil { activity.findViewById<View>(R.id.btn_add) != null }
        drawScreen(activity, "sleep-report")
        assertOnScreen(activity.findViewById(R.id.btn_add), activity.findViewById(R.id.graph_view))
        activity.findViewById<View>(R.id.btn_add).performClick()
        idleUntil { host.childFragmentManager.fragments.filterIsInstance<SleepEditDataDialogFragment>().firstOrNull()?.view != null }
        val form = host.childFragmentManager.fragments.filterIsInstance<SleepEditDataDialogFragment>().single().requireView()
        drawView(form.rootView, "sleep-edit-form")
        assertOnScreen(*listOf(R.id.action_back, R.id.button_save, R.id.setting_item_state, R.id.setting_item_modify_time_start,
            R.id.setting_item_modify_time_end, R.id.notes_content).map { form.findViewById<View>(it) }.toTypedArray())

        form.findViewById<View>(R.id.setting_item_state).performClick()
        // The state picker is the latest dialog: it is drawn, awake is checked, and it is
        // dismissed before the time rows are used.
        ShadowDialog.getLatestDialog().run { drawView(window!!.decorView, "sleep-edit-state"); findViewById<RadioButton>(R.id.button_awake).performClick(); dismiss() }
        // Each time row opens a TimePickerDialog; updateTime sets hour and minute, and the
        // positive button applies them, giving a start of 20:00 and an end of 20:30.
        for ((row, minute) in listOf(R.id.setting_item_modify_time_start to 0, R.id.setting_item_modify_time_end to 30)) {
            form.findViewById<View>(row).performClick() // 20:00 - 20:30
            (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(20, minute); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        }
        form.findViewById<EditText>(R.id.notes_content).setText("Fussy")
        form.findViewById<View>(R.id.button_save).performClick()
        // Saving takes the navigation back to the report, whose list is read next.
        idleUntil { host.navController.currentDestination?.id == R.id.sleepReportFragment }

        val reports = activity.findViewById<RecyclerView>(R.id.recycle_view)
        idleUntil { reports.findViewHolderForAdapterPosition(0) != null }
        val row = reports.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(activity.getString(R.string.state_awake), row.findViewById<TextView>(R.id.text_state).text.toString())
        assertEquals("Fussy", row.findViewById<TextView>(R.id.text_notes).text.toString())
        // The where clause is URL-encoded JSON that filters the sleep_log class by camera and new
        // state, in the form of a Parse REST query.
        val where = URLEncoder.encode(JSONObject().put("camera_id", camera).put("newState", "awake").toString(), "UTF-8")
        // Six of the seven states, 20:00 to 20:25, become awake; the 20:30 state at the range's
        // end stays sleep, as the Room check shows.
        assertEquals(6, serverAsMaster("classes/sleep_log?where=$where").getJSONArray("results").length()) // 20:00-20:25
        val dao = (activity.application as LollipopApplication).notificationStore.velteNiaDao
        // Room timestamps are in milliseconds, so dividing by 1000 keys the map by the epoch
        // seconds used when seeding.
        val states = onBackground { dao.getSleepLogsWithLimit(camera, 100, 0) }.associate { it.timestamp / 1000 to it.state }
        assertEquals(listOf("awake", "sleep"), listOf(states[evening], states[evening + 1800]))

        // A load that fails, as on a network error, is told to the user.
        host.childFragmentManager.fragments.filterIsInstance<SleepReportFragment>().single().viewModel
            .launchDataLoad { throw java.io.IOException("offline") }
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.data_load_exception) }
    }
}
