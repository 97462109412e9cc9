/*
 * Saves the baby form shown by MideNixFragment, creating a baby when fragment.mode is 1 and
 * updating one when it is 2. In both branches the photo is saved first, then the view-model call
 * runs on the IO dispatcher, and the progress overlay is hidden once it returns. On success a
 * result is posted under the shared finished request key and the screen navigates up; otherwise an
 * error dialog asks the user to retry.
 */
package app.baby.ui

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import app.media.AlertDialogFactory
import viewmodel2.createBaby
import viewmodel2.updateBaby
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.common.MideNixFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ActionBarSaveTask(val fragment: MideNixFragment) {

    suspend fun run() {
        // Without a binding there is no view to show progress on, so nothing is saved.
        var binding = fragment.binding ?: return

        binding.flProgressing.visibility = View.VISIBLE

        // add mode
        if (fragment.mode == 1) {
            val viewModel = fragment.getViewModel()
            val date = fragment.birthdayHolder
            val name = binding.nameInput.text
            val gender = fragment.gender.serverValue
            val result = fragment.savePhoto()
            // A null upload result becomes an empty photo name, so the baby is still created
            // without a photo.
            val photoName = result?.newFileName ?: ""

            val babyId = withContext(Dispatchers.IO) {
                viewModel.createBaby(date, gender, name, photoName)
            } as String

            binding.flProgressing.visibility = View.GONE

            // go back to parent
            if (babyId.isNotEmpty()) {
                fragment.setFragmentResult(
                    "MideNixFragment_request_key_finished",
                    bundleOf(
                        "bundle_key_created_baby_id" to babyId
                    )
                )
                fragment.findNavController().navigateUp()
            } else {
                AlertDialogFactory.showError(
                    fragment.requireContext(),
                    R.string.error_and_retry
                )
            }
        // edit mode
        } else if (fragment.mode == 2) {
            val viewModel = fragment.getViewModel()

            val name = binding.nameInput.text
            val date = fragment.birthdayHolder
            val gender = fragment.gender.serverValue
            val result = fragment.savePhoto()
            // Unlike add mode, edit mode passes the uploaded image URL, which stays null when no
            // upload result came back.
            val photoUrl = result?.imageUrl
            val ret = withContext(Dispatchers.IO) {
                viewModel.updateBaby(name, date, gender, photoUrl)
            } as Boolean

            binding.flProgressing.visibility = View.GONE

            // go back to parent
            if (ret) {
                // Both modes use the same request key but different bundle keys:
                // bundle_key_baby_id here, bundle_key_created_baby_id in add mode.
                fragment.setFragmentResult(
                    "MideNixFragment_request_key_finished",
                    bundleOf("bundle_key_baby_id" to fragment.babyId)
                )
                fragment.findNavController().navigateUp()
            } else {
                AlertDialogFactory.showError(
                    fragment.requireContext(),
                    R.string.error_and_retry
                )
            }
        }
    }
}
