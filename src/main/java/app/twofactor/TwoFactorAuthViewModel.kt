/*
 * Holds the state of turning on two-factor authentication. startEnable2faFlow stores the server's
 * result, whose object id and expiry time resendEnable2faOtp and validateOtp send later. Before a
 * successful start, those fields come from a default StartEnableOtpResponse.Result().
 * isServiceBusy lets only one validateOtp or sendOtp run at a time.
 */
package app.twofactor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.manager.finishEnableOtpCoroutine
import app.manager.ParsePrimaryUserManager
import app.result.Result3
import com.teltavio.lollipop.apis.response.StartEnableOtpResponse
import com.teltavio.lollipop.data.ParsePrimaryUser
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

class TwoFactorAuthViewModel(
    val repository: ParsePrimaryUserManager
) : ViewModel() {

    var primaryUser: ParsePrimaryUser = ParsePrimaryUser()
    var enableOtpResult = StartEnableOtpResponse.Result()
    var isInitial = true
    var enteredPassword = ""

    /** True while a code check or resend is with the server. */
    val isServiceBusy = AtomicBoolean(false)

    fun getPrimaryUserFromParseFlow(): ParsePrimaryUser? = repository.currentUser

    /**
     * Checks the e-mailed code with the server to finish turning two-factor authentication on;
     * onResult gets true when it is on.
     */
    fun validateOtp(otpCode: String, onResult: (Boolean) -> Unit) {
        // A call made while a request is running returns here without ever calling onResult.
        if (!isServiceBusy.compareAndSet(false, true)) return
        viewModelScope.launch {
            val result = repository.finishEnableOtpCoroutine(otpCode, enableOtpResult.otpExpiredTime)
            // Cleared before onResult, so the callback can start the next request at once.
            isServiceBusy.set(false)
            // False both for a failed result and for a successful one whose data is false.
            onResult(result is Result3.Success && result.data)
        }
    }

    /** Asks the server to e-mail a new code; onResult gets whether it was sent. */
    fun sendOtp(onResult: (Boolean) -> Unit) {
        if (!isServiceBusy.compareAndSet(false, true)) return
        viewModelScope.launch {
            val result = resendEnable2faOtp()
            isServiceBusy.set(false)
            onResult(result is Result3.Success)
        }
    }

    suspend fun startEnable2faFlow(rawPw: String): Result3<StartEnableOtpResponse> {
        // primaryUser is a blank ParsePrimaryUser unless a caller assigns it first.
        val userName = primaryUser.userName
        val result = app.manager.StartEnable2faFlow(repository, userName, rawPw).execute()

        // On failure the previous result is kept, so a resend still uses the earlier object id and
        // expiry.
        if (result is Result3.Success) {
            enableOtpResult = result.data.result
        }

        return result
    }

    suspend fun resendEnable2faOtp(): Result3<StartEnableOtpResponse> {
        val objectId = enableOtpResult.otpObjectId
        val expiredTime = enableOtpResult.otpExpiredTime

        val result = app.manager.ResendEnable2faOtpFlow(repository, objectId, expiredTime).execute()

        if (result is Result3.Success) {
            enableOtpResult = result.data.result
        }

        return result
    }
}
