/*
 * Deletes the baby shown in BabyRemovalFragment on the IO dispatcher and, only if the delete
 * succeeds, runs the cleanup coroutine before finishing the fragment with a result.
 */
package app.baby.ui

import android.view.View
import app.media.AlertDialogFactory
import app.viewmodel.DeleteBabyCleanupCoroutine
import app.diary.subscription.DeleteBabyCoroutine
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.common.BabyRemovalFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteBabyTask(val fragment: BabyRemovalFragment) {

    suspend fun run() {
        val binding = fragment.binding ?: return

        // The visible overlay marks a delete in progress, so repeated calls return early.
        if (binding.flProgressing.visibility == View.VISIBLE) return
        binding.flProgressing.visibility = View.VISIBLE

        val ret = withContext(
            Dispatchers.IO,
            DeleteBabyCoroutine(fragment.getViewModel(), fragment.baby.objectId)
        ) as Boolean

        if (ret) {
            withContext(
                Dispatchers.IO,
                DeleteBabyCleanupCoroutine(fragment.getViewModel())
            )

            // The overlay is not hidden on this path; the fragment finishes instead.
            fragment.finishWithResult(false, true)
        } else {
            // Binding is read again because it may have become null while the call was suspended.
            fragment.binding?.let { it.flProgressing.visibility = View.GONE }
            AlertDialogFactory.showError(
                fragment.requireContext(),
                R.string.error_and_retry
            )
        }
    }

}
