package app.login

import app.manager.ParsePrimaryUserManager
import app.result.Result3
import com.teltavio.lollipop.data.ParsePrimaryUser
import java.util.Locale

/**
 * Signs up with the account as both user name and e-mail address and the device language (e.g.
 * "en-US"). A refused sign-up throws with the server's code and message, for the caller's error
 * dialog.
 */
suspend fun ParsePrimaryUserManager.signUp(account: String, password: String): ParsePrimaryUser {
    val result = signup(account, account, password, Locale.getDefault().toString().replace("_", "-"))
    return when (result) {
        is Result3.Success -> result.data
        is Result3.Failure -> throw Exception("${result.errorCode}: ${result.errorMessage}")
        is Result3.Idle -> throw Exception("sign up: no response")
    }
}
