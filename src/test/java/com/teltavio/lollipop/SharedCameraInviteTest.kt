/*
 * Checks that a person invited by e-mail to another user's camera receives it once their new
 * account is verified. The owner signs up with a camera and a baby, and a shared_user row naming
 * the invitee's e-mail is written with master rights. The invitee then signs up and is marked
 * verified, and the home activity starts after the androidx startup initializers have run. The
 * test waits for that row's user_id to become the invitee's id, refreshes the cameras, and expects
 * the camera's local Baby row to be named Mia.
 */
package com.teltavio.lollipop

import androidx.startup.InitializationProvider
import app.manager.ParsePrimaryUserManager
import app.repository.BabyRepository
import app.repository.CameraRepository
import app.result.Result3
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.ui.activity.HomePageActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Invited to a camera by e-mail before having an account: once verified, the home shell takes the share and syncs its baby. */
@RunWith(RobolectricTestRunner::class)
class SharedCameraInviteTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun invitedPersonGetsTheSharedCameraOnceVerified() {
        val users = GlobalContext.get().get<ParsePrimaryUserManager>()
        val camera = signUpWithNursery("owner")
        onBackground { GlobalContext.get().get<BabyRepository>().createBaby(users.currentUser!!.objectId, "2025-01-01", "", 1, "Mia", camera, "") }
        val email = "invited${System.nanoTime()}@example.com"
        // A Parse pointer to the owner's _User row, built before the sign-up below replaces
        // currentUser.
        val owner = JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", users.currentUser!!.objectId)
        val share = serverAsMaster("classes/shared_user", JSONObject().put("camera_id", camera).put("shared_user_mail", email).put("owner", owner)).getString("objectId") // the owner's invite
        assertTrue(onBackground { users.signup(email, email, "secret123", "en") } is Result3.Success)
        // From here currentUser is the invitee, so me is the id the invite row must come to hold.
        val me = users.currentUser!!.objectId
        serverAsMaster("users/$me", JSONObject().put("emailVerified", true), "PUT") // the mailed link followed
        // Runs the androidx startup initializers under their standard authority before the
        // activity is built.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${RuntimeEnvironment.getApplication().packageName}.androidx-startup")
        Robolectric.buildActivity(HomePageActivity::class.java).setup()
        idleUntil { serverAsMaster("classes/shared_user/$share").optString("user_id") == me }
        onBackground { GlobalContext.get().get<CameraRepository>().refreshAllCameras() } // the camera list loads the shared camera, one answer before the shared users'
        idleUntil { LollipopContent.Baby.getByCameraUid(RuntimeEnvironment.getApplication(), camera)?.name == "Mia" }
    }
}
