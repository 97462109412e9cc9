package app.login

import com.teltavio.lollipop.ui.fragment.startpage.LoginOtpVerificationFragment

// Called with the entered OTP code.
class OtpCompleteCallback(private val fragment: LoginOtpVerificationFragment) : (String) -> Unit {
    /**
     * The entered code is ignored here; only the verify button state is refreshed.
     */
    override fun invoke(otpCode: String) {
        fragment.updateVerifyButtonState()
    }

}
