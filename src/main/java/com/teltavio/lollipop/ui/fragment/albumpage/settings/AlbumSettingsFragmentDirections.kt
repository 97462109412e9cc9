package com.teltavio.lollipop.ui.fragment.albumpage.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.teltavio.lollipop.R

/**
 * The navigation actions that leave the album settings page (what Safe Args generates from the
 * album page graph).
 */
class AlbumSettingsFragmentDirections private constructor() {
    companion object {
        fun actionFromSettingFragmentToCyroNixFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_from_setting_fragment_to_cyro_nix_fragment)

        fun actionFromSettingFragmentToRemoveBabyFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_from_setting_fragment_to_remove_baby_fragment)
    }
}
