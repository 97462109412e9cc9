/*
 * Starts a username and password login by first logging out any previous user, then sending the
 * credentials to the login endpoint on the IO dispatcher. A Failure carries the parsed error code
 * and message, loading maps to Idle, and success returns the LoginV2Response as is, with no user
 * saved locally here.
 */
package app.manager

import apiresult.ApiResult
import app.json.MoshiParser
import app.result.Result3
import com.teltavio.lollipop.apis.postbody.LoginV2PostBody
import com.teltavio.lollipop.apis.response.LoginV2Response
import com.teltavio.lollipop.apis.response.ParseErrorResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ParsePrimaryUserManager.loginV2Coroutine(
    username: String,
    password: String
): Result3<LoginV2Response> {
    // Runs before the request, so the previous-user cleanup happens even if this login then fails.
    logoutPreviousUserIfExisted()
    val apiResponse = withContext(Dispatchers.IO) {
        api.login(LoginV2PostBody(username, password))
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
        is ApiResult.Success -> Result3.Success(apiResponse.data)
    }
}
