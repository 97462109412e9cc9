/*
 * Handles a tap on the remove button. It shows the progress overlay, looks up the baby's camera on
 * the IO dispatcher and then hides the overlay. It then picks a warning dialog by whether that
 * camera has an active save plan.
 */
package app.diary

import android.view.View
import com.teltavio.lollipop.ui.fragment.familycompanion.RemoveBabyInfoFragment
import com.teltavio.lollipop.databinding.RemoveBabyInfoBinding
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Starts initButtonCoroutine for the remove button, in the view's scope with the fragment's error handler. */
fun RemoveBabyInfoFragment.launchInitButton(binding: RemoveBabyInfoBinding) =
    viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) { initButtonCoroutine(binding) }

suspend fun RemoveBabyInfoFragment.initButtonCoroutine(binding: RemoveBabyInfoBinding) {
    // The visible overlay serves as a busy flag, so taps during a lookup are ignored.
    if (binding.flProgressing.visibility == View.VISIBLE) {
        return
    }
    binding.flProgressing.visibility = View.VISIBLE
    val babyCamera = try {
        withContext(Dispatchers.IO) {
            viewModel.findCamera(baby?.cameraId ?: viewModel.cameraId)
        }
    } finally {
        // This runs even when findCamera throws, and the exception then reaches the handler given
        // to launch.
        binding.flProgressing.visibility = View.GONE
    }
    // A null camera or an inactive plan leads to deletedWarningDialog, and neither dialog is shown
    // twice.
    if (babyCamera?.isSavePlanV2Active() == true) {
        hasSubscribedWarningDialog.run {
            if (!isShowing) {
                show()
            }
        }
    } else {
        deletedWarningDialog.apply {
            if (!isShowing) {
                show()
            }
        }
    }
}
