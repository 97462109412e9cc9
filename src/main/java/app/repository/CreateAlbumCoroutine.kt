/*
 * Creates an album for a baby through the repository's album API and returns the new album id from
 * a successful response.
 */
package app.repository

import apiresult.ApiResult
import com.teltavio.lollipop.apis.postbody.CreateAlbumPostBody

class CreateAlbumCoroutine(
    final val repository: AlbumRepository,
    final val babyId: String,
    final val utcHourOffset: Int,
) {

    suspend fun run(): String {
        when (val result = repository.albumApi.createAlbum(CreateAlbumPostBody(babyId, utcHourOffset))) {
            is ApiResult.Success -> {
                return result.data.result.albumId
            }
            is ApiResult.Error -> {
                // The error details are built but not passed on
                "${repository.tag}, ${result.exception}, ${result.response?.code()}, ${result.response?.errorBody()?.string()}"
            }
            is ApiResult.Loading -> {
            }
        }
        // Error and Loading results reach this line, so callers get an empty string rather than an
        // exception.
        return ""
    }

}
