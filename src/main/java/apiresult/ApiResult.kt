/*
 * Represents an API call's outcome as loaded data, a failure with optional exception and response,
 * or loading.
 */
package apiresult

import retrofit2.Response

sealed class ApiResult<out D : Any?> {
    class Success<out D>(
        val data: D,
        retrofitResponse: Response<Any>,
    ) : ApiResult<D>()

    class Error<out D>(
        val exception: Exception?,
        val response: Response<Any>?,
    ) : ApiResult<D>()

    class Loading<D>() : ApiResult<D>()
}
