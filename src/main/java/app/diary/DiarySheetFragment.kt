/*
 * Hosts a full-height bottom sheet whose layout holds a nested NavHostFragment. onCreateDialog
 * builds the BottomSheetDialog and stores it in bottomSheetDialog, which onViewCreated and
 * SheetLayoutListener read; DialogFragment creates the dialog before the view, so the field is set
 * by then. Portrait is locked while the view exists and released in onDestroyView, which also
 * marks the first open done in the activity-scoped view model. The sheet's size is applied by
 * globalLayoutListener on its first layout pass.
 */
package app.diary

import android.content.pm.ActivityInfo
import com.teltavio.lollipop.R
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment
import app.diary.subscription.FamilyCompanionViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class DiarySheetFragment : BottomSheetDialogFragment() {

    @Suppress("RequestedOrientation")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Locked here and reset to UNSPECIFIED in onDestroyView, so the lock lasts exactly as long
        // as the view.
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        return inflater.inflate(R.layout.diary_dialog_f, container, false).apply {
            // Fails fast with the resource name if the layout lacks the container that
            // onViewCreated casts to NavHostFragment.
            findViewById<FragmentContainerView>(R.id.top_fragment_container)
                ?: throw NullPointerException("Missing required view with ID: ${resources.getResourceName(R.id.top_fragment_container)}")
        } as ConstraintLayout
    }

    @Suppress("RequestedOrientation")
    override fun onDestroyView() {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // Runs before super.onDestroyView, while the view model is still reachable from this
        // fragment.
        viewModel.markFirstOpenDone()
        super.onDestroyView()
        cache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the birthday check is done, the nested graph is inflated here and set with
        // lottie_intro_f as its start destination.
        if (viewModel.babyBirthdayChecked) {
            (childFragmentManager.findFragmentById(R.id.top_fragment_container) as NavHostFragment)
                .navController.run {
                    navInflater.inflate(R.navigation.top_nav_graph).apply {
                        setStartDestination(R.id.lottie_intro_f)
                    }.also {
                        graph = it
                    }
                }
        }
        // Attached to the sheet's frame; the listener removes itself on its first call, so the
        // sizing runs once per view.
        bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            ?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), R.style.FullscreenDialog).also {
            bottomSheetDialog = it
        }

    lateinit var bottomSheetDialog: BottomSheetDialog
    /**
     * Scoped to the activity, so the state is shared with other screens of that activity.
     */
    private val viewModel by activityViewModel<FamilyCompanionViewModel>()
    /**
     * FLAG_SHEET_DIALOG (0) selects the bottom-sheet branch of SheetLayoutListener.
     */
    val globalLayoutListener = SheetLayoutListener(this, FLAG_SHEET_DIALOG)
    private val cache = mutableMapOf<Any, Any>()

    companion object {
        private const val FLAG_SHEET_DIALOG = 0
    }
}
