/*
 * Back-press handler for the typing tutorial. It ignores the callback passed in and navigates up
 * one step from the fragment.
 */
package app.diary

import androidx.activity.OnBackPressedCallback
import com.teltavio.lollipop.ui.fragment.familycompanion.AiDiaryTypingTutorialFragment
import androidx.navigation.fragment.NavHostFragment

internal class TypingTutorialBackCallback(
    private val fragment: AiDiaryTypingTutorialFragment,
) : (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        NavHostFragment.findNavController(this.fragment).navigateUp()
    }
}
