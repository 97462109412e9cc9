/*
 * Routes a dialog button or list-item click to one of fifteen actions, picked by the integer type
 * fixed at construction. Each branch first casts target to the class that branch expects, so
 * pairing a target with the wrong type throws ClassCastException only when the click happens. Some
 * branches read item as a list position or choice and others ignore it. A few dismiss the dialog
 * themselves or finish an activity.
 */
package app.camera.dialog

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import androidx.navigation.fragment.NavHostFragment
import app.api.ParseClient
import com.teltavio.lollipop.TransparentActivity
import com.teltavio.lollipop.melvavex.BabyRemoveFragment
import com.teltavio.lollipop.camerasetup.CameraSetupActivity
import com.teltavio.lollipop.inbox.EventListFragment
import com.teltavio.lollipop.purchase.CarePageActivity
import com.teltavio.lollipop.ui.activity.StartPageActivity
import com.teltavio.lollipop.ui.fragment.createstory.AiTagPreviewFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.EditBabyInfoFragment
import app.diary.DiarySheetFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.InspiringPhraseFragment
import com.teltavio.lollipop.videosummary.VideoSummarySettingsFragment
import app.settings.list.ShareCameraFragment
import app.obvetia.ObveTiaDetailDialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import videosummary.setVideoGenerationCoroutine
import kotlin.jvm.internal.Ref
import camerasetup.CameraSetupDialogFragment
import dialog.SnoozeDialogFragment
import camerasettings.PrivacyModeFragment
import com.teltavio.lollipop.R

/**
 * Dialog click listener shared by several screens; [type] selects which screen's
 * handling applies to [target].
 */
class DialogClickHandler(val target: Any, val type: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, item: Int) {
        // Types 0 to 13 are matched exactly; every other value, negative ones included, falls
        // through to the video summary branch.
        when (type) {
            0 -> {
                target as TransparentActivity
                val intent = Intent(target, StartPageActivity::class.java)
                // Together these flags make the start page the only activity in a new task,
                // clearing the existing back stack.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK
                target.startActivity(intent)
            }
            1 -> {
                target as BabyRemoveFragment
                target.removeBaby()
            }
            2 -> {
                target as Ref.IntRef
                // Writes the clicked position into the shared holder so the code that built the
                // dialog can read the choice later.
                target.element = item
            }
            3 -> {
                target as PrivacyModeFragment
                // The progress dialog is shown before the repository call is made.
                DialogHelper.showTransparentProgressDialog(target.requireContext(), "")
                target.cameraRepository.setEventUploadOption(target.cameraUid, 0)
            }
            4 -> {
                target as ShareCameraFragment
                target.relationIndex = item
                // The same item indexes both mRelationParseArray and mRelationArray, so the two
                // arrays must list roles in the same order; a position outside either array
                // throws.
                target.shareUser.roleKey = target.mRelationParseArray[item]
                target.mSettingsAdapter.setItemTitle(R.string.share_member_role, target.mRelationArray[target.relationIndex])
                dialog.dismiss()
            }
            5 -> {
                target as CameraSetupActivity
                target.finish()
            }
            6 -> {
                target as CameraSetupDialogFragment
                target.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            7 -> {
                target as SnoozeDialogFragment
                target.selectedIndex = item
            }
            8 -> {
                target as EventListFragment
                target.viewModel.deleteEvents(target.viewModel.getSelectedEvents())
            }
            9 -> {
                target as CarePageActivity
                dialog.dismiss()
                ParseClient.getInstance(target).triggerEmailVerify()
                target.showErrorDialog(R.string.dialog_click_handler_error)
            }
            10 -> {
                target as ObveTiaDetailDialogFragment
                dialog.dismiss()
                // The binding is read before launching, so if the view is already gone the click
                // does nothing beyond the dismiss.
                val binding = target._binding ?: return
                // Launching in the view lifecycle scope cancels the deletion if the fragment's
                // view is destroyed first.
                target.viewLifecycleOwner.lifecycleScope.launch {
                   target.deleteMedia(binding)
                }
            }
            11 -> {
                target as AiTagPreviewFragment
                target.requireActivity().finish()
            }
            12 -> {
                target as EditBabyInfoFragment
                // Picks the Gender whose uiIndex equals the clicked position; if none matches, for
                // example item 7 with no Gender at uiIndex 7, Boy is used.
                target.gender = EditBabyInfoFragment.Gender.values().find {
                    it.uiIndex == item
                } ?: EditBabyInfoFragment.Gender.Boy
            }
            13 -> {
                // Assumes this fragment sits in a NavHostFragment whose parent is a
                // DiarySheetFragment; any other nesting throws on one of the casts.
                target as InspiringPhraseFragment
                (((target.parentFragment as NavHostFragment).parentFragment) as DiarySheetFragment).dismiss()
            }
            else -> {
                target as VideoSummarySettingsFragment
                val viewModel = target.viewModel
                // Position 0 enables video generation and any other position disables it; the work
                // runs in the view model's scope under its exception handler.
                val isEnable = if (item == 0) true else false
                viewModel.viewModelScope.launch(viewModel.exceptionHandler) {
                   setVideoGenerationCoroutine(viewModel, isEnable)
                }
                dialog.dismiss()
            }
        }
    }
}
