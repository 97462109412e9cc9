/*
 * Holds a code, a body cast to T, and the creation time in milliseconds.
 */
package app.api

class ApiResponse<T>(val code: Int, body: Any?) {
    @JvmField
    val body = body as T
    val timestamp = System.currentTimeMillis()
}
