/*
 * Decides whether a baby may be removed. It loads the baby on the IO dispatcher, and if there is
 * no camera id it removes the baby at once. Otherwise it loads that camera. It then shows an
 * update error when the camera cannot be loaded, or refuses with a confirm/cancel dialog when the
 * camera's isSavePlanV2Active flag is set, or removes the baby. The function suspends, and
 * everything after each withContext runs back on the caller's dispatcher.
 */
package app.melvavex

import app.camera.dialog.DialogClickHandler
import app.camera.dialog.DismissClickListener
import app.media.AlertDialogFactory
import com.teltavio.lollipop.R
import com.teltavio.lollipop.melvavex.BabyRemoveFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun removeBabyAction(fragment: BabyRemoveFragment) {
    val viewModel = fragment.viewModel
    val babyId = fragment.babyId
    val baby = withContext(Dispatchers.IO) { viewModel.getBabyCoroutine(babyId) }
    // A baby that is not found is treated like one without a camera id and takes the direct
    // removal path.
    val cameraId = baby?.cameraId ?: ""

    if (cameraId.isEmpty()) {
        fragment.removeBaby()
        return
    }

    val camera = withContext(Dispatchers.IO) { BabyCameraLoadCoroutine(fragment.viewModel, cameraId)() }
    // Progress is hidden before any of the three outcomes. On the early no-camera return, progress
    // is not touched here.
    fragment.showProgress(false)
    if (camera == null) {
        AlertDialogFactory.showMessage(fragment.requireContext(), R.string.error_data_update)
    } else if (camera.isSavePlanV2Active) {
        // The positive button passes the fragment to DialogClickHandler with code 1. The negative
        // button only dismisses the dialog.
        MaterialAlertDialogBuilder(fragment.requireContext(), 0)
            .setTitle(R.string.title_fail_to_remove)
            .setMessage(R.string.message_fail_to_remove)
            .setPositiveButton(R.string.button_alert_confirm, DialogClickHandler(fragment, 1))
            .setNegativeButton(R.string.dialog_button_cancel, DismissClickListener())
            .create().show()
    } else {
        fragment.removeBaby()
    }
}
