/*
 * Sends the OTP code and expiry time to the enable-OTP endpoint off the main thread, then maps the
 * API result to a Result3: an error becomes a Failure with the parsed code and message, loading
 * becomes Idle, and success becomes true.
 */
package app.manager

import apiresult.ApiResult
import app.json.MoshiParser
import app.result.Result3
import com.teltavio.lollipop.apis.postbody.FinishEnableOtpPostBody
import com.teltavio.lollipop.apis.response.ParseErrorResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ParsePrimaryUserManager.finishEnableOtpCoroutine(
    otpCode: String,
    otpExpiredTime: Long
): Result3<Boolean> {
    val apiResponse = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher so the API call does not block the suspending caller's thread,
        // and the caller resumes on its own context afterwards.
        api.finishEnableOtp(FinishEnableOtpPostBody(otpCode, otpExpiredTime))
    }
    return when (apiResponse) {
        is ApiResult.Error -> {
            // Falls back to an empty error response when the error body is missing or unparsable
            var errorResponse = ParseErrorResponse()
            runCatching {
                val errorBody = apiResponse.response?.errorBody()?.string()
                errorResponse = MoshiParser.parseJson(ParseErrorResponse::class.java, errorBody ?: "{}", true)
            }
            Result3.Failure(errorResponse.code, errorResponse.errorMessage)
        }
        is ApiResult.Loading -> Result3.Idle()
        is ApiResult.Success -> Result3.Success(true)
    }
}
