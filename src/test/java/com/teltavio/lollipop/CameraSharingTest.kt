package com.teltavio.lollipop

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import app.repository.CameraRepository
import app.ui.MessageDialog
import com.teltavio.lollipop.camerasettings.usergroup.ShareUserListActivity
import com.teltavio.lollipop.camerasettings.usergroup.ShareUserSettingActivity
import java.net.URLEncoder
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
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.GraphicsMode

/** The owner invites a person to a camera from its sharing page (quota 5 without a plan) as a family member, sees them listed, makes them Dad and an administrator on their page and removes them. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkDeliveringJobScheduler::class], qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraSharingTest {
    @After
    fun tearDown() { stopKoin() }

    /** Taps [page]'s relationship row and picks [choice] in its dialog (drawn as [name]); the row's text after. */
    private fun pickRelationship(page: Activity, choice: Int, name: String): () -> String {
        page.findViewById<View>(R.string.share_member_role).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).also { drawView(it.window!!.decorView, name) }.listView
        list.performItemClick(list.getChildAt(choice), choice, choice.toLong())
        return { page.findViewById<View>(R.string.share_member_role).findViewById<TextView>(R.id.text_subtitle).text.toString() }
    }

    @Test
    fun ownerInvitesAndRemovesASharedUser() {
        val app = RuntimeEnvironment.getApplication()
        val cameraId = signUpWithNursery("share")
        val cameras = GlobalContext.get().get<CameraRepository>()
        onBackground { cameras.refreshAllCameras() } // as the camera list loads them

        // the sharing page, as the camera settings' share row opens it
        val listing = Robolectric.buildActivity(ShareUserListActivity::class.java, ShareUserListActivity.createIntent(app, cameraId)).setup()
        val list = listing.get()
        val rows = list.findViewById<RecyclerView>(R.id.rv_grid)
        idleUntil { rows.findViewById<View>(R.id.layout_safeborder) != null }
        rows.findViewById<View>(R.id.layout_safeborder).performClick() // the add row: 0 of 5 shares used
        val invite = Robolectric.buildActivity(ShareUserSettingActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val friend = "friend${System.nanoTime()}@example.com"
        var input: EditText? = null
        idleUntil { input = invite.findViewById(R.id.input); input != null }
        val invited = pickRelationship(invite, 2, "share-invite-relationship")
        idleUntil { invited() == "Family member" }
        drawScreen(invite, "share-invite")
        assertOnScreen(input!!)
        input!!.setText(friend)
        invite.findViewById<View>(R.id.close_btn).performClick()
        idleUntil { invite.isFinishing }

        // back on the list (it refreshes on resume), the invited person shows
        val title = { rows.findViewById<TextView>(R.id.tv_baby_name)?.text?.toString() ?: "" }
        listing.pause().resume()
        idleUntil { WorkDeliveringJobScheduler.runPending(); title().startsWith(friend) }
        drawScreen(list, "share-list")
        assertOnScreen(rows.findViewById(R.id.tv_baby_name), rows.findViewById(R.id.layout_safeborder))

        // their settings page removes them from the camera on the server
        (rows.findViewById<TextView>(R.id.tv_baby_name).parent.parent as View).performClick()
        val settings = Robolectric.buildActivity(ShareUserSettingActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        idleUntil { settings.findViewById<View>(R.id.btn_settings_delete) != null }
        // the member's rows: relationship, administrator, sharing, full access; Dad and administrator are saved
        val member = settings.findViewById<RecyclerView>(R.id.fragment_recycler_view)
        idleUntil { member.findViewById<View>(R.string.share_member_permission) != null }
        val where = URLEncoder.encode(JSONObject().put("shared_user_mail", friend).toString(), "UTF-8")
        val share = { serverAsMaster("classes/shared_user?where=$where").getJSONArray("results").getJSONObject(0) }
        val relation = pickRelationship(settings, 1, "share-member-relationship") // Dad, for Family member
        idleUntil { relation() == "Dad" && share().optString("relationship") == "relation2" }
        drawScreen(settings, "share-member")
        assertOnScreen(member.findViewById(R.string.share_member_role), member.findViewById(R.string.share_member_mode),
            member.findViewById(R.string.share_member_sharing), member.findViewById(R.string.share_member_permission))
        member.findViewById<View>(R.string.share_member_mode).performClick()
        idleUntil { share().optString("permissions") == "[\"admin\"]" }
        settings.findViewById<View>(R.id.btn_settings_delete).performClick()
        (ShadowDialog.getLatestDialog() as MessageDialog).positiveButton.performClick() // confirm the removal
        idleUntil { settings.isFinishing }
        listing.pause().resume()
        idleUntil { WorkDeliveringJobScheduler.runPending(); title().isEmpty() }

        val before = AppCompatDelegate.getDefaultNightMode() // in Dark, the invite's relationship reads on the page
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        rows.findViewById<View>(R.id.layout_safeborder).performClick()
        val dark = Robolectric.buildActivity(ShareUserSettingActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        idleUntil { dark.findViewById<View>(R.id.input) != null }
        val role = pickRelationship(dark, 2, "share-invite-relationship-dark")
        idleUntil { role() == "Family member" }
        val page = drawScreen(dark, "share-invite-dark")
        val subtitle = dark.findViewById<View>(R.string.share_member_role).findViewById<TextView>(R.id.text_subtitle)
        val at = IntArray(2).also { subtitle.getLocationInWindow(it) } // its start padding shows the page behind it
        assertTrue(ColorUtils.calculateContrast(subtitle.currentTextColor, page.getPixel(at[0] + 1, at[1] + 1)) >= 4.5)
        AppCompatDelegate.setDefaultNightMode(before)
    }
}
