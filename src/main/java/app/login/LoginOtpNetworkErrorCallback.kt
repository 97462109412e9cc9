package app.login

import com.teltavio.lollipop.ui.fragment.startpage.LoginOtpVerificationFragment

// Dialog action after an OTP request without network.
class LoginOtpNetworkErrorCallback(private val fragment: LoginOtpVerificationFragment) : () -> Unit {
    /**
     * Same call as LoginOtpErrorCallback, kept separate for the no-network dialog.
     */
    override fun invoke() {
        com.bumptech.glide.g_2.z(fragment).n()
    }

}
