/*
 * Drives the mailed care-plan link through CarePageAppLinkActivity under Robolectric against the
 * test server, first for a camera the signed-up user owns and then for one only shared with them.
 * The test writes the camera binding, the second camera and the shared_user row with master
 * access. It reads back the verification token the server stored for the user and opens the link
 * twice with it. A shadow of TaskStackBuilder sends task-stack starts through the source context,
 * so every activity the link starts can be read from a shadow. Koin is stopped after each test so
 * the next one builds a fresh graph.
 */
package com.teltavio.lollipop

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.purchase.CarePageActivity
import com.teltavio.lollipop.purchase.CarePageAppLinkActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import java.net.URLEncoder

/**
 * The mailed care-plan link (token, cameraId, planNo): the link verifies the user's e-mail, opens the care page
 * for the user's own bound camera, and is refused for a camera the user only shares.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CarePageAppLinkTest.StartedTaskStack::class])
class CarePageAppLinkTest {
    /** Robolectric records activities a context starts, not those a task stack starts as a user: hand them to the context. */
    @Implements(TaskStackBuilder::class)
    class StartedTaskStack {
        /**
         * The builder being shadowed; startActivities reads its intents and its private
         * mSourceContext field.
         */
        @RealObject lateinit var real: TaskStackBuilder

        /**
         * Replaces only the user-handle variant; the intents go out in stack order through the
         * source context, where Robolectric's record of started activities picks them up.
         */
        @Implementation
        protected fun startActivities(options: Bundle?, user: UserHandle) {
            ReflectionHelpers.getField<Context>(real, "mSourceContext").startActivities(real.intents, options)
        }
    }

    @After
    fun tearDown() { stopKoin() }

    /**
     * Builds the link with the fixed plan number LOLCARE-L2 and launches the activity with it as a
     * VIEW intent; callers read what it started from the returned activity's shadow.
     */
    private fun openLink(token: String, cameraId: String): CarePageAppLinkActivity {
        val link = Uri.parse("https://www.vendor.example/app/careplan?token=$token&cameraId=$cameraId&planNo=LOLCARE-L2")
        val activity = Robolectric.buildActivity(CarePageAppLinkActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
        // The wait ends when the activity finishes, which the shared-camera case below needs as
        // much as the own-camera one.
        idleUntil { activity.isFinishing }
        return activity
    }

    @Test
    fun linkOpensTheCarePageOnlyForTheUsersOwnCamera() {
        val own = signUpWithCamera()
        val user = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!
        // setup_status is stored as a JSON string inside the record, not as a nested object.
        val bound = JSONObject().put("setup_status", JSONObject().put("binding", "yes").toString())
        serverAsMaster("classes/camera/$own", bound, "PUT") // the camera bound itself
        // A copy of the bound record with another owner id and a name, so it differs from the
        // user's camera only in whose it is.
        val shared = serverAsMaster("classes/camera", JSONObject(bound.toString()).put("owner_id", "someOtherParent").put("name", "Grandma's"))
            .getString("objectId")
        // Shares that camera with the signed-up user, so they can see it without owning it.
        serverAsMaster("classes/shared_user", JSONObject().put("user_id", user.objectId).put("camera_id", shared))
        val pointer = JSONObject().put("user", JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", user.objectId))
        // Finds the email_verification row whose user pointer is the current user; the where
        // clause is URL-encoded JSON in the Parse query form.
        val token = serverAsMaster("classes/email_verification?where=" + URLEncoder.encode(pointer.toString(), "UTF-8"))
            .getJSONArray("results").getJSONObject(0).getString("token") // the token the server mailed in the link

        val ownLink = openLink(token, own)
        // Drains the shadow's queue of started intents until it returns null, collecting every one
        // the link started.
        val opened = generateSequence { shadowOf(ownLink).nextStartedActivity }.toList()
        val care = opened.single { it.component?.className == CarePageActivity::class.java.name } // over home and camera list
        // The care page is started with two screens beneath it in one stack, so the total is
        // three.
        assertEquals(3, opened.size)
        assertEquals(own, care.getStringExtra("CAMERA_ID"))
        assertEquals("LOLCARE-L2", care.getStringExtra("plan_no"))
        // The same token that opened the page has marked the account's e-mail verified on the
        // server.
        assertTrue(serverAsMaster("users/${user.objectId}").optBoolean("emailVerified"))

        // Same token, shared camera: the link must finish without starting anything.
        val sharedLink = openLink(token, shared)
        assertNull(shadowOf(sharedLink).nextStartedActivity)
        // The application context is checked too, since the task-stack shadow starts activities
        // through whatever source context the builder holds.
        assertNull(shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity)
    }
}
