package app.sylara

import apiresult.ApiResult
import com.teltavio.lollipop.apis.postbody.DeleteMediasPostBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns true only on Success; Loading and Error both give false.
 */
suspend fun ObveTiaViewModel.deleteMedia(mediaId: String): Boolean =
    when (val result = api.deleteMedias(
        DeleteMediasPostBody(
            albumId = albumId,
            batchObject = JSONObject().apply {
                // Keyed by this story's ID, with a JSON array that holds mediaId.
                put(
                    storyId,
                    JSONArray().apply { for (id in listOf(mediaId)) put(id) })
            }
        ))) {
        is ApiResult.Success -> true
        is ApiResult.Loading -> false
        is ApiResult.Error -> {
            // Reads the error details; reading the body consumes it.
            result.exception.toString()
            result.response?.code()
            result.response?.errorBody()?.string()
            false
        }
    }
