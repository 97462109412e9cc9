/*
 * Before removing the camera, this fetches its record through the application's recording
 * repository. If that record has playbacks, it asks for confirmation with Delete and Keep buttons
 * and returns without deleting. Otherwise it shows the loading dialog and asks the view model to
 * delete. Any failure except cancellation ends in an error dialog that cannot be cancelled.
 */
package com.teltavio.lollipop.camerasettings

import androidx.appcompat.app.AlertDialog
import app.melvavex.DismissDialogListener
import camerasettings.MultiActionClickListener
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.R
import app.camera.dialog.DialogHelper
import kotlin.coroutines.cancellation.CancellationException

suspend fun CameraSettingActivity.removeCameraJob(babyId: String) {
    try {
        val r = (application as LollipopApplication).recordingRepository
        val parsed = r.fetchCameraFromParse(viewModel.cameraUid)
        if (parsed.hasPlaybacks()) {
            AlertDialog.Builder(this, R.style.LollipopAlertDialogStyle)
                .setTitle(R.string.confirmation)
                .setMessage(R.string.msg_delete_camera_has_videos)
                .setPositiveButton(R.string.delete, MultiActionClickListener(this, babyId, 1))
                .setNegativeButton(R.string.keep, null)
                .create()
                .show()
            return
        }
        DialogHelper.showDialog(this, null)
        viewModel.deleteCamera(babyId)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        AlertDialog.Builder(this, R.style.LollipopAlertDialogStyle)
            .setMessage(R.string.msg_sim_share_error)
            .setPositiveButton(R.string.confirm, DismissDialogListener.cameraSettingDismiss)
            .setCancelable(false)
            .create()
            .show()
    }
}
