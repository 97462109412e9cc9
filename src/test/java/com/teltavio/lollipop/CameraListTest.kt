package com.teltavio.lollipop

import android.content.ComponentName
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.media.StreamingService
import com.teltavio.lollipop.ui.activity.HomePageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A camera bound on the server shows by name in the live-view list the home page's camera button opens. */
@RunWith(RobolectricTestRunner::class)
class CameraListTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun boundCameraShowsInTheLiveViewList() {
        val app = RuntimeEnvironment.getApplication()
        signUpWithNursery("cam") // bound as CameraSetupActivity.createCameraOnServer does
        val name = "Nursery"

        // the list binds the app's streaming service
        val stream = StreamingService.createIntent(app)
        val binder = Robolectric.buildService(StreamingService::class.java, stream).create().get().onBind(stream)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(stream, ComponentName(app, StreamingService::class.java), binder)
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btnCamera).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.main_listview)
        idleUntil { list.children.any { it.findViewById<TextView>(R.id.textview_camera_name)?.text?.toString() == name } }
    }
}
