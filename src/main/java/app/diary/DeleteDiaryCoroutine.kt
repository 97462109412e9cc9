package app.diary

import kotlinx.coroutines.Dispatchers
import app.repository.deleteFamilyDiary
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CancellationException

/**
 * Every failure path, whether thrown, unsuccessful or with no binding, shows the same delete
 * error. A cancellation (the page left) is passed on and shows nothing.
 */
suspend fun DiaryPagerPresenter.deleteDiary(objectId: String) {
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
        if (e is CancellationException) throw e
        showErrorDialog()
    }
}
