package api

/**
 * Codes of an app.api.ApiResponse: 1 success, 2 error, 3 loading (as CameraStatusHub sets them).
 */
object ApiStatus {
    const val SUCCESS = 1
    const val ERROR = 2
    const val LOADING = 3
}
