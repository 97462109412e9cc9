/*
 * Saves the edited diary by passing its objectId and the current title and content text to
 * saveDiary on the IO dispatcher. The progress overlay is hidden in both outcomes. Success posts a
 * fragment result and pops the back stack, and failure shows the error dialog.
 */
package app.diary

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment
import com.teltavio.lollipop.databinding.AiDiaryCreationBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Save AI diary coroutine.
 */
class AiDiarySaveCoroutine(
  private val fragment: AiDiaryCreationFragment,
  private val binding: AiDiaryCreationBinding
) {
  suspend fun save() {
    val success = withContext(Dispatchers.IO) {
      fragment.viewModel.saveDiary(
        fragment.diaryData.objectId,
        binding.etTitle.text.toString(),
        binding.etContent.text.toString()
      )
    }

    if (success) {
      binding.flProgressing.visibility = View.GONE

      // Report back to the calling fragment.
      val resulst = bundleOf("isCreatingDiary" to (fragment.imageKey.isNotEmpty()))
      // isCreatingDiary is true only when imageKey is non-empty. The result is set under
      // requestKey before the screen is popped.
      fragment.setFragmentResult("requestKey", resulst)
      fragment.findNavController().popBackStack()
    } else {
      binding.flProgressing.visibility = View.GONE
      fragment.errorAlertDialog.show()
    }
  }
}
