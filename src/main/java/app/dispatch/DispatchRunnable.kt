package app.dispatch

import android.content.Context
import android.widget.Toast
import app.camera.dialog.DialogHelper
import camerasettings.BreathingFragment
import com.teltavio.lollipop.R

/**
 * A camera's reply, handled on the main thread for the screen that waited for it ([kind] picks
 * the screen). Kind 3: the breathing switch's reply failed, so the switch goes back to where it was
 * and the failure is shown. Kind 5: a wait spinner over the account settings screen.
 */
class DispatchRunnable(private val result: Any?, private val target: Any?, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                val fragment = target as BreathingFragment
                if (!fragment.isAdded) return
                fragment.breathDetectionBtn.setChecked(!fragment.breathDetectionBtn.checkedResult)
                Toast.makeText(fragment.requireContext(), R.string.common_error_message, Toast.LENGTH_SHORT).show()
            }
            5 -> DialogHelper.showTransparentProgressDialog(result as Context, null)
        }
    }
}
