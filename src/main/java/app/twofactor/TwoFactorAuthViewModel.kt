package app.twofactor

import androidx.lifecycle.ViewModel
import app.manager.ParsePrimaryUserManager
import app.result.Result3
import com.teltavio.lollipop.apis.response.StartEnableOtpResponse
import com.teltavio.lollipop.data.ParsePrimaryUser

class TwoFactorAuthViewModel(
    val repository: ParsePrimaryUserManager
) : ViewModel() {

    var primaryUser: ParsePrimaryUser = ParsePrimaryUser()
    var enableOtpResult = StartEnableOtpResponse.Result()
    var isInitial = true

    /**
     * primaryUser must hold the signed-in user before this runs, since its userName is sent with
     * the password.
     */
    suspend fun startEnable2faFlow(rawPw: String): Result3<StartEnableOtpResponse> {
        val userName = primaryUser.userName
        val result = app.manager.StartEnable2faFlow(userName, rawPw)

        // Only a success replaces enableOtpResult, so a failed call leaves the previous objectId
        // and expiry for resend.
        if (result is Result3.Success) {
            enableOtpResult = result.data.result
        }

        return result
    }

    suspend fun resendEnable2faOtp(): Result3<StartEnableOtpResponse> {
        // Before any successful start, these come from a default Result.
        val objectId = enableOtpResult.objectId
        val expiredTime = enableOtpResult.otpExpiredTime

        val result = app.manager.ResendEnable2faOtpFlow(objectId, expiredTime)

        if (result is Result3.Success) {
            enableOtpResult = result.data.result
        }

        return result
    }
}
