/*
 * Runs the remove-baby screen. The view is inflated into a binding that exists only from
 * onCreateView to onDestroyView, and later code reaches views only through that nullable field.
 * onViewCreated disables the confirm button, attaches ConfirmTextWatcher and ViewClickHandler, and
 * launches BabyRemoveTitleCoroutine in the view's lifecycle scope. removeBaby shows the progress
 * overlay around deleteBabyCoroutine. It then either refreshes the view model and finishes the
 * activity, or hides the overlay and shows an update error.
 */
package com.teltavio.lollipop.melvavex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.listeners.ViewClickHandler
import app.media.AlertDialogFactory
import app.melvavex.BabyInfoViewModel
import app.melvavex.BabyRemoveTitleCoroutine
import app.melvavex.ConfirmTextWatcher
import app.melvavex.deleteBabyCoroutine
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.BabyRemoveBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Removes the baby of BabyInfoActivity after the user types the confirmation text. The remove
 * button runs removeBabyAction, which first checks the baby's camera for an active save plan.
 */
class BabyRemoveFragment : Fragment() {

    companion object {
        const val REQUEST_CODE = 0
    }

    /**
     * Read lazily, so it is first read after the fragment is attached. Without a baby_id argument
     * it falls back to the hosting activity, and the cast throws if that activity is not
     * BabyInfoActivity.
     */
    val babyId: String by lazy { arguments?.getString("baby_id") ?: (requireActivity() as BabyInfoActivity).babyId }

    val viewModel by viewModel<BabyInfoViewModel> { parametersOf(babyId) }

    /**
     * Cleared in onDestroyView, so the fragment keeps no views past its view's life.
     */
    private var binding: BabyRemoveBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BabyRemoveBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A local copy, so the rest of the method works on a non-null binding.
        val binding = binding ?: return
        binding.confirmButton.isEnabled = false
        binding.confirmInput.addTextChangedListener(ConfirmTextWatcher(binding))
        binding.confirmButton.setOnClickListener(ViewClickHandler(this, 5))
        viewLifecycleOwner.lifecycleScope.launch { BabyRemoveTitleCoroutine(this@BabyRemoveFragment, binding) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    fun showProgress(show: Boolean) {
        binding?.flProgressing?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setLoading(loading: Boolean) = showProgress(loading)

    /** Deletes the baby on the server, refreshes the local babies and closes the profile screen. */
    fun removeBaby() {
        // viewLifecycleOwner throws when the fragment has no view, so call removeBaby only while
        // the view exists.
        viewLifecycleOwner.lifecycleScope.launch {
            showProgress(true)
            val removed = viewModel.deleteBabyCoroutine(babyId)
            if (removed) {
                viewModel.refresh()
                showProgress(false)
                // activity is null if the fragment was detached in the meantime, and then nothing
                // is finished.
                activity?.finish()
            } else {
                showProgress(false)
                AlertDialogFactory.showError(requireContext(), R.string.error_data_update)
            }
        }
    }
}
