package app.sylara

import apiresult.ApiResult
import com.teltavio.lollipop.apis.postbody.DeleteMediasPostBody
import com.google.android.play.core.appupdate.d_2
import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns true only on Success; Loading and Error both give false.
 */
suspend fun ObveTiaViewModel.deleteMedia(mediaId: String): Boolean =
    when (val result = api.deleteMedias(
        DeleteMediasPostBody(
            albumId = albumId,
            batchJobs = JSONObject().apply {
                // Keyed by this story's ID, with a JSON array of the IDs d_2.h0 yields for
                // mediaId.
                put(
                    storyId,
                    JSONArray().apply { for (id in d_2.h0(mediaId)) put(id) })
            }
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
