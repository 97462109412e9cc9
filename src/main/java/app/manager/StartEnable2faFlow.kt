package app.manager

import apiresult.ApiResult
import app.json.MoshiParser
import app.result.Result3 as RequestResult
import com.teltavio.lollipop.apis.postbody.UserNameAndPasswordPostBody
import com.teltavio.lollipop.apis.response.ParseErrorResponse
import com.teltavio.lollipop.apis.response.StartEnableOtpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Starts enabling 2FA by sending the username and password, and returns the OTP details on
 * success.
 */
class StartEnable2faFlow(
    private val manager: ParsePrimaryUserManager,
    private val username: String,
    private val password: String
) {
    suspend fun execute(): RequestResult<StartEnableOtpResponse> {
        // The request runs on Dispatchers.IO, so execute is callable from the main dispatcher.
        val apiResponse = withContext(Dispatchers.IO) {
            manager.api.startEnableOtp(
                UserNameAndPasswordPostBody(
                    username,
                    password
                )
            )
        }
        return when (apiResponse) {
            is ApiResult.Loading -> RequestResult.Idle()
            is ApiResult.Error -> {
                // Keeps the empty error response when the error body cannot be parsed
                var errorResponse = ParseErrorResponse()
                runCatching {
                    // A null body is parsed as "{}", and runCatching discards any parse failure.
                    errorResponse = MoshiParser.parseJson(
                        ParseErrorResponse::class.java,
                        apiResponse.response?.errorBody()?.string() ?: "{}",
                        true
                    )
                }
                RequestResult.Failure(errorResponse.code, errorResponse.errorMessage)
            }
            is ApiResult.Success -> {
                RequestResult.Success(apiResponse.data)
            }
        }
    }
}
