/*
 * Shows a camera-angle error message in a modal alert. The callback receives the message text and
 * builds the dialog on the fragment's hosting activity. The dialog has only a positive button,
 * wired to a shared dismiss listener.
 */
package app.breathing

import app.melvavex.DismissDialogClickListener
import com.teltavio.lollipop.R
import com.teltavio.lollipop.breathing.CameraAngleActivity
import com.teltavio.lollipop.breathing.CameraAngleLiveViewFragment

class CameraAngleErrorDialog(private val fragment: CameraAngleLiveViewFragment) :
    Function1<String, Unit> {
    override fun invoke(errorMsg: String) {
        // Casting the host to CameraAngleActivity throws if the fragment sits in another activity,
        // and requireActivity throws when detached.
        val builder = androidx.appcompat.app.AlertDialog.Builder(
            fragment.requireActivity() as CameraAngleActivity,
            R.style.DialogTheme_Alert_SnoozeDialogFragment
        )
        builder.setMessage(errorMsg)
        // With cancelable set to false, back presses and outside taps leave the dialog open, so
        // the button is the only way to close it.
        builder
            .setPositiveButton(R.string.camera_angle_error_dialog_positive, DismissDialogClickListener.dismissCameraAngle)
            .setCancelable(false)
            .create()
            .show()
    }
}
