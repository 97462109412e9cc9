/*
 * Requests a new login OTP for a user and an existing OTP object, runs the API call on the IO
 * dispatcher and maps the ApiResult to a Result3: Loading becomes Idle, Error becomes Failure with
 * the code and message from the error body, and Success carries the LoginV2Response.
 */
package app.manager

import apiresult.ApiResult
import app.json.MoshiParser
import app.result.Result3
import com.teltavio.lollipop.apis.postbody.ResendLoginOtpPostBody
import com.teltavio.lollipop.apis.response.LoginV2Response
import com.teltavio.lollipop.apis.response.ParseErrorResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResendLoginV2OtpFlow(
    private val manager: ParsePrimaryUserManager,
    private val username: String,
    private val otpObjectId: String,
    private val otpExpiredTime: Long
) {
    suspend fun execute(): Result3<LoginV2Response> {
        // withContext suspends the caller until the network call returns on the IO pool, so the
        // mapping below runs back on the caller's dispatcher.
        val apiResponse = withContext(Dispatchers.IO) {
            manager.api.resendLoginOtp(
                ResendLoginOtpPostBody(
                    username,
                    otpObjectId,
                    otpExpiredTime
                )
            )
        }
        return when (apiResponse) {
            is ApiResult.Loading -> Result3.Idle()
            is ApiResult.Error -> {
                // Keeps the empty error response when the error body cannot be parsed
                var errorResponse = ParseErrorResponse()
                // An exception thrown while reading or parsing the body is caught here and not
                // rethrown, so this branch always returns Failure.
                runCatching {
                    // When the response or its error body is null, "{}" is parsed in its place.
                    errorResponse = MoshiParser.parseJson(
                        ParseErrorResponse::class.java,
                        apiResponse.response?.errorBody()?.string() ?: "{}",
                        true
                    )
                }
                Result3.Failure(errorResponse.code, errorResponse.errorMessage)
            }
            is ApiResult.Success -> {
                Result3.Success(apiResponse.data)
            }
        }
    }
}
