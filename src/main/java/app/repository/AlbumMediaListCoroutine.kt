/*
 * Fetches one page of media for a story from the album API and turns each server record into a
 * MediaData for the UI. The story id goes into a JSON filter, while limit and skip page through
 * the results. albumId is not sent to the server; it is only stamped onto each item.
 */
package app.repository

import apiresult.ApiResult
import app.util.MiscUtils
import com.teltavio.lollipop.apis.response.MediasResponse
import com.teltavio.lollipop.data.ui.MediaData
import org.json.JSONObject
import timber.log.Timber

class AlbumMediaListCoroutine(
    private val repository: AlbumRepository,
    private val limit: Int,
    private val skip: Int,
    private val storyId: String,
    private val albumId: String
) {
    suspend operator fun invoke(): List<MediaData> {
        val jsonObject = JSONObject()
        jsonObject.put("story_id", storyId)
        val result =
            repository.albumApi.getMedias(jsonObject.toString(),
                limit,
                skip)
        // Error and Loading both return an empty list, so a caller cannot tell a failed page from
        // an empty one; only the log tells them apart.
        when (result) {
            is ApiResult.Error -> {
                Timber.e(result.exception.toString())
                Timber.e((result.response?.code() ?: "response is null").toString())
                Timber.e(result.response?.errorBody()?.string() ?: "response is null")
                return emptyList()
            }
            is ApiResult.Loading -> {
                Timber.d("ApiResult.Loading")
                return emptyList()
            }
            is ApiResult.Success -> {
                val response = result.data as MediasResponse
                return response.results.map {
                    // A capture time that fails to parse falls back to the current time, so the
                    // item is kept rather than dropped.
                    val captureTime = MiscUtils.parseIsoDate(it.captureTime.iso)?.time ?: System.currentTimeMillis()
                    // File names keep only the last path segment, so "a/b/thumb.jpg" becomes
                    // "thumb.jpg", and a name with no slash is kept whole.
                    MediaData(
                        it.objectId,
                        albumId,
                        storyId,
                        it.thumbnailImageKeyFile.name.split("/").last(),
                        it.thumbnailImageKeyFile.imageUrl,
                        it.originalImageKeyFile.name.split("/").last(),
                        it.originalImageKeyFile.imageUrl,
                        captureTime)
                }
            }
        }
    }

}
