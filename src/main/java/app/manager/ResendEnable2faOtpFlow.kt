package app.manager

import apiresult.ApiResult
import app.json.MoshiParser
import app.result.Result3
import com.teltavio.lollipop.apis.postbody.ResendEnableOtpPostBody
import com.teltavio.lollipop.apis.response.ParseErrorResponse
import com.teltavio.lollipop.apis.response.StartEnableOtpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks the server to send a fresh enable-2FA code for an existing OTP object, and maps the API
 * result to a Result3.
 */
class ResendEnable2faOtpFlow(
    private val manager: ParsePrimaryUserManager,
    private val otpObjectId: String,
    private val otpExpiredTime: Long
) {
    suspend fun execute(): Result3<StartEnableOtpResponse> {
        // The request runs on Dispatchers.IO, so callers may invoke execute from the main
        // dispatcher.
        val apiResponse = withContext(Dispatchers.IO) {
            manager.api.resendEnableOtp(
                ResendEnableOtpPostBody(
                    otpObjectId,
                    otpExpiredTime
                )
            )
        }
        // Loading becomes Idle, not Failure, so callers see no error for it.
        return when (apiResponse) {
            is ApiResult.Loading -> Result3.Idle()
            is ApiResult.Error -> {
                // Keeps the empty error response when the error body cannot be parsed
                var errorResponse = ParseErrorResponse()
                runCatching {
                    // A missing response or error body is parsed as "{}", and any parse exception
                    // is swallowed here.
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
