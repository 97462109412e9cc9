package com.teltavio.lollipop

import android.content.ComponentName
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.manager.ParsePrimaryUserManager
import app.repository.CameraRepository
import app.result.Result3
import com.teltavio.lollipop.media.StreamingService
import com.teltavio.lollipop.provider.LollipopProvider
import com.teltavio.lollipop.ui.activity.HomePageActivity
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
import org.robolectric.Shadows.shadowOf

/** A camera bound on the server shows by name in the live-view list the home page's camera button opens. */
@RunWith(RobolectricTestRunner::class)
class CameraListTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun boundCameraShowsInTheLiveViewList() {
        val app = RuntimeEnvironment.getApplication() // the provider starts on the main thread, as at process start
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val email = "cam${System.nanoTime()}@example.com"
        val signUp = onBackground { users.signup(email, email, "secret123", "Parent") }
        assertTrue("sign-up: $signUp", signUp is Result3.Success)
        val name = "Nursery ${System.nanoTime() % 10000}" // bound as CameraSetupActivity.createCameraOnServer does
        val created = onBackground {
            GlobalContext.get().get<CameraRepository>()
                .createCameraV2(name, "UTC", "Lollipop-A1B2", "hash$email", "Lollipop", "").get()
        }
        assertEquals("createCameraV2: ${created.body}", 200, created.code)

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
