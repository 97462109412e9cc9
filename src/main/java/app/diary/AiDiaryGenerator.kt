/*
 * Runs one diary-creation request from the creation screen. It shows the loading state, reads the
 * image key, the selected tone and celebration parameters and the language code from the fragment,
 * and calls createDiary on the IO dispatcher. It then either shows an error dialog or copies the
 * result into diaryData and starts the animating state.
 */
package app.diary

import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryCreationFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * AI diary generator.
 */
class AiDiaryGenerator(
  private val fragment: AiDiaryCreationFragment
) {
  suspend fun generate() {
    fragment.binding?.let {
      fragment.renderState(it, AiDiaryCreationFragment.CreationState.Loading)
    }

    val viewModel = fragment.viewModel
    val imageKey = fragment.imageKey
    // With nothing selected, an empty string is sent as the parameter; the same applies to the
    // celebration parameter below.
    val toneDiaryParameter = fragment.toneDiaryParameterAdapter.oldSelection?.first?.parameter ?: ""
    val celebrationDiaryParameter = fragment.celebrationDiaryParameterAdapter.oldSelection?.first?.parameter ?: ""
    val languageCode = fragment.languageCode

    val result = withContext(Dispatchers.IO) {
      viewModel.createDiary(
        imageKey, toneDiaryParameter,
        celebrationDiaryParameter, languageCode
      )
    }

    // Failure comes back as an empty objectId, not as an exception. For example, errorCode 1004
    // shows the storage-quota dialog, 1005 shows the daily-point dialog, and any other code shows
    // the generic error.
    if (result.objectId.isEmpty()) {
      when (result.errorCode) {
        1004 -> {
          fragment.reachTotalStorageQuotaDialog
        }

        1005 -> {
          fragment.reachDailyPointQuotaDialog
        }

        else -> {
          fragment.errorAlertDialog
        }
      }.show()
    } else {
      with(fragment.diaryData) {
        objectId = result.objectId
        title = result.title
        content = result.content
      }

      fragment.binding?.let {
        fragment.renderState(it, AiDiaryCreationFragment.CreationState.Animating)
      }
    }
  }
}
