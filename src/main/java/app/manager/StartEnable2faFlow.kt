/*
 * Begins enabling two-factor authentication by sending the username and password to the server on
 * the IO dispatcher, then maps the ApiResult to a Result3: Loading to Idle, Error to Failure built
 * from the parsed error body, and Success to the StartEnableOtpResponse.
 */
package app.manager

import apiresult.ApiResult
import app.json.MoshiParser
import app.result.Result3
import com.teltavio.lollipop.apis.postbody.UserNameAndPasswordPostBody
import com.teltavio.lollipop.apis.response.ParseErrorResponse
import com.teltavio.lollipop.apis.response.StartEnableOtpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StartEnable2faFlow(
    private val manager: ParsePrimaryUserManager,
    private val username: String,
    private val password: String
) {
    suspend fun execute(): Result3<StartEnableOtpResponse> {
        val apiResponse = withContext(Dispatchers.IO) {
            manager.api.startEnableOtp(
                UserNameAndPasswordPostBody(
                    username,
                    password
                )
            )
        }
        return when (apiResponse) {
            is ApiResult.Loading -> Result3.Idle()
            is ApiResult.Error -> {
                // Keeps the empty error response when the error body cannot be parsed
                var errorResponse = ParseErrorResponse()
                // An exception thrown while reading or parsing is swallowed by runCatching and not
                // rethrown, so this branch always yields Failure.
                runCatching {
                    // When the response or its error body is null, "{}" is parsed instead.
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
