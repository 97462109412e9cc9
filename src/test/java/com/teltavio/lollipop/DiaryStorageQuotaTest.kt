package com.teltavio.lollipop

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/** With the camera's diary storage full, asking for a new AI diary shows the storage-quota dialog (server answer 1004). */
@RunWith(RobolectricTestRunner::class)
class DiaryStorageQuotaTest {
    @After
    fun tearDown() { stopKoin() }

    @Test
    fun fullDiaryStorageShowsTheQuotaDialog() {
        val cameraId = signUpWithNursery("quota")
        val sheet = CompanionSheet(cameraId)
        repeat(30) { serverAsMaster("classes/family_diary", JSONObject().put("camera_id", cameraId).put("user_id", sheet.userId)) } // the diaries it keeps

        sheet.open()
        idleUntil { sheet.page?.view != null }
        // The diary page once its photo is up (DiaryCreationCallback).
        sheet.nav!!.navController.navigate(R.id.aiDiaryCreationFragment, bundleOf("ui_state" to AiDiaryCreationFragment.CreationState.Selecting,
            "image_path" to "", "image_key" to "diary/$cameraId/photo.jpg"))
        val creation = { sheet.nav!!.childFragmentManager.primaryNavigationFragment as? AiDiaryCreationFragment }
        idleUntil { creation()?.view != null }
        creation()!!.requireView().findViewById<View>(R.id.button_next).performClick()
        idleUntil { creation()!!.reachTotalStorageQuotaDialog.isShowing }
        assertEquals(sheet.host.getString(R.string.diary_reach_total_storage_quota),
            creation()!!.reachTotalStorageQuotaDialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
