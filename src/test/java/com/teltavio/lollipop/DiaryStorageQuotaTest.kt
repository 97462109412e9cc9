package com.teltavio.lollipop

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import app.diary.DiarySheetFragment
import app.diary.subscription.FamilyCompanionViewModel
import app.manager.ParsePrimaryUserManager
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** With the camera's diary storage full, asking for a new AI diary shows the storage-quota dialog (server answer 1004). */
@RunWith(RobolectricTestRunner::class)
class DiaryStorageQuotaTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun fullDiaryStorageShowsTheQuotaDialog() {
        val cameraId = signUpWithNursery("quota")
        val userId = GlobalContext.get().get<ParsePrimaryUserManager>().currentUser!!.objectId
        repeat(30) { serverAsMaster("classes/family_diary", JSONObject().put("camera_id", cameraId).put("user_id", userId)) } // the diaries it keeps

        // CameraActivity makes the sheet's view model for its camera; the live view's AI companion button shows the sheet.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.getViewModel<FamilyCompanionViewModel> { parametersOf(cameraId, userId) }
        DiarySheetFragment().show(host.supportFragmentManager, "AiCompanionBottomSheetFragment")
        val nav = { (host.supportFragmentManager.findFragmentByTag("AiCompanionBottomSheetFragment") as? DiarySheetFragment)
            ?.childFragmentManager?.primaryNavigationFragment as? NavHostFragment }
        idleUntil { nav()?.childFragmentManager?.primaryNavigationFragment?.view != null }
        // The diary page once its photo is up (DiaryCreationCallback).
        nav()!!.navController.navigate(R.id.aiDiaryCreationFragment, bundleOf("ui_state" to AiDiaryCreationFragment.CreationState.Selecting,
            "image_path" to "", "image_key" to "diary/$cameraId/photo.jpg"))
        val creation = { nav()!!.childFragmentManager.primaryNavigationFragment as? AiDiaryCreationFragment }
        idleUntil { creation()?.view != null }
        creation()!!.requireView().findViewById<View>(R.id.button_next).performClick()
        idleUntil { creation()!!.reachTotalStorageQuotaDialog.isShowing }
        assertEquals(host.getString(R.string.diary_reach_total_storage_quota),
            creation()!!.reachTotalStorageQuotaDialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
