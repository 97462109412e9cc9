package com.teltavio.lollipop

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.widget.Toolbar
import android.content.Intent
import com.teltavio.lollipop.veltenia.SleepListFragment
import com.teltavio.lollipop.veltenia.VelteNiaWelcomeFragment
import android.os.Looper
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.time.ZoneId

/** The sleep log of a camera whose plan (held by the server) includes sleep history: welcome, then the week by day. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SleepLogPlanTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun paidCameraShowsWelcomeThenSleepTimeOfTheDay() {
        // The camera's sleep states of yesterday 20:00-20:30 (every 5 min); the first visit of the sleep log.
        awayFromMidnight() // one "yesterday" for the test and the sleep log
        val from = LocalDate.now().minusDays(1).atTime(20, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        val (_, host) = openPaidSleepLog("sleeplog", (0..6).map { from + it * 300L to "sleep" }, firstVisit = true)
        val activity = host.requireActivity()
        val nav = host.navController
        idleUntil { nav.currentDestination?.id == R.id.velteNiaWelcomeFragment } // first visit with the plan
        val welcome = { host.childFragmentManager.fragments.filterIsInstance<VelteNiaWelcomeFragment>().firstOrNull()?.view?.findViewById<Button>(R.id.button_action) }
        idleUntil { welcome() != null }
        idleUntil { welcome()!!.rootView.findViewById<ImageView>(R.id.intro_image_brief)?.drawable != null } // the promotion GIF
        drawView(welcome()!!.rootView, "sleep-log-welcome") // the welcome dialog's window
        assertOnScreen(welcome()!!.rootView.findViewById(R.id.action_back))
        repeat(3) { welcome()?.performClick(); repeat(5) { shadowOf(Looper.getMainLooper()).idle() } } // through the intro pages, then done
        idleUntil { nav.currentDestination?.id == R.id.sleepListFragment }

        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_sleep_log)
        list.scrollToPosition(3) // chart, legend, today, yesterday
        var row: android.view.View? = null
        idleUntil { row = list.findViewHolderForAdapterPosition(3)?.itemView
            row?.findViewById<TextView>(R.id.text_sleep_time)?.text?.contains("35") == true }
        assertTrue(row!!.findViewById<TextView>(R.id.text_sleep_time).text.startsWith(activity.getString(R.string.sleep_time)))
        val shot = drawScreen(activity, "sleep_log"); assertOnScreen(row!!, row!!.findViewById(R.id.button_report), row!!.findViewById(R.id.graph_view),
            activity.findViewById(R.id.button_previous), activity.findViewById(R.id.button_next))
        val chevron = android.graphics.Rect().also { activity.findViewById<android.view.View>(R.id.button_previous).getGlobalVisibleRect(it) }
        assertTrue((chevron.left until chevron.right).any { shot.getPixel(it, chevron.centerY()) != shot.getPixel(chevron.left, chevron.top) }) // drawn, not white on white
        val menu = host.childFragmentManager.fragments.filterIsInstance<SleepListFragment>().single().requireView().findViewById<Toolbar>(R.id.toolbar).menu
        assertEquals(listOf(R.id.action_installation_guide), List(menu.size()) { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }) // no page for the others
        menu.performIdentifierAction(R.id.action_installation_guide, 0)
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action) // the guide in the browser
        row!!.performClick() // the day's sleep report
        idleUntil { nav.currentDestination?.id == R.id.sleepReportFragment }
        assertEquals(R.id.sleepReportFragment, nav.currentDestination?.id)

        // the report pulled down: its refresh listener runs (as the pull's end calls it), and the spinner stops once done
        val report = { host.childFragmentManager.fragments.filterIsInstance<com.teltavio.lollipop.veltenia.SleepReportFragment>().firstOrNull() }
        idleUntil { report()?.viewModel?.velteNiaEditItems?.value != null && activity.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.isRefreshing == false } // the day's first load
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        drawScreen(activity, "sleep-report-of-the-day")
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { !swipe.isRefreshing }
    }
}
