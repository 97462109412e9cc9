/*
 * Hosts the two-factor setup flow and passes it one flag through a shared view model. When that
 * flag is false, the activity swaps the navigation graph so the flow starts at the disable screen.
 */
package com.teltavio.lollipop.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.ActivityTwoFactorAuthenticationBinding
import org.koin.androidx.viewmodel.ext.android.getViewModel
import app.twofactor.TwoFactorAuthViewModel

class TwoFactorAuthenticationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflated = ActivityTwoFactorAuthenticationBinding.inflate(layoutInflater)
        setContentView(inflated.root)


        val twoFactorModel: TwoFactorAuthViewModel = getViewModel()
        // The true fallback applies only when the intent has no extras at all; getBoolean returns
        // false for a missing key in a non-empty bundle.
        twoFactorModel.isInitial =
            intent.extras?.getBoolean("bundle_key_is_start_enabled_flow")
                ?: true

        if (!twoFactorModel.isInitial) {
            val controller =
                (supportFragmentManager.findFragmentById(inflated.navHostFragment.id) as NavHostFragment).navController
            val inflater = controller.navInflater.inflate(R.navigation.mfa_navigation)
            // The graph is inflated fresh so its start destination can be changed before it is
            // set; the null argument passes no start arguments.
            inflater.setStartDestination(R.id.disableEnrollmentFragment)
            controller.setGraph(inflater, null)
        }
    }
}
