/*
 * Opens the sleep log for a camera that has no sleep plan and checks the ads page. boundCamera
 * signs up a new user, creates a camera on the server, refreshes the camera list and reads the
 * current user for the new camera, with the content provider registered first. The test launches
 * VelteNiaActivity through its launcher's intent and waits for the ads destination and its image.
 * It taps subscribe, which must be shown and have a listener. It then expects the skip button to
 * show again and to finish the activity, while the destination stays on the ads page.
 */
package com.teltavio.lollipop

import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.NavHostFragment
import app.manager.ParsePrimaryUserManager
import app.repository.CameraRepository
import app.result.Result3
import com.teltavio.lollipop.provider.LollipopProvider
import com.teltavio.lollipop.veltenia.VelteNiaActivity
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The sleep log of a camera, opened from the camera list's menu as CameraListFragment.onVelteNiaClicked does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SleepLogTest {
    @After
    fun tearDown() { stopKoin() }

    /** Signs up, binds a camera on the server and stores it locally as the camera list does; returns its id. */
    private fun boundCamera(): String {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric does not create manifest providers by itself, so LollipopProvider is
        // registered under the app's authority before anything goes through it.
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "sleep${System.nanoTime()}@example.com"
        assertTrue(onBackground { users.signup(email, email, "secret123", "Parent") } is Result3.Success)
        val cameras = GlobalContext.get().get<CameraRepository>()
        // The camera's objectId comes from the create response's body; putting the e-mail in the
        // hash gives each run its own camera.
        val id = onBackground { cameras.createCameraV2("Nursery", "UTC", "Lollipop-S1", "hash$email", "Lollipop", "").get() }.body!!.result.objectId
        onBackground { cameras.refreshAllCameras(); cameras.getCurrentUser(id) }
        return id
    }

    @Test
    fun cameraWithoutSleepPlanShowsTheAdsPage() {
        val camera = boundCamera()
        // The launcher's intent carries the camera id, as the camera list's menu would pass it.
        val intent = VelteNiaActivity.launcher.createIntent(RuntimeEnvironment.getApplication(), camera)
        val activity = Robolectric.buildActivity(VelteNiaActivity::class.java, intent).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.sleep_log_nav_host) as NavHostFragment).navController
        idleUntil { nav.currentDestination?.id == R.id.velteNiaAdsFragment } // no paid sleep analysis on this camera
        idleUntil { activity.findViewById<ImageView>(R.id.image).drawable != null } // the intro GIF
        drawScreen(activity, "sleep-log-ads")
        val subscribe = activity.findViewById<View>(R.id.button_subscription)
        assertTrue(subscribe.isShown && subscribe.hasOnClickListeners())
        subscribe.performClick()
        idleUntil { activity.findViewById<View>(R.id.button_skip)?.isShown == true } // unpaid: back on the ads page
        activity.findViewById<View>(R.id.button_skip).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(R.id.velteNiaAdsFragment, nav.currentDestination?.id)
    }
}
