/*
 * Serves as the global-layout callback for two kinds of target. For kind 0 it removes itself, then
 * sizes the bottom sheet to full width and screen height minus the action bar, makes it unhideable
 * and expands it. Every other kind launches IxvaBexSaver on the IO dispatcher in the dialog's
 * scope, and stays registered.
 */
package app.diary

import android.app.Activity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.media.DisplayUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * kind 0 expects target to be a DiarySheetFragment. Any other kind expects a IxvaBexDialog. A
 * mismatched pair throws ClassCastException.
 */
class SheetLayoutListener(
    private val target: Any,
    private val kind: Int
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        when (kind) {
            0 -> { // sheet layout
                val sheet = target as DiarySheetFragment
                val bottomSheet = sheet.bottomSheetDialog
                    .findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                bottomSheet?.run {
                    // Removed before the layout params change below, since that change starts
                    // another layout pass that would run this branch again.
                    viewTreeObserver?.removeOnGlobalLayoutListener(sheet.globalLayoutListener)
                    layoutParams = (layoutParams as CoordinatorLayout.LayoutParams).apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        // Example: screen height 2400 and action bar 168 give a height of 2232.
                        height = DisplayUtils.getScreenSize((sheet.context as Activity).windowManager).y -
                                DisplayUtils.getActionBarHeight(sheet.requireContext())
                    }
                    BottomSheetBehavior.from(this).run {
                        isHideable = false
                        peekHeight = DisplayUtils.getActionBarHeight(sheet.requireContext())
                        // With the same numbers: 1 - 168/2400 = 0.93, and expandedOffset is 2400 -
                        // 168 = 2232. The ratio stays below 1 only while the action bar height is
                        // positive.
                        halfExpandedRatio = 1.toFloat() - peekHeight.toFloat() /
                                DisplayUtils.getScreenSize((sheet.context as Activity).windowManager).y
                        expandedOffset =
                            DisplayUtils.getScreenSize((sheet.context as Activity).windowManager).y - peekHeight
                        state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }
            else -> { // dialog layout
                val dialog = target as ShareIxvaBexDialog
                // Each layout pass that reaches this branch launches a new save, since nothing
                // here removes the listener.
                dialog.scope.launch(Dispatchers.IO) {
                    IxvaBexSaver(dialog).saveFile()
                }
            }
        }
    }
}
