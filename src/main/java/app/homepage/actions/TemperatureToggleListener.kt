package app.homepage.actions

import androidx.lifecycle.lifecycleScope
import app.manager.updateUserTemperatureUnitCoroutine
import app.media.AppUtils
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.ui.fragment.homepage.ProfileFragment
import com.teltavio.lollipop.widget.SettingItemSegmentedButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A listener for the `SettingItemSegmentedButton.ToggleListener`.
 * It handles toggle events and updates the temperature unit accordingly.
 */
class TemperatureToggleListener(private val profileFragment: ProfileFragment):
    SettingItemSegmentedButton.ToggleListener {
    /**
     * Does nothing without a current user. Any other checkedId leaves AppUtils.version unchanged,
     * but it is still saved.
     */
    override fun onButtonToggled(checkedId: Int) {
        val profileFragmentBinding = profileFragment.userViewModel.currentUser
        if (profileFragmentBinding != null) {
            // Update the AppUtils.version variable based on the toggled button.
            when (checkedId) {
                // These values are later passed to TemperatureUnit.fromServerValue.
                R.id.button_celsius -> AppUtils.version = 1
                R.id.button_fahrenheit -> AppUtils.version = 2
            }

            // Save the updated temperature unit to SharedPreferences for persistence.
            AppUtils.saveString(
                profileFragment.requireContext(),
                "settings_temp_unit", AppUtils.version.toString()
            )

            // Send the new unit to the server only when pendingName is set.
            if (!AppUtils.pendingName.isNullOrEmpty()) {
                // The unit is saved locally even when no server update is sent. The update runs on
                // the IO dispatcher, and lifecycleScope cancels it with the fragment's lifecycle.
                profileFragment.lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        profileFragment.userViewModel.updateUserTemperatureUnitCoroutine(
                            ParsePrimaryUser.TemperatureUnit
                                .fromServerValue(AppUtils.version)
                        )
                    }
                }
            }
        }
    }
}
