package app.login

import com.teltavio.lollipop.ui.fragment.startpage.LoginOtpVerificationFragment

// Dialog action after a failed OTP request.
class LoginOtpErrorCallback(private val fragment: LoginOtpVerificationFragment) : () -> Unit {
    /**
     * Same call as LoginOtpNetworkErrorCallback, so both error dialogs end the same way.
     */
    override fun invoke() {
        com.bumptech.glide.g_2.z(fragment).n()
    }

}
