/*
 * A dialog fragment whose two buttons call the lambdas passed to its constructor. Callers go
 * through the companion's show, which adds it to a fragment manager under one fixed tag.
 */
package app.homepage.actions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.teltavio.lollipop.R

/**
 * Asked when the user has no baby album yet: create one (onCreateAlbum) or leave (onDismiss).
 */
class AlbumChoiceDialog(
    private val onDismiss: () -> Unit,
    private val onCreateAlbum: () -> Unit
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.album_choice_message)
            .setPositiveButton(R.string.album_choice_create) { _, _ -> onCreateAlbum() }
            .setNegativeButton(R.string.btn_cancel) { _, _ -> onDismiss() }
            .create()

    companion object {
        fun show(fragmentManager: FragmentManager, onDismiss: () -> Unit, onCreateAlbum: () -> Unit) {
            // Once the manager has saved its state, adding a fragment would throw. The call then
            // returns without showing anything, and neither callback runs.
            if (fragmentManager.isStateSaved) return
            AlbumChoiceDialog(onDismiss, onCreateAlbum).show(fragmentManager, "AlbumChoiceDialog")
        }
    }
}
