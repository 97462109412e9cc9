/*
 * Lets the user remove a baby by typing a name and pressing the add button, which passes the name
 * and the loaded baby to the view model. When the view is created, the fragment builds three
 * dialogs, wires the toolbar and the button, and loads the baby to fill the header. It shows the
 * error dialog at once if no baby id argument was given. Each exit handled here goes through
 * finishWithResult, which posts an error flag and a deleted flag and then navigates up.
 */
package com.teltavio.lollipop.ui.fragment.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.baby.ui.BabyRemovalViewModel
import app.util2.argument
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.databinding.DiaryListNotEmptyBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class BabyRemovalFragment : Fragment() {

    private val viewModel: BabyRemovalViewModel by viewModel()
    /**
     * Non-null only between onCreateView and onDestroyView, so code that runs later reads it with
     * safe calls.
     */
    var binding: DiaryListNotEmptyBinding? = null

    /**
     * Falls back to an empty string when the argument is missing, and the check at the end of
     * onViewCreated treats that as an error.
     */
    private val babyId: String by argument(KEY_BABY_ID, "")

    /**
     * Stays null until the loading coroutine finishes, or if the view model returns null, so a
     * click before then passes null to removeBaby.
     */
    var baby: Baby? = null

    /**
     * Assigned in onViewCreated; onDestroyView dismisses all three, so it relies on onViewCreated
     * having run first.
     */
    lateinit var errorAlertDialog: AlertDialog
    lateinit var confirmDialog: AlertDialog
    lateinit var deleteDialog: AlertDialog

    val exceptionHandler = CoroutineExceptionHandler { _, _ ->
        Toast.makeText(requireContext(), R.string.general_server_not_available, Toast.LENGTH_SHORT).show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DiaryListNotEmptyBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Not cancelable, so the only way out is OK, which reports an error and leaves the screen.
        errorAlertDialog = MaterialAlertDialogBuilder(requireContext(), 0)
            .setTitle(R.string.general_error)
            .setMessage(R.string.general_data_load_failed)
            .setPositiveButton(R.string.help_general_ok) { _, _ -> finishWithResult(isErrorOccurred = true, isDeleted = false) }
            .setCancelable(false)
            .create()

        confirmDialog = MaterialAlertDialogBuilder(requireContext(), 0)
            .setTitle(R.string.settings_baby_remove_baby)
            .setMessage(R.string.settings_baby_remove_baby_confirm)
            .setPositiveButton(R.string.confirm) { _, _ -> viewModel.confirm() }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .create()

        deleteDialog = MaterialAlertDialogBuilder(requireContext(), 0)
            .setTitle(R.string.settings_baby_remove_baby)
            .setMessage(R.string.settings_baby_remove_baby_success)
            .setPositiveButton(R.string.ok) { _, _ -> finishWithResult(isErrorOccurred = false, isDeleted = true) }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .create()

        binding?.apply {
            toolbar.setLeftButtonOnClickListener { finishWithResult(isErrorOccurred = false, isDeleted = false) }

            // Setup Add Button
            btnAdd.isEnabled = false
            // Enables the button only while the field holds text, so clearing the field disables
            // it again.
            textAdd.doAfterTextChanged { text ->
                btnAdd.isEnabled = !text.isNullOrEmpty()
            }

            btnAdd.setOnClickListener {
                val name = textAdd.text.toString()
                viewModel.removeBaby(name, baby, this@BabyRemovalFragment, requireContext())
            }

            // Runs in the view lifecycle scope, so it is cancelled when the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                baby = viewModel.getBabyNullable()
                baby?.apply {
                    binding?.textSubHeader?.text = getString(R.string.settings_baby_remove_baby_header, babyName)
                }
            }
        }

        // Comes after the dialogs are built because it shows one of them.
        if (babyId.isEmpty()) {
            errorAlertDialog.show()
        }
    }

    override fun onDestroyView() {
        errorAlertDialog.dismiss()
        confirmDialog.dismiss()
        deleteDialog.dismiss()
        // Drops the reference to the destroyed view hierarchy.
        binding = null
        super.onDestroyView()
    }

    /**
     * The toolbar back button yields false and false, while OK on the error dialog yields true and
     * false. The result is set before navigateUp so that the listener on the previous destination
     * receives it.
     */
    fun finishWithResult(isErrorOccurred: Boolean, isDeleted: Boolean) {
        setFragmentResult(
            REQUEST_KEY_FINISHED,
            bundleOf(
                KEY_IS_ERROR_OCCURRED to isErrorOccurred,
                KEY_IS_DELETED to isDeleted
            )
        )
        findNavController().navigateUp()
    }

    companion object {
        const val REQUEST_KEY_FINISHED = "BabyRemovalFragment_request_key_finished"
        const val KEY_BABY_ID = "arg_baby_id"
        const val KEY_IS_ERROR_OCCURRED = "bundle_key_is_error_occurred"
        const val KEY_IS_DELETED = "bundle_key_is_deleted"
    }
}
