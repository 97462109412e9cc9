/*
 * Saves the baby form, updating the existing baby when an id is set and creating a new one
 * otherwise. Saving is disabled while this runs. Any Exception thrown by either path shows a
 * generic update error instead of propagating, so saving is re-enabled on both success and
 * failure.
 */
package app.melvavex

import app.media.AlertDialogFactory
import com.teltavio.lollipop.R
import com.teltavio.lollipop.melvavex.BabyInfoFragment

suspend fun saveBabyInfoAction(fragment: BabyInfoFragment) {
    fragment.nickNameView.clearEditFocus()
    // Disabled before the save starts, so the listener can block a second save while this one
    // runs.
    fragment.listener.onSaveEnabledChanged(false)
    try {
        if (fragment.babyId.isNotEmpty()) {
            fragment.updateExistingBaby()
        } else {
            fragment.saveNewBaby()
        }
    } catch (e: Exception) {
        e.message
        AlertDialogFactory.showMessage(fragment.requireContext(), R.string.error_data_update)
    }
    fragment.listener.onSaveEnabledChanged(true)
}
