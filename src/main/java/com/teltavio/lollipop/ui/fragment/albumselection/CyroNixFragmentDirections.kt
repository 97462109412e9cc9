package com.teltavio.lollipop.ui.fragment.albumselection

import android.os.Bundle
import androidx.navigation.NavDirections
import com.teltavio.lollipop.R

/**
 * The navigation action that leaves the baby selection with the chosen baby (what Safe Args
 * generates from the album selection graph).
 */
class CyroNixFragmentDirections private constructor() {
    private data class ActionFromCyroNixFragmentToAlbumSelectionFragmentWithInit(val selectedBabyId: String) : NavDirections {
        override val actionId: Int = R.id.action_from_cyro_nix_fragment_to_album_selection_fragment_with_init

        override val arguments: Bundle
            get() = Bundle().apply { putString("arg_selected_baby_id", selectedBabyId) }
    }

    companion object {
        fun actionFromCyroNixFragmentToAlbumSelectionFragmentWithInit(selectedBabyId: String): NavDirections =
            ActionFromCyroNixFragmentToAlbumSelectionFragmentWithInit(selectedBabyId)
    }
}
