package app.diary

import kotlinx.coroutines.Dispatchers
import app.repository.deleteFamilyDiary
import app.diary.DiaryPagerPresenter as DiaryListNotEmpty
import kotlinx.coroutines.withContext

/**
 * Every failure path, whether thrown, unsuccessful or with no binding, shows the same delete
 * error.
 */
suspend fun DiaryListNotEmpty.deleteDiary(objectId: String) {
    try {
        val viewModel = fragment.diaryViewModel
        val repository = viewModel.userPhraseRepository
        val response = withContext(Dispatchers.IO) {
            repository.deleteFamilyDiary(objectId)
        }

        if (!response.isSuccessful) {
            // Consume the error body before reporting the failure
            response.errorBody()?.string()
            response.code()
            showErrorDialog()
            return
        }

        // The local copy lets the null check carry over to refreshList.
        val diaryBinding = fragment.binding
        if (diaryBinding == null) {
            showErrorDialog()
            return
        }

        loadDiaries(diaryBinding, true)
    } catch (e: Exception) {
        showErrorDialog()
    }
}
