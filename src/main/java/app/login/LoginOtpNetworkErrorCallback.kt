package app.login

import com.teltavio.lollipop.ui.fragment.startpage.LoginOtpVerificationFragment
import androidx.navigation.fragment.NavHostFragment

// Dialog action after an OTP request without network.
class LoginOtpNetworkErrorCallback(private val fragment: LoginOtpVerificationFragment) : () -> Unit {
    /**
     * Same call as LoginOtpErrorCallback, kept separate for the no-network dialog.
     */
    override fun invoke() {
        NavHostFragment.findNavController(fragment).navigateUp()
    }

}
