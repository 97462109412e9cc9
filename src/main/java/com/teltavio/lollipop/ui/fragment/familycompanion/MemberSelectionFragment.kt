/*
 * Shows the list of family roles for the companion flow, but only after checking the baby's record
 * in the activity-scoped view model. Each onResume asks whether a baby exists and whether its
 * birthday is set, then either fills the RecyclerView or shows one of three dialogs built in
 * onViewCreated. Picking a role comes back through the RoleSelectListener callback, which stores
 * the role, loads the camera setting and moves to the next screen. The binding is only valid
 * between onCreateView and onDestroyView.
 */
package com.teltavio.lollipop.ui.fragment.familycompanion

import app.family.adapters.RoleAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.FamilyRole
import com.teltavio.lollipop.databinding.MemberSelectionBinding
import app.diary.DiarySheetFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import app.diary.subscription.FamilyCompanionViewModel

class MemberSelectionFragment : Fragment(), RoleAdapter.RoleSelectListener {
    companion object {
        private const val DEFAULT_STATE = 0
    }

    /**
     * Scoped to the activity, so the selected role and baby state are shared with the other
     * fragments of this flow.
     */
    val viewModel by activityViewModel<FamilyCompanionViewModel>()

    /**
     * Cleared in onDestroyView so the view hierarchy is not kept after the view is gone; later
     * code reaches it with a null-safe call.
     */
    private var binding: MemberSelectionBinding? = null

    private lateinit var babyNotExistedAlertDialog: AlertDialog
    private lateinit var birthdayNotRecordedAlertDialog: AlertDialog
    private lateinit var contactCameraOwnerAlertDialog: AlertDialog
    /**
     * Created with the fragment rather than the view, so it outlives view recreation and is
     * attached to the RecyclerView again whenever the list is shown.
     */
    val adapter: RoleAdapter = RoleAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = MemberSelectionBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Display the babyNotExistedAlertDialog if the baby is not existing.
        viewLifecycleOwner.lifecycleScope.launch {
            val isBabyExisted = viewModel.isBabyExisted()
            if (!isBabyExisted) {
                // onResume runs every time the fragment returns to the foreground, so this check
                // keeps an already visible dialog from being shown again.
                if (this@MemberSelectionFragment.babyNotExistedAlertDialog.isShowing.not()) {
                    this@MemberSelectionFragment.babyNotExistedAlertDialog.show()
                }
                return@launch
            }
            // Set up the member list if the baby birthday is recorded.
            if (!viewModel.isBabyBirthdayEmpty()) {
                // The checks above suspend, and the view may be destroyed in the meantime; a null
                // binding then skips the list setup.
                this@MemberSelectionFragment.binding?.let { binding ->
                    viewLifecycleOwner.lifecycleScope.launch {
                        binding.recyclerView.adapter = adapter
                        // The adapter is attached before the roles are fetched, and the list
                        // appears once getFamilyRoles returns.
                        adapter.submitList(viewModel.getFamilyRoles())
                    }
                }
                return@launch
            }
            // The baby birthday is missing.
            if (viewModel.pendingBabyUpdate) {
                if (birthdayNotRecordedAlertDialog.isShowing.not()) {
                    birthdayNotRecordedAlertDialog.show()
                }
            }
            else {
                if (this@MemberSelectionFragment.contactCameraOwnerAlertDialog.isShowing.not()) {
                    this@MemberSelectionFragment.contactCameraOwnerAlertDialog.show()
                }
            }
        }
    }

    /**
     * The dialogs are built here because onViewCreated runs before onResume, which reads these
     * lateinit fields. None of them can be cancelled, so the positive button is the only way out:
     * it navigates up, opens the baby edit page for an owner without a birthday, or dismisses the
     * sheet for the contact-owner case.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // babyNotExistedAlertDialog
        babyNotExistedAlertDialog =
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.login_otp_submit_coroutine_text)
                .setMessage(R.string.diary_list_state_message)
                .setPositiveButton(R.string.button_ok) { _, _ ->
                    findNavController().navigateUp()
                }
                .setCancelable(false)
                .create()

        // birthdayNotRecordedAlertDialog
        birthdayNotRecordedAlertDialog =
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.login_otp_submit_coroutine_text)
                .setMessage(R.string.member_selection_fragment_message)
                .setPositiveButton(R.string.button_ok) { _, _ ->
                    findNavController().navigate(R.id.action_memberSelectionFragment_to_editBabyInfoFragment)
                }
                .setCancelable(false)
                .create()

        // contactCameraOwnerAlertDialog
        contactCameraOwnerAlertDialog =
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.login_otp_submit_coroutine_text)
                .setMessage(R.string.member_selection_fragment_message_2)
                .setPositiveButton(R.string.button_ok) { _, _ -> dismissBottomSheet() }
                .setCancelable(false)
                .create()
    }

    // This fragment is hosted by a NavHostFragment inside the bottom sheet.
    fun dismissBottomSheet() {
        // Both casts throw ClassCastException if this fragment is shown outside a NavHostFragment
        // inside a DiarySheetFragment.
        val navHostFragment: NavHostFragment = parentFragment as NavHostFragment
        val bottomSheet: DiarySheetFragment =
            navHostFragment.parentFragment as DiarySheetFragment
        bottomSheet.dismiss()
    }

    override fun onRoleSelected(role: FamilyRole) {
        // The steps run in order, so the camera setting is loaded after the role is stored.
        // Because the coroutine uses the view's lifecycle, destroying the view before it finishes
        // cancels the navigation.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.setSelectedFamilyRole(role)
            viewModel.loadCameraSetting()
            this@MemberSelectionFragment.findNavController().navigate(R.id.action_memberSelectionFragment_to_inspiringPhraseFragment)
        }
    }
}
