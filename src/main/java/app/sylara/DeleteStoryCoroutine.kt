/*
 * Asks the API to delete this view model's story from its album. It returns true only on Success
 * and false for Loading or Error.
 */
package app.sylara

import apiresult.ApiResult
import com.teltavio.lollipop.apis.postbody.DeleteStorySafePostBody

suspend fun ObveTiaViewModel.deleteStory(): Boolean =
    when (val result = api.deleteStorySafe(
        DeleteStorySafePostBody(
            albumId = albumId,
            storyIdList = listOf(storyId),
        ))) {
        is ApiResult.Success -> true
        is ApiResult.Loading -> false
        is ApiResult.Error -> {
            // Reads the error details; reading the body consumes it.
            result.exception.toString()
            result.response?.code()
            result.response?.errorBody()?.string()
            // The caller sees only false, and the error details are discarded.
            false
        }
    }
