/*
 * Deletes a baby and reports only whether the repository returned success.
 */
package app.melvavex

import apiresult.ApiResult

suspend fun BabyInfoViewModel.deleteBabyCoroutine(
    babyId: String
): Boolean = babyRepository
    .deleteBaby(babyId).let {
        it is ApiResult.Success
    }
