package com.teltavio.lollipop.ui.fragment.twofactorauthentication

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.teltavio.lollipop.R

/**
 * Navigation actions of TwoFactorOtpVerificationFragment in mfa_navigation (what the Safe Args
 * plugin generates).
 */
class TwoFactorOtpVerificationFragmentDirections private constructor() {
    companion object {
        /** The code is verified: on to the page saying two-factor authentication is on. */
        fun twoFactorPrepareJoinAction(): NavDirections =
            ActionOnlyNavDirections(R.id.action_twoFactorOtpVerificationFragment_to_twoFactorActivatedFragment)
    }
}
