/*
 * Lets the user pick a baby from a list and confirm the choice, with an add row that opens a
 * profile detail with no baby id. Checked changes go to the view model, which keeps the selection
 * that confirm reads and hands to CyroNixResultListener. The list loads once after the view
 * model's initJob finishes and again whenever a result arrives under the finished request key.
 * Each load enables confirm only when the list is non-empty.
 */
package com.teltavio.lollipop.ui.fragment.albumselection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import app.cyronix.viewmodel.CyroNixViewModel
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.databinding.BabyButtonBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.baby.select.BabyListAdapter
import app.albumselection.CyroNixResultListener

class CyroNixFragment : Fragment() {

	private var binding: BabyButtonBinding? = null

	val viewModel by viewModel<CyroNixViewModel>()

	private val adapter = BabyListAdapter(object : BabyListAdapter.ItemInteractionListener {
		override fun onAddItemClick() {
			findNavController().navigate(
				R.id.action_from_baby_selection_fragment_to_baby_profile_detail_fragment,
				bundleOf("arg_baby_id" to "", "arg_is_remove_ui_shown" to false)
			)
		}
		override fun onBabyCheckedChanged(baby: Baby, position: Int) {
			// Posting moves the update to a later main-thread message, outside the adapter
			// callback. If the binding is already null, nothing is posted.
			binding?.recyclerView?.post { viewModel.updateCyroNix(baby.objectId, position) }
		}
	})

	/**
	 * Takes the binding as a parameter so each coroutine hides the overlay on the binding it
	 * captured.
	 */
	fun hideProgress(binding: BabyButtonBinding) {
		binding.flProgressing.visibility = View.GONE
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val newBinding = BabyButtonBinding.inflate(inflater, container, false)
		binding = newBinding
		return newBinding.root
	}

	override fun onDestroyView() {
		binding = null
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding?.run {
			backButton.setOnClickListener { requireActivity().finish() }

			recyclerView.layoutManager = LinearLayoutManager(requireContext())
			recyclerView.adapter = this@CyroNixFragment.adapter

			// The chosen baby's album page, or the AI album for a baby without one.
			confirmButton.setOnClickListener {
				// Builds a new listener on each click and calls it through its invoke operator,
				// passing a key and a bundle that carries the selected id.
				CyroNixResultListener(this@CyroNixFragment, this)("", bundleOf("bundle_key_baby_id" to viewModel.getSelectedMideNix()))
			}

			// Registered on the fragment rather than its view, so when the view is recreated,
			// registering again under the same key replaces the earlier listener.
			setFragmentResultListener("MideNixFragment_request_key_finished") { _, _ ->
				viewLifecycleOwner.lifecycleScope.launch {
					flProgressing.visibility = View.VISIBLE
					val babies = viewModel.getBabyList()
					adapter.updateData(babies)
					confirmButton.isEnabled = babies.isNotEmpty()
					hideProgress(this@run)
				}
			}
		}
		viewLifecycleOwner.lifecycleScope.launch {
			// Reads the binding once, and the coroutine ends immediately if the view is already
			// gone.
			val binding = binding ?: return@launch
			binding.flProgressing.visibility = View.VISIBLE
			// Wait for the view model's initial loading before reading the list
			viewModel.initJob.join()
			val babies = viewModel.getBabyList()
			adapter.updateData(babies)
			binding.confirmButton.isEnabled = babies.isNotEmpty()
			hideProgress(binding)
		}
	}
}
