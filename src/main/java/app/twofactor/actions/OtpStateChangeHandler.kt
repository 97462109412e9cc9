/*
 * Listens for OTP input state changes and clears the fragment's error message once the input
 * returns to NORMAL; other states leave the message unchanged.
 */
package app.twofactor.actions

import com.teltavio.lollipop.ui.customview.OtpCodeInputView
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorOtpVerificationFragment

class OtpStateChangeHandler(private val fragment: TwoFactorOtpVerificationFragment) :
    Function1<OtpCodeInputView.ViewState, Unit> {
    override fun invoke(state: OtpCodeInputView.ViewState) {
        if (state == OtpCodeInputView.ViewState.NORMAL) {
            fragment.showErrorMessage("")
        }
    }
}
