/*
 * Reacts to the outcome of diary image creation by hiding progress and then either opening the AI
 * diary creation screen or showing an error dialog.
 */
package app.diary

import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import app.media.OneShot

class DiaryCreationCallback(private val fragment: DiaryFragment) : (OneShot<Boolean>) -> Unit {
    override fun invoke(event: OneShot<Boolean>) {
        // When take() returns null nothing runs, not even hideProgress.
        event.take()?.let { creationResult ->
            fragment.hideProgress()
            if (creationResult) {
                // The new screen starts in the Selecting state and gets the view model's temporary
                // image file path and image key as arguments.
                fragment.findNavController().navigate(
                    resId = R.id.action_diaryFragment_to_aiDiaryCreationFragment,
                    args = bundleOf(
                        "ui_state" to AiDiaryCreationFragment.CreationState.Selecting,
                        "image_path" to fragment.companionViewModel.getTempImageFile().path,
                        "image_key" to fragment.companionViewModel.imageKey
                    )
                )
            } else {
                fragment.showErrorDialog(R.string.failed_operation_desc)
            }
        }
    }
}
