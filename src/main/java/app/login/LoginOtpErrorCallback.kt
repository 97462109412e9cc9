/*
 * Dialog callback that, when run, moves the navigation back stack up one level from the OTP
 * verification fragment.
 */
package app.login

import com.teltavio.lollipop.ui.fragment.startpage.LoginOtpVerificationFragment
import androidx.navigation.fragment.NavHostFragment

// Dialog action after a failed OTP request.
class LoginOtpErrorCallback(private val fragment: LoginOtpVerificationFragment) : () -> Unit {
    override fun invoke() {
        NavHostFragment.findNavController(fragment).navigateUp()
    }

}
