package com.teltavio.lollipop.ui.fragment.twofactorauthentication

import android.os.Bundle
import androidx.navigation.NavDirections
import com.teltavio.lollipop.R

/**
 * Navigation actions of TwoFactorAccountVerificationFragment in mfa_navigation (what the Safe Args
 * plugin generates).
 */
class TwoFactorAccountVerificationFragmentDirections private constructor() {
    /** The password is confirmed: on to the e-mail code page, with the address the code goes to. */
    private data class ActionToOtpVerification(
        val email: String,
        val isResetPassword: Boolean,
        val isFromSetting: Boolean
    ) : NavDirections {
        override val actionId: Int =
            R.id.action_twoFactorAccountVerificationFragment_to_twoFactorOtpVerificationFragment

        override val arguments: Bundle
            get() = Bundle().apply {
                putString("email", email)
                putBoolean("isResetPassword", isResetPassword)
                putBoolean("isFromSetting", isFromSetting)
            }
    }

    companion object {
        fun actionTwoFactorAuthenticationToTwoFactorCountryCode(
            email: String,
            isResetPassword: Boolean,
            isFromSetting: Boolean
        ): NavDirections = ActionToOtpVerification(email, isResetPassword, isFromSetting)
    }
}
