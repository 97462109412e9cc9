package com.teltavio.lollipop.ui.fragment.twofactorauthentication

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.teltavio.lollipop.R

/**
 * Navigation actions of TwoFactorTurnOffGuideFragment in mfa_navigation (what the Safe Args
 * plugin generates).
 */
class TwoFactorTurnOffGuideFragmentDirections private constructor() {
    companion object {
        /** Opens the contact form, through which two-factor authentication is turned off. */
        fun actionTwoFactorTurnOffGuideToContactUs(): NavDirections =
            ActionOnlyNavDirections(R.id.action_twoFactorTurnOffGuide_to_contactUs)
    }
}
