package app.sylara

import apiresult.ApiResult
import com.teltavio.lollipop.apis.postbody.DeleteStorySafePostBody
import com.google.android.play.core.appupdate.d_2

/**
 * Returns true only on Success; Loading and Error both give false.
 */
suspend fun ObveTiaViewModel.deleteStory(): Boolean =
    when (val result = api.deleteStorySafe(
        DeleteStorySafePostBody(
            albumId = albumId,
            storyIds = d_2.h0(storyId),
        ))) {
        is ApiResult.Success -> true
        is ApiResult.Loading -> false
        is ApiResult.Error -> {
            // Reads the error details; reading the body consumes it.
            result.error.toString()
            result.response?.code()
            result.response?.errorBody?.string()
            false
        }
    }
