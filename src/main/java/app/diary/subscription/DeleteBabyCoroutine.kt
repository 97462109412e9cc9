/*
 * Deletes the baby with the given id through the view model's baby repository and returns true
 * only on Success; Error and Loading both give false.
 */
package app.diary.subscription

import apiresult.ApiResult

class DeleteBabyCoroutine(private val viewModel: FamilyCompanionViewModel, private val babyId: String) {
    suspend operator fun invoke(): Boolean {
        val result = viewModel.babyRepository.deleteBaby(babyId)
        return when (result) {
            is ApiResult.Success -> true
            is ApiResult.Error,
            is ApiResult.Loading -> false
        }
    }
}
