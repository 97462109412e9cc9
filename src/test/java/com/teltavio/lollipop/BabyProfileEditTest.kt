/*
 * Runs the baby editing flow on MainActivity and BabyInfoActivity in Robolectric. A parent with
 * two babies, Mia and Ben, picks whichever one the gallery header is not showing from the baby
 * selector sheet. The parent then opens that baby's profile from the header photo and confirms its
 * gender unchanged. The baby is renamed with a Jr suffix and saved, and the server copy is
 * checked. The same profile intent is then copied to open the profile again, and the removal page
 * there must leave only the other baby. The streaming service's binder is registered with the
 * shadow application first, so that MainActivity can bind to it.
 */
package com.teltavio.lollipop

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.manager.ParsePrimaryUserManager
import app.melvavex.BabySelectorBottomSheet
import app.repository.BabyRepository
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.teltavio.lollipop.media.StreamingService
import com.teltavio.lollipop.melvavex.BabyInfoActivity
import com.teltavio.lollipop.melvavex.BabyInfoFragment
import com.teltavio.lollipop.melvavex.BabyRemoveFragment
import com.teltavio.lollipop.provider.LollipopProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A parent with two babies picks one on the gallery tab, renames it on its profile, then removes it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class BabyProfileEditTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun pickEditAndRemoveABaby() {
        val app = RuntimeEnvironment.getApplication()
        // Registers the app's provider under its authority before any activity starts.
        Robolectric.setupContentProvider(LollipopProvider::class.java, app.getString(R.string.provider_authority))
        signUpParent("babyedit")
        val babies = GlobalContext.get().get<BabyRepository>()
        val owner = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
        // Two babies without a camera: removing one needs no camera check.
        onBackground { for (name in listOf("Mia", "Ben")) babies.createBaby(owner, "2025-01-01", "", 2, name, "", ""); babies.refresh() }

        // Pick: the gallery tab's baby selector sheet.
        val stream = StreamingService.createIntent(app) // the camera area's first tab binds the streaming service
        // Creates the service and takes its binder by calling onBind directly; registering that
        // binder with the shadow application makes bindService for this intent hand it back.
        val binder = Robolectric.buildService(StreamingService::class.java, stream).create().get().onBind(stream)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(stream, ComponentName(app, StreamingService::class.java), binder)
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.createIntent(app)).setup().get()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation_view_main).selectedItemId = R.id.menu_gallery
        // A non-empty name means the header has loaded one of the two babies.
        idleUntil { main.findViewById<TextView>(R.id.baby_name)?.text?.isNotEmpty() == true }
        assertEquals("Choose a baby", main.findViewById<TextView>(R.id.generate_ai_album).text.toString()) // what its tap opens
        main.findViewById<View>(R.id.generate_ai_album).performClick()
        // Picks whichever baby the header is not showing, so the pick always changes the
        // selection, whichever baby loaded first.
        val other = if (main.findViewById<TextView>(R.id.baby_name).text.toString() == "Mia") "Ben" else "Mia"
        var row: View? = null
        // Each try looks the sheet up again by tag and scans its laid-out rows for the other
        // baby's name; the assignment inside the lambda keeps the match after the wait.
        idleUntil { row = (main.supportFragmentManager.findFragmentByTag("BabySelectorDialog") as? BabySelectorBottomSheet)?.view
            ?.findViewById<RecyclerView>(R.id.recyclerview_baby_selector)?.children
            ?.firstOrNull { it.findViewById<TextView>(R.id.textview_baby_name).text.toString() == other }; row != null }
        drawView((main.supportFragmentManager.findFragmentByTag("BabySelectorDialog") as BabySelectorBottomSheet).requireDialog().window!!.decorView, "baby-selector")
        assertOnScreen(row!!, row!!.findViewById(R.id.textview_baby_name))
        row!!.performClick()
        // The header name switching to the other baby confirms that the pick took effect.
        idleUntil { main.findViewById<TextView>(R.id.baby_name).text.toString() == other }

        // Edit: the gallery header's photo opens the profile of the picked baby.
        main.findViewById<View>(R.id.photo).performClick()
        // The header photo's intent is captured, checked to target BabyInfoActivity, and then used
        // to build that activity.
        val open = shadowOf(main).nextStartedActivity
        assertEquals(BabyInfoActivity::class.java.name, open.component?.className)
        val profile = Robolectric.buildActivity(BabyInfoActivity::class.java, open).setup().get()
        // Reads the fragment the navigation host currently shows; as a lambda, it gives the
        // current fragment each time it is called.
        val host = { (profile.supportFragmentManager.primaryNavigationFragment as NavHostFragment).childFragmentManager.primaryNavigationFragment }
        // as? keeps the condition false until the info fragment is in place with the picked baby's
        // name.
        idleUntil { (host() as? BabyInfoFragment)?.nickNameView?.text == other }
        drawScreen(profile, "baby-info")
        assertOnScreen((host() as BabyInfoFragment).nickNameView, profile.getCustomActionBar().rightAction)
        (host() as BabyInfoFragment).genderView.performClick() // the list opens on her gender, Girl; OK keeps it
        val genders = ShadowDialog.getLatestDialog() as AlertDialog
        // Draining the looper lays the dialog out before it is drawn.
        shadowOf(Looper.getMainLooper()).idle(); drawView(genders.window!!.decorView, "baby-info-gender")
        genders.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle()
        // Pressing OK without changing the choice must keep the girl label.
        assertEquals(profile.getString(R.string.baby_profile_gender_girl), (host() as BabyInfoFragment).genderView.getText())
        (host() as BabyInfoFragment).nickNameView.editText.setText("$other Jr")
        // Waits for the action bar's right action to become enabled after the name change, then
        // saves with it.
        idleUntil { profile.getCustomActionBar().rightAction.isEnabled }
        profile.getCustomActionBar().rightAction.performClick()
        idleUntil { profile.isFinishing }
        // The baby's id comes from the profile intent's baby_id extra, so the saved record is the
        // one that was picked.
        val picked = open.getStringExtra("baby_id")!!
        // refresh() reloads from the server first, so the check reads the saved name rather than
        // an earlier copy.
        val saved = onBackground { babies.refresh(); babies.getBaby(picked) }!!
        assertEquals("$other Jr", saved.babyName)
        assertEquals(2, saved.babyGender) // still a girl

        // Remove: the profile's remove button, then the typed confirmation.
        val again = Robolectric.buildActivity(BabyInfoActivity::class.java, Intent(open)).setup().get()
        val host2 = { (again.supportFragmentManager.primaryNavigationFragment as NavHostFragment).childFragmentManager.primaryNavigationFragment }
        idleUntil { host2()?.view != null }
        host2()!!.requireView().findViewById<View>(R.id.btn_remove_baby).performClick()
        // The remove button moves within the same navigation host, so the wait ends once the
        // current fragment is a BabyRemoveFragment with a view.
        idleUntil { (host2() as? BabyRemoveFragment)?.view != null }
        val remove = host2()!!.requireView()
        drawScreen(again, "baby-remove")
        assertOnScreen(remove.findViewById(R.id.confirm_input), remove.findViewById(R.id.confirm_button))
        // The confirmation phrase is typed before the confirm button is pressed.
        remove.findViewById<EditText>(R.id.confirm_input).setText("REMOVE DATA")
        remove.findViewById<View>(R.id.confirm_button).performClick()
        idleUntil { again.isFinishing }
        // Only the baby that was not picked may remain: if other was Mia, the list must be exactly
        // [Ben], and the reverse.
        assertEquals(listOf(if (other == "Mia") "Ben" else "Mia"), onBackground { babies.refresh(); babies.getBabies() }.map { it.babyName })
    }
}
