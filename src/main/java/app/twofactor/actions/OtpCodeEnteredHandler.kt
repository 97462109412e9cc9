/*
 * Forwards each entered OTP event to the fragment's verify-button refresh and ignores the code
 * string itself.
 */
package app.twofactor.actions

import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorOtpVerificationFragment

//OTP verification screen
class OtpCodeEnteredHandler(private val fragment: TwoFactorOtpVerificationFragment) :
    Function1<String, Unit> {
    override fun invoke(otpCode: String) {
        fragment.updateVerifyButton()
    }
}
