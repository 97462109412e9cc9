/*
 * Asks the API to disable one-time-password login for the given credentials, running the call on
 * the IO dispatcher. The ApiResult is then mapped to Result3: success becomes true and loading
 * becomes Idle. An error becomes a Failure carrying the code and message read from the error body.
 */
package app.manager

import apiresult.ApiResult
import app.json.MoshiParser
import app.result.Result3
import com.teltavio.lollipop.apis.postbody.UserNameAndPasswordPostBody
import com.teltavio.lollipop.apis.response.ParseErrorResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ParsePrimaryUserManager.disable2fa(username: String, password: String): Result3<Boolean> {
    val response = withContext(Dispatchers.IO) {
        api.disableUserOtp(
            UserNameAndPasswordPostBody(
                userName = username,
                password = password,
            ),
        )
    }
    when (response) {
        is ApiResult.Error -> {
            // A missing error body is parsed as an empty JSON object. Any parse exception falls
            // back to a default ParseErrorResponse, so a malformed body never makes this function
            // throw.
            val error = try {
                MoshiParser.instance.parseJson(
                    ParseErrorResponse::class.java,
                    response.response?.errorBody()?.string() ?: "{}",
                    true,
                )
            } catch (inner: Throwable) {
                ParseErrorResponse()
            }
            return Result3.Failure(error.code, error.errorMessage)
        }
        is ApiResult.Loading -> return Result3.Idle()
        is ApiResult.Success -> return Result3.Success(true)
    }
}
