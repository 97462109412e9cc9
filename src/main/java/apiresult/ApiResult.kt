package apiresult

import app.api.ApiResponse

sealed class ApiResult<out D : Any?> {
    /**
     * retrofitResponse is only a constructor parameter; Success keeps no reference to it.
     */
    class Success<out D>(
        val data: D,
        retrofitResponse: ApiResponse<Any>,
    ) : ApiResult<D>()

    class Error<out D>(
        val exception: Exception?,
        val response: ApiResponse<Any>?,
    ) : ApiResult<D>()

    class Loading<D>() : ApiResult<D>()
}
