package com.teltavio.lollipop

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.veltenia.SleepEditDataDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.ZoneId

/** The sleep log's rules: a day's sleep time (days split at 08:00, sleep states only, gaps capped to 5 minutes) and the edit form's refused ranges. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SleepLogRulesTest {
    @After
    fun tearDown() { stopKoin() }

    private fun yesterdayAt(hour: Int, minute: Int) =
        LocalDate.now().minusDays(1).atTime(hour, minute).atZone(ZoneId.systemDefault()).toEpochSecond()

    private fun sleepTimeOf(list: RecyclerView, position: Int): String? {
        list.scrollToPosition(position)
        return list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.text_sleep_time)?.text?.toString()
    }

    @Test
    fun dayTotalsAndRefusedEdits() {
        awayFromMidnight() // one "yesterday" for the test and the sleep log
        // 07:55 still belongs to the day before (days start at 08:00); 08:00-09:05 to yesterday, with a 55-minute gap and an awake end.
        val states = listOf(yesterdayAt(7, 55) to "sleep", yesterdayAt(8, 0) to "sleep", yesterdayAt(8, 5) to "sleep",
            yesterdayAt(9, 0) to "sleep", yesterdayAt(9, 5) to "awake")
        val (_, host) = openPaidSleepLog("sleeprule", states)
        val activity = host.requireActivity()
        val time = { minutes: Int -> "${activity.getString(R.string.sleep_time)} 0 ${activity.getString(R.string.hour)} $minutes ${activity.getString(R.string.minute)}" }
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerview_sleep_log)
        // chart, legend, today, yesterday, the day before: 5 minutes each for 08:00, 08:05 and 09:00 (the gap counts 5, awake none)
        idleUntil { sleepTimeOf(rows, 3) == time(15) }
        idleUntil { sleepTimeOf(rows, 4) == time(5) } // 07:55 up to the day's end at 08:00

        // The edit form: a range is refused (a snackbar, nothing sent) when it ends before its start or in the future.
        val message = activity.getString(R.string.sleep_edit_save_listener_snackbar)
        fun View.texts(): List<String> = (if (this is TextView) listOf(text.toString()) else emptyList()) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).texts() } } ?: emptyList())
        fun editFormOf(position: Int): SleepEditDataDialogFragment {
            val list = { activity.findViewById<RecyclerView>(R.id.recyclerview_sleep_log) }
            idleUntil { list()?.run { scrollToPosition(position); findViewHolderForAdapterPosition(position) } != null }
            list()!!.findViewHolderForAdapterPosition(position)!!.itemView.performClick() // the day's report
            idleUntil { activity.findViewById<View>(R.id.btn_add) != null }
            activity.findViewById<View>(R.id.btn_add).performClick()
            idleUntil { host.childFragmentManager.fragments.filterIsInstance<SleepEditDataDialogFragment>().firstOrNull()?.view != null }
            return host.childFragmentManager.fragments.filterIsInstance<SleepEditDataDialogFragment>().single()
        }

        // Yesterday (08:00 to today 08:00): 03:00 is taken as today 03:00, after the end picked at 20:00 yesterday.
        val yesterday = editFormOf(3)
        for ((row, hour) in listOf(R.id.setting_item_modify_time_start to 3, R.id.setting_item_modify_time_end to 20)) {
            yesterday.requireView().findViewById<View>(row).performClick()
            (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(hour, 0); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        }
        assertEquals((yesterdayAt(3, 0) + 86400) * 1000, yesterday.startTimeCalendar.timeInMillis)
        yesterday.requireView().findViewById<View>(R.id.button_save).performClick()
        idleUntil { yesterday.requireDialog().window!!.decorView.texts().contains(message) }
        drawView(yesterday.requireDialog().window!!.decorView, "sleep-edit-refused")
        assertNull(yesterday.editor) // nothing sent
        assertTrue(yesterday.requireDialog().isShowing)
        yesterday.dismiss()

        // Today: the form's own range ends tomorrow at 08:00, in the future.
        host.navController.popBackStack(R.id.sleepListFragment, false)
        idleUntil { activity.findViewById<View>(R.id.btn_add) == null && activity.findViewById<RecyclerView>(R.id.recyclerview_sleep_log)?.adapter?.itemCount == 9 }
        val today = editFormOf(2)
        today.requireView().findViewById<View>(R.id.button_save).performClick()
        idleUntil { today.requireDialog().window!!.decorView.texts().contains(message) }
        assertNull(today.editor)
        assertTrue(today.requireDialog().isShowing)
    }
}
