/*
 * Back-press handler for the earn-point tutorial. It ignores the callback it receives and
 * navigates up one step from that fragment.
 */
package app.diary

import androidx.activity.OnBackPressedCallback
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryEarnPointTutorialFragment
import androidx.navigation.fragment.NavHostFragment

internal class EarnPointTutorialBackCallback(
    private val fragment: AiDiaryEarnPointTutorialFragment,
) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        NavHostFragment.findNavController(this.fragment).navigateUp()
    }
}
