/*
 * Removes the current baby's data and leaves the removal flow. It returns early while the progress
 * overlay is visible. Otherwise it deletes through the view model on the IO dispatcher and shows
 * an error dialog on failure. On success it refreshes the view model, dismisses the enclosing
 * DiarySheetFragment and brings MainActivity back.
 */
package app.diary

import android.content.Intent
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.RemoveBabyInfoFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.media.AlertDialogFactory
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/** Starts deleteBabyCoroutine for the final remove button, in the view's scope. */
fun RemoveBabyInfoFragment.launchDeleteBaby() = viewLifecycleOwner.lifecycleScope.launch { deleteBabyCoroutine() }

suspend fun RemoveBabyInfoFragment.deleteBabyCoroutine() {
    // A null binding means the view is gone, so nothing is done.
    val viewBinding = binding ?: return
    if (viewBinding.flProgressing.visibility == View.VISIBLE) {
        return
    }
    val deleteResult = withContext(Dispatchers.IO) {
        // With no baby the block yields false without calling deleteBaby, so the failure dialog is
        // shown.
        viewModel.deleteBaby(baby?.objectId ?: return@withContext false)
    }
    if (!deleteResult) {
        AlertDialogFactory.show(requireContext(), R.string.failed_operation_desc)
        return
    }
    // Runs only after a successful delete, and the sheet is dismissed only once this refresh
    // finishes.
    withContext(Dispatchers.IO) {
        viewModel.refreshAfterDelete()
    }

    /** Dismiss the bottom sheet fragment. */
    val navFragment = parentFragment as NavHostFragment
    (navFragment.parentFragment as DiarySheetFragment).dismiss()

    /** Return to MainActivity. */
    val intent = Intent(requireContext(), MainActivity::class.java).apply {
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the activities
        // above it.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
    }
    startActivity(intent)
}
