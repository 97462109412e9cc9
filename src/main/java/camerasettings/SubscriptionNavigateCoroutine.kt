/*
 * Opens the subscription page that fits the camera: the info screen when the view model says to
 * show it, otherwise the care page. If either step throws, it shows a non-cancelable alert
 * instead.
 */
package camerasettings

import androidx.appcompat.app.AlertDialog
import app.melvavex.DismissDialogListener
import com.teltavio.lollipop.R
import com.teltavio.lollipop.purchase.CarePageActivity
import com.teltavio.lollipop.purchase.SubscriptionInfoActivity

    suspend fun SubscriptionManageFragment.navigate() {
        try {
            if (viewModel.shouldShowSubscriptionInfo()) {
                startActivity(
                    SubscriptionInfoActivity.createIntent(
                        requireContext(),
                        viewModel.cameraId
                    )
                )
            } else {
                // Passes this fragment's simple class name and an empty string as the last two
                // arguments.
                startActivity(
                    CarePageActivity.Launcher().createIntent(
                        requireContext(),
                        viewModel.cameraId, SubscriptionManageFragment::class.java.simpleName, ""
                    )
                )
            }
        } catch (e: Exception) {
            // context is null once the fragment is detached, and then the error is dropped without
            // an alert.
            context?.let {
                AlertDialog.Builder(it, R.style.DialogTheme_Alert_SnoozeDialogFragment).apply {
                    setMessage(R.string.diary_list_state_message)
                    setPositiveButton(R.string.camera_angle_error_dialog_positive, DismissDialogListener.sessionDismiss)
                        .setCancelable(false)
                        .create()
                        .show()
                }
            }
        }
    }
