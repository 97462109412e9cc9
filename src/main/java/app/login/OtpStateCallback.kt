package app.login

import com.teltavio.lollipop.ui.customview.OtpCodeInputView
import com.teltavio.lollipop.ui.fragment.startpage.LoginOtpVerificationFragment

// Called when the state of the OTP input view changes.
class OtpStateCallback(private val fragment: LoginOtpVerificationFragment) : (OtpCodeInputView.ViewState) -> Unit {
    override fun invoke(otpState: OtpCodeInputView.ViewState) {
        // Only a return to NORMAL clears the message. Every other state leaves any shown error in
        // place.
        if (otpState == OtpCodeInputView.ViewState.NORMAL) {
                // Clear error message
                fragment.showErrorMessage("")
        }
    }

}
