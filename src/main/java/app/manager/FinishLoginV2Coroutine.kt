/*
 * Completes an OTP-based login by sending the username, OTP expiry time and code to the
 * finish-login endpoint on the IO dispatcher, then maps the API result to a Result3. Error bodies
 * are parsed into the Failure code and message, and loading maps to Idle.
 */
package app.manager

import apiresult.ApiResult
import app.json.MoshiParser
import app.result.Result3
import com.teltavio.lollipop.apis.postbody.FinishLoginV2PostBody
import com.teltavio.lollipop.apis.response.ParseErrorResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ParsePrimaryUserManager.finishLoginV2Coroutine(
    username: String,
    otpExpiredTime: Long,
    otpCode: String
): Result3<Boolean> {
    val apiResponse = withContext(Dispatchers.IO) {
        api.finishLogin(FinishLoginV2PostBody(username, otpExpiredTime, otpCode))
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
        is ApiResult.Success -> {
            // Stores the returned user as the main user, then reloads it so currentUser matches
            // what the store holds before Success is returned.
            userStore.saveAsMainUser(apiResponse.data.result)
            currentUser = userStore.loadMainUser()
            Result3.Success(true)
        }
    }
}
