package com.teltavio.lollipop

import android.content.ComponentName
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import app.manager.ParsePrimaryUserManager
import app.media.AppUtils
import app.repository.BabyRepository
import com.teltavio.lollipop.melvavex.MideNixSelectActivity
import com.teltavio.lollipop.widget.SettingItemCustomRadioButton
import com.teltavio.lollipop.media.StreamingService
import com.teltavio.lollipop.ui.activity.HomePageActivity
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** A camera bound on the server shows by name in the live-view list the home page's camera button opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraListTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun boundCameraShowsInTheLiveViewList() {
        val app = RuntimeEnvironment.getApplication()
        signUpWithNursery("cam") // bound as CameraSetupActivity.createCameraOnServer does
        val name = "Nursery"
        val babies = GlobalContext.get().get<BabyRepository>() // and two babies without a camera, as the profile form saves them
        val me = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
        onBackground { for (baby in listOf("Mia", "Ben")) babies.createBaby(me, "2025-01-01", "", 2, baby, "", ""); babies.refresh() }

        // the list binds the app's streaming service
        val stream = StreamingService.createIntent(app)
        val binder = Robolectric.buildService(StreamingService::class.java, stream).create().get().onBind(stream)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(stream, ComponentName(app, StreamingService::class.java), binder)
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btnCamera).performClick() // the AI album off: the centre button opens the camera area
        val main = Robolectric.buildActivity(MainActivity::class.java, awaitStarted<MainActivity>(home)).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.main_listview)
        idleUntil { list.children.any { it.findViewById<TextView>(R.id.textview_camera_name)?.text?.toString() == name } }
        val row = list.children.first { it.findViewById<TextView>(R.id.textview_camera_name)?.text?.toString() == name }
        drawScreen(main, "camera_list") // the header's back, reorder, tutorial and add; the row's play and more
        assertOnScreen(*listOf(R.id.iv_back_arrow, R.id.iv_change_order, R.id.iv_tutorial, R.id.iv_create_camera).map { main.findViewById<View>(it) }.toTypedArray(),
            row.findViewById(R.id.imageview_play_button), row.findViewById(R.id.imageview_action_more))
        main.findViewById<View>(R.id.iv_tutorial).performClick() // the header's tutorial: its pages, next and close
        val tutorial = { FragmentManager.findFragment<Fragment>(list).childFragmentManager.findFragmentByTag("TutorialFragment") as DialogFragment? }
        idleUntil { tutorial()?.view != null }
        drawView(tutorial()!!.dialog!!.window!!.decorView, "camera_list_tutorial")
        assertOnScreen(tutorial()!!.requireView().findViewById(R.id.close), tutorial()!!.requireView().findViewById(R.id.button_action))
        tutorial()!!.dismiss()
        main.findViewById<View>(R.id.iv_change_order).performClick() // reorder: the cameras by name, each with its drag handle
        val order = { FragmentManager.findFragment<Fragment>(list).childFragmentManager.findFragmentByTag("CameraOrderFragment") as DialogFragment? }
        idleUntil { order()?.view?.findViewById<RecyclerView>(R.id.recyclerview_camera_list)?.childCount == 1 }
        val orderRow = order()!!.requireView().findViewById<RecyclerView>(R.id.recyclerview_camera_list).getChildAt(0)
        drawView(order()!!.dialog!!.window!!.decorView, "camera_order")
        assertEquals(name, orderRow.findViewById<TextView>(R.id.text_camera_name).text.toString())
        assertOnScreen(orderRow.findViewById(R.id.image_drag), order()!!.requireView().findViewById(R.id.button_back))
        order()!!.dismiss()
        row.findViewById<View>(R.id.imageview_audio_monitor).performClick() // the row's options sheet: rename, edit, delete, history, share
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog() as app.camera.dialog2.CameraOptionsSheet
        idleUntil { sheet.findViewById<View>(R.id.btn_rename)?.getGlobalVisibleRect(android.graphics.Rect()) == true } // the sheet has slid up
        drawView(sheet.window!!.decorView, "camera_options")
        assertOnScreen(*listOf(R.id.btn_rename, R.id.btn_edit, R.id.btn_delete, R.id.btn_move, R.id.btn_share).map { sheet.findViewById<View>(it)!! }.toTypedArray())
        sheet.dismiss()

        main.findViewById<View>(R.id.iv_create_camera).performClick() // add camera: which baby is it for
        val picker = Robolectric.buildActivity(MideNixSelectActivity::class.java, awaitStarted<MideNixSelectActivity>(main)).setup().get()
        val rows = { picker.findViewById<RecyclerView>(R.id.recycler_view).children.filterIsInstance<SettingItemCustomRadioButton>().toList() }
        val checks = { rows().map { it.findViewById<RadioButton>(R.id.radio_button).isChecked } }
        idleUntil { rows().size == 2 }
        assertEquals(listOf(true, false), checks())
        rows()[1].findViewById<View>(R.id.constraint_layout).performClick()
        idleUntil { checks() == listOf(false, true) }
        drawScreen(picker, "baby-picker")

        // an order saved as the list's text, its ids unquoted and one looking like a number, is applied again without a crash
        AppUtils.saveString(app, "camera_order", "[1234567890, 42]")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        idleUntil { list.children.any { it.findViewById<TextView>(R.id.textview_camera_name)?.text?.toString() == name } }
    }
}
