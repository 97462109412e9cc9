package com.teltavio.lollipop

import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.repository.CameraRepository
import com.teltavio.lollipop.veltenia.VelteNiaActivity
import com.teltavio.lollipop.veltenia.VelteNiaWelcomeFragment
import android.os.Looper
import org.robolectric.Shadows.shadowOf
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
import java.time.LocalDate
import java.time.ZoneId

/** The sleep log of a camera whose plan (held by the server) includes sleep history: welcome, then the week by day. */
@RunWith(RobolectricTestRunner::class)
class SleepLogPlanTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun paidCameraShowsWelcomeThenSleepTimeOfTheDay() {
        val camera = signUpWithNursery("sleeplog")
        // The server's record of this camera's paid plan, and the camera's sleep states of yesterday 20:00-20:30 (every 5 min).
        serverAsMaster("classes/camera/$camera", JSONObject().put("savePlansV2", JSONObject().put("LOLCARE",
            JSONObject().put("velteNiaHistory", 1).put("expiredAt", "2099-01-01T00:00:00.000Z"))), "PUT")
        val from = LocalDate.now().minusDays(1).atTime(20, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        for (i in 0..6) serverAsMaster("classes/sleep_log", JSONObject().put("camera_id", camera).put("epoch", from + i * 300).put("state", "sleep"))
        val cameras = GlobalContext.get().get<CameraRepository>()
        onBackground { cameras.refreshAllCameras() } // as the camera list does

        val intent = VelteNiaActivity.launcher.createIntent(RuntimeEnvironment.getApplication(), camera)
        val activity = Robolectric.buildActivity(VelteNiaActivity::class.java, intent).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.sleep_log_nav_host) as NavHostFragment).navController
        idleUntil { nav.currentDestination?.id == R.id.velteNiaWelcomeFragment } // first visit with the plan
        val welcome = { (activity.supportFragmentManager.findFragmentById(R.id.sleep_log_nav_host) as NavHostFragment)
            .childFragmentManager.fragments.filterIsInstance<VelteNiaWelcomeFragment>().firstOrNull()?.view?.findViewById<Button>(R.id.button_action) }
        idleUntil { welcome() != null }
        repeat(3) { welcome()?.performClick(); repeat(5) { shadowOf(Looper.getMainLooper()).idle() } } // through the intro pages, then done
        idleUntil { nav.currentDestination?.id == R.id.sleepListFragment }

        val list = activity.findViewById<RecyclerView>(R.id.recyclerview_sleep_log)
        list.scrollToPosition(3) // chart, legend, today, yesterday
        var row: android.view.View? = null
        idleUntil { row = list.findViewHolderForAdapterPosition(3)?.itemView
            row?.findViewById<TextView>(R.id.text_sleep_time)?.text?.contains("35") == true }
        assertTrue(row!!.findViewById<TextView>(R.id.text_sleep_time).text.startsWith(activity.getString(R.string.sleep_time)))
        row!!.performClick() // the day's sleep report
        idleUntil { nav.currentDestination?.id == R.id.sleepReportFragment }
        assertEquals(R.id.sleepReportFragment, nav.currentDestination?.id)
    }
}
