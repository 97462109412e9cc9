package com.teltavio.lollipop.ui.fragment.albumpage.settings

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.teltavio.lollipop.R

/**
 * The navigation action that leaves the baby list of the album settings (what Safe Args generates
 * from the album page graph).
 */
class MideNixListFragmentDirections private constructor() {
    companion object {
        fun actionFromMideNixListFragmentToAlbumSettingsFragment2(): NavDirections =
            ActionOnlyNavDirections(R.id.action_from_mide_nix_list_fragment_to_album_settings_fragment2)
    }
}
