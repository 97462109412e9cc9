package app.diary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every failure path, whether thrown, unsuccessful or with no binding, shows the same delete
 * error.
 */
suspend fun DiaryListNotEmpty.deleteDiary(objectId: String) {
    try {
        val viewModel = fragment.getViewModel()
        val repository = viewModel.getUserPhraseRepository()
        val response = withContext(Dispatchers.IO) {
            repository.deleteDiary(objectId)
        }

        if (!response.isSuccessful) {
            // Consume the error body before reporting the failure
            response.errorBody()?.string()
            response.a()
            showDeleteError()
            return
        }

        // The local copy lets the null check carry over to refreshList.
        val diaryBinding = binding
        if (diaryBinding == null) {
            showDeleteError()
            return
        }

        refreshList(diaryBinding, true)
    } catch (e: Exception) {
        showDeleteError()
    }
}
